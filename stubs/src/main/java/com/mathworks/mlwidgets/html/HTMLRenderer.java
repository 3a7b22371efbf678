// Stand-in for the maker's HTML renderer component: a read-only Swing HTML pane in a scroll pane. It shows
// pages from files or URLs with a history, tells its listeners of each new page and of the link under the
// mouse, and sends "matlab:" links to the engine as commands.
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

public class HTMLRenderer extends JPanel {
    private final JEditorPane fPane = new JEditorPane("text/html", "");

    /** The pane that shows the page, which a context menu acts on. */
    protected final JEditorPane fBrowser = fPane;

    /** The flag chose the maker's browser engine; the stand-in has one pane for all. */
    public HTMLRenderer(boolean flag) {
        this();
    }

    public HTMLRenderer() {
        super(new BorderLayout());
        fPane.setEditable(false);
        add(new JScrollPane(fPane), BorderLayout.CENTER);
        fPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // A relative link is read against the page's own location.
                String target = e.getURL() != null ? e.getURL().toString() : e.getDescription();
                if (fLinkClickedHandler != null) {
                    fLinkClickedHandler.linkClicked(target);
                } else {
                    followLink(target);
                }
            } else {
                String link = e.getEventType() == HyperlinkEvent.EventType.ENTERED ? e.getDescription() : "";
                for (ActionListener listener : fLinkListeners) {
                    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, link));
                }
            }
        });
        fPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    createPopupMenu().show(fPane, e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                mousePressed(e);
            }
        });
    }

    private final List<PageChangedListener> fPageListeners = new CopyOnWriteArrayList<PageChangedListener>();
    private final List<ActionListener> fLinkListeners = new CopyOnWriteArrayList<ActionListener>();
    private final List<String> fHistory = new ArrayList<String>();
    private int fHistoryIndex = -1;
    private String fHomeUrl;
    private HTMLRendererActions fActions;

    public void setHtmlText(String html) {
        fLocation = "text://";
        display(html);
    }

    private void display(String html) {
        // The text is already characters: a charset named in the page's META tag does not apply to it.
        fPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        // The pane reads each page into the same document: a page without a title must not keep the last one's.
        fPane.getDocument().putProperty(Document.TitleProperty, null);
        fPane.setText(html);
        Object title = fPane.getDocument().getProperty(Document.TitleProperty);
        PageChangedListener.PageChangedEvent event = new PageChangedListener.PageChangedEvent(this, title == null ? fLocation : title.toString(), fLocation);
        // As after a real page load, the listeners hear of the new page later, on the event thread.
        javax.swing.SwingUtilities.invokeLater(() -> {
            for (PageChangedListener listener : fPageListeners) {
                listener.pageChanged(event);
            }
        });
    }

    public void addPageChangedListener(PageChangedListener listener) {
        fPageListeners.add(listener);
    }

    public void removePageChangedListener(PageChangedListener listener) {
        fPageListeners.remove(listener);
    }

    private LinkClickedHandler fLinkClickedHandler;

    /** Takes over the clicked links: the handler is told each one, and the renderer follows none. */
    public void setLinkClickedHandler(LinkClickedHandler handler) {
        fLinkClickedHandler = handler;
    }

    public void removeLinkClickedHandler(LinkClickedHandler handler) {
        if (fLinkClickedHandler == handler) {
            fLinkClickedHandler = null;
        }
    }

    /** Follows a clicked link that no handler took. */
    protected void followLink(String url) {
        setCurrentLocation(url);
    }

    private boolean fNavigationDisabled;

    /** Back and forward do nothing from now on. */
    public void disableNavigation() {
        fNavigationDisabled = true;
    }

    /** Told the link under the mouse as the action command, or "" when the mouse leaves it. */
    public void addMouseOverLinkListener(ActionListener listener) {
        fLinkListeners.add(listener);
    }

    public void removeMouseOverLinkListener(ActionListener listener) {
        fLinkListeners.remove(listener);
    }

    public HTMLRendererActions getActions() {
        if (fActions == null) {
            fActions = new HTMLRendererActions(this, true);
        }
        return fActions;
    }

    /**
     * Shows a page: a "matlab:" location is a command sent to the engine; any other is a URL or a file,
     * added to the history. A page that cannot be read shows why.
     */
    public void setCurrentLocation(String location) {
        if (location.startsWith("matlab:")) {
            new Matlab().evalConsoleOutput(location.substring("matlab:".length()));
            return;
        }
        while (fHistory.size() > fHistoryIndex + 1) {
            fHistory.remove(fHistory.size() - 1);
        }
        fHistory.add(location);
        fHistoryIndex++;
        show(location);
    }

    private void show(String location) {
        if (location.equals("about:blank")) { // the empty page, which every browser has
            fLocation = location;
            display("");
            return;
        }
        String html;
        URL url = null;
        // As a browser does, the page reports the address it is read from: a file path is its "file:" address.
        String address = location.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? location : new File(location).toURI().toString();
        try {
            url = new URL(address);
            try (InputStream in = url.openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            String why = e.getMessage() == null ? e.toString() : e.getMessage();
            html = "<html><body><h3>The page cannot be shown</h3><p>" + why.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
        }
        fLocation = address;
        display(html);
        if (url != null && fPane.getDocument() instanceof javax.swing.text.html.HTMLDocument) {
            ((javax.swing.text.html.HTMLDocument) fPane.getDocument()).setBase(url);
        }
    }

    public void setHomeUrl(String url) {
        fHomeUrl = url;
    }

    public void goHome() {
        if (fHomeUrl != null) {
            setCurrentLocation(fHomeUrl);
        }
    }

    public void goBack() {
        if (fHistoryIndex > 0 && !fNavigationDisabled) {
            show(fHistory.get(--fHistoryIndex));
        }
    }

    public void goForward() {
        if (fHistoryIndex + 1 < fHistory.size() && !fNavigationDisabled) {
            show(fHistory.get(++fHistoryIndex));
        }
    }

    private java.awt.event.ActionListener fReloadListener;

    /** Reload runs this listener instead of showing the page again. */
    public void setReloadActionListener(java.awt.event.ActionListener listener) {
        fReloadListener = listener;
    }

    public void reload() {
        if (fReloadListener != null) {
            fReloadListener.actionPerformed(new java.awt.event.ActionEvent(this, 0, "reload"));
            return;
        }
        if (fHistoryIndex >= 0) {
            show(fHistory.get(fHistoryIndex));
        }
    }

    public void clearHistory() {
        fHistory.clear();
        fHistoryIndex = -1;
    }

    public void print() {
        try {
            fPane.print();
        } catch (java.awt.print.PrinterException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    public void copy() {
        fPane.copy();
    }

    /** Asks for a text and selects its next occurrence after the caret. */
    public void find() {
        String text = JOptionPane.showInputDialog(this, "Find:");
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            Document doc = fPane.getDocument();
            String content = doc.getText(0, doc.getLength());
            int at = content.indexOf(text, fPane.getSelectionEnd());
            if (at >= 0) {
                fPane.select(at, at + text.length());
            }
        } catch (javax.swing.text.BadLocationException e) {
            // The document changed while searching; nothing is selected.
        }
    }

    /** Marks each occurrence of the words in the page shown. */
    public void highlight(String[] words) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            fPane.getHighlighter().removeAllHighlights();
            try {
                Document doc = fPane.getDocument();
                String text = doc.getText(0, doc.getLength()).toLowerCase();
                for (String word : words == null ? new String[0] : words) {
                    for (int at = text.indexOf(word.toLowerCase()); !word.isEmpty() && at >= 0; at = text.indexOf(word.toLowerCase(), at + 1)) {
                        fPane.getHighlighter().addHighlight(at, at + word.length(), javax.swing.text.DefaultHighlighter.DefaultPainter);
                    }
                }
            } catch (javax.swing.text.BadLocationException e) {
                // The page changed while marking; it stays unmarked.
            }
        });
    }

    public void setWaitCursor(boolean wait) {
        setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /** The context menu: copy, find and refresh. */
    protected MJPopupMenu createPopupMenu() {
        MJPopupMenu menu = new MJPopupMenu();
        menu.add(new MJMenuItem(getActions().fCopyAction));
        menu.add(new MJMenuItem(getActions().fFindAction));
        menu.add(new MJMenuItem(getActions().fReloadAction));
        return menu;
    }

    public String getHtmlText() {
        return fPane.getText();
    }

    private String fLocation = "";

    /** The location of the page shown: its URL (a file's "file:" address), or "text://" for text set directly. */
    public String getCurrentLocation() {
        return fLocation;
    }

    /** The file of the page shown, or its location where it is no file. */
    public String getCurrentFilename() {
        return fLocation.startsWith("file:") ? new File(java.net.URI.create(fLocation)).getPath() : fLocation;
    }

    /** The title of the page shown, or its location where it has none. */
    public String getCurrentPageTitle() {
        Object title = fPane.getDocument().getProperty(javax.swing.text.Document.TitleProperty);
        return title == null ? fLocation : title.toString();
    }

    /** Empties the page and its history. */
    public void clearBrowser() {
        dispose();
    }

    /** Kept for the callers' form: a page that cannot be read shows why either way. */
    public void setShowTitleWhenUrlNotFound(boolean show) {
    }

    /** Lets go of the page and its history once the renderer's window is closed. */
    public void dispose() {
        clearHistory();
        fPane.setText("");
    }

    /** Asks for a file and writes the page's HTML into it. */
    public void saveAs() {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        if (chooser.showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            try {
                java.nio.file.Files.write(chooser.getSelectedFile().toPath(), getHtmlText().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        }
    }

    /** Shows the page's HTML source in a window of its own. */
    public void viewSource() {
        javax.swing.JTextArea source = new javax.swing.JTextArea(getHtmlText(), 30, 80);
        source.setEditable(false);
        javax.swing.JFrame frame = new javax.swing.JFrame(fLocation);
        frame.add(new JScrollPane(source));
        frame.pack();
        frame.setVisible(true);
    }

    /** Sends the selected text to the engine as a command. */
    public void evalSelection() {
        String text = fPane.getSelectedText();
        if (text != null && !text.trim().isEmpty()) {
            new Matlab().evalConsoleOutput(text);
        }
    }

    /** The Swing pane that shows the page. */
    JEditorPane getPane() {
        return fPane;
    }

    public void scrollToBottom() {
        fPane.setCaretPosition(fPane.getDocument().getLength());
    }
}
