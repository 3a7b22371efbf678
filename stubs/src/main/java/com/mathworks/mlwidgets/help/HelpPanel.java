// Stand-in for the maker's embedded help browser panel: a panel with an optional tool bar over an HTML
// component (the Swing HTML stand-in; no browser engine) that shows help pages: a product's page by its
// short or full name, a function's reference page, a help map file's topic, or an address, with search
// words marked. A topic that is not in its map shows in a label above the page.
package com.mathworks.mlwidgets.help;

import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.Url;
import com.mathworks.html.BrowserRequest;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mlwidgets.html.MatlabContextMenuCustomAction;
import com.mathworks.mlwidgets.html.OpenBrowserStrategies;
import com.mathworks.mlwidgets.html.PageChangedListener;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class HelpPanel extends JPanel {
    private final JLabel topicLabel = new JLabel();
    private final JPanel fTop = new JPanel(new BorderLayout());
    private final MJHtmlPanel fHtml;
    private final DocCenterDocConfig fDocConfig;
    private JToolBar fToolBar;

    public HelpPanel() {
        this(null, (MJHtmlPanel) com.mathworks.mlwidgets.html.HtmlComponentFactory.buildHtmlComponent());
    }

    public HelpPanel(DocCenterDocConfig docConfig, OpenBrowserStrategies strategies, MatlabContextMenuCustomAction contextAction,
                     HelpDisplayType type, HtmlComponent component, DduxHelpPageViewContext context) {
        this(docConfig, (MJHtmlPanel) component);
        if (contextAction != null) {
            fHtml.addContextMenuAction(contextAction);
        }
    }

    private HelpPanel(DocCenterDocConfig docConfig, MJHtmlPanel html) {
        super(new BorderLayout());
        fDocConfig = docConfig;
        fHtml = html;
        topicLabel.setName("HelpTopic");
        fTop.add(topicLabel, BorderLayout.SOUTH);
        add(fTop, BorderLayout.NORTH);
        add(fHtml, BorderLayout.CENTER);
    }

    public MJHtmlPanel getHTMLRenderer() {
        return fHtml;
    }

    public HtmlComponent getHtmlComponent() {
        return fHtml;
    }

    public DocCenterDocConfig getDocConfig() {
        return fDocConfig;
    }

    public void addToolbar(JToolBar toolBar) {
        removeToolbar();
        fToolBar = toolBar;
        fTop.add(toolBar, BorderLayout.NORTH);
        revalidate();
    }

    public void removeToolbar() {
        if (fToolBar != null) {
            fTop.remove(fToolBar);
            fToolBar = null;
            revalidate();
        }
    }

    public void addPageChangedListener(PageChangedListener listener) {
        fHtml.addPageChangedListener(listener);
    }

    public void addMouseOverLinkListener(ActionListener listener) {
        fHtml.addMouseOverLinkListener(listener);
    }

    /** Links clicked in the page go first to the handler, which may take them. */
    public void addLinkClickedHandler(HelpPanelLinkClickedHandler handler) {
        fHtml.addRequestHandler(new com.mathworks.html.ProtocolRequestHandler(new String[0]) {
            @Override
            public boolean handleRequest(BrowserRequest request) {
                return handler.handleLinkClickRequest(request);
            }
        });
    }

    public void setCurrentLocation(String location) {
        fHtml.setCurrentLocation(location);
    }

    public void setCurrentLocation(Url url) {
        fHtml.setCurrentLocation(url);
    }

    public String getCurrentLocation() {
        return fHtml.getCurrentLocation();
    }

    public void setCurrentLocationAndHighlightKeywords(String location, CharsetDetectionStrategy charset, String[] keywords) {
        setCurrentLocation(location);
        fHtml.highlight(keywords);
    }

    /** The page under the product's documentation folder (by its short name, e.g. "matlab"). */
    public void showHelpPage(String shortName, String relativePath) {
        String folder = HelpInfo.getHelpLocationForShortName(shortName);
        if (folder != null) {
            setCurrentLocation(new java.io.File(folder, relativePath).getPath());
        }
    }

    public void showHelpPageForFullProductName(String productName, String relativePath) {
        showHelpPage(HelpInfo.getProductShortName(productName), relativePath);
    }

    public void showHelpPageAndHighlightKeywords(String shortName, String relativePath, CharsetDetectionStrategy charset, String[] keywords) {
        showHelpPage(shortName, relativePath);
        fHtml.highlight(keywords);
    }

    public void showReferencePage(String functionName, boolean referencePagesOnly) {
        String page = HelpInfo.getReferencePageUrl(functionName, referencePagesOnly);
        if (page != null) {
            setCurrentLocation(page);
        }
    }

    /** Shows the topic's page of the help map file; a topic that is not in the map shows why, and the topic in the
     *  label above the page. */
    public void displayTopic(String mapFile, String topic) {
        topicLabel.setToolTipText(mapFile);
        try {
            setCurrentLocation(new MLHelpTopicUrlRetrieverFactory(fDocConfig).buildMatlabMapFileRetriever(mapFile).getUrlForTopic(topic));
            topicLabel.setText("");
        } catch (com.mathworks.help.helpui.HelpTopicException e) {
            topicLabel.setText("Help: " + topic);
            setHtmlText(e.getMessage());
        }
    }

    public void setHtmlText(String html) {
        fHtml.setHtmlText(html);
    }

    public void setHtmlTextAndHighlightKeywords(String html, String[] keywords) {
        setHtmlText(html);
        fHtml.highlight(keywords);
    }

    public String getHtmlText() {
        return fHtml.getHtmlText();
    }

    public void dispose() {
        fHtml.dispose();
    }
}
