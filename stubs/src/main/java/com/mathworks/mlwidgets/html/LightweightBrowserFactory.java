// Stand-in for the maker's lightweight browser factory. The embedded Chromium browser is a renderer and is not
// rebuilt: each browser here is a Swing pane that shows a page in a Swing HTML pane and runs no scripts.
// The live editor's page (the maker's web application at toolbox/matlab/codetools/liveeditor/index.html,
// not here) is played by LiveEditorPage on the document's message channels.
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class LightweightBrowserFactory {
    private static final Pattern LIVE_EDITOR_PAGE = Pattern.compile(".*/codetools/liveeditor/index(?:-debug)?\\.html\\?id=([^&]+).*");

    private LightweightBrowserFactory() {
    }

    public static LightweightBrowser createLightweightBrowser() throws BrowserCreationException {
        return new SwingBrowser();
    }

    private static final class SwingBrowser implements LightweightBrowser {
        private final JPanel fPanel = new JPanel(new BorderLayout());
        private LiveEditorPage fPage;

        public void load(final String url) {
            final Matcher m = LIVE_EDITOR_PAGE.matcher(url);
            if (m.matches()) {
                fPage = new LiveEditorPage(m.group(1));
                show(fPage);
                fPage.start();
            } else {
                JEditorPane pane = new JEditorPane();
                pane.setEditable(false);
                try {
                    pane.setPage(url);
                } catch (IOException e) {
                    pane.setContentType("text/html");
                    pane.setText("<html><body>" + e.getMessage() + "</body></html>");
                }
                show(new JScrollPane(pane));
            }
        }

        private void show(final Component content) {
            LiveEditorPage.onEventThread(new Runnable() {
                public void run() {
                    fPanel.removeAll();
                    fPanel.add(content, BorderLayout.CENTER);
                    fPanel.revalidate();
                }
            });
        }

        public Component getComponent() {
            return fPanel;
        }

        public void executeScript(String script) {
            // No script engine: a page's scripts do not run.
        }

        public void dispose() {
            if (fPage != null) {
                fPage.dispose();
            }
        }
    }
}
