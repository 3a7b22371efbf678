/*
 * Implements the MLHelpBrowser requests (open a page, a product or reference page, a search, HTML
 * text, examples) by turning each into a Url and routing it through doHelpBrowserTask. That method
 * uses the global landing page when there is no task or no URL. It then either focuses a tab that
 * JsHelpBrowserActiveTab reports as already showing an equivalent URL, or opens a new
 * JsHelpBrowserClient. The chosen runnable runs at once on the Swing event dispatch thread, or is
 * queued there with invokeLater from any other thread. The read-only getters ask
 * JsHelpBrowserActiveTab for the active tab and return null when none is active.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.HelpTopicException;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.Url;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlwidgets.help.DemosData;
import com.mathworks.mlwidgets.help.DemosDataListener;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.MLHelpBrowserTask;
import com.mathworks.mlwidgets.help.MLHelpTopicUrlRetrieverFactory;
import com.mathworks.mlwidgets.help.messages.HtmlTextHandler;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class JsHelpBrowser implements MLHelpBrowser {
    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mde.help.resources.RES_HelpBrowser");
    /**
     * Used only when the doc center has no examples URL but the classic demos data knows the
     * category and product.
     */
    private HelpBrowserHandler fClassicHelpBrowserHandler = new ClassicHelpBrowserHandler();

    private JsHelpBrowser() {
    }

    /**
     * Created lazily on the first getInstance call and kept for the life of the class, so every
     * caller shares one instance.
     */
    private static JsHelpBrowser sInstance;

    public static JsHelpBrowser getInstance() {
        if (sInstance == null) {
            sInstance = new JsHelpBrowser();
        }
        return sInstance;
    }

    /**
     * Open the MATLAB Documentation to the landing page.
     */
    public void invoke() {
        doHelpBrowserTask(null);
    }

    /**
     * Open the MATLAB Documentation to the specified location.
     *
     * @param page a URL string
     */
    public void setCurrentLocation(String page) {
        // The string is parsed into a Url by ConnectorUrlOnlyTask; if that yields null,
        // doHelpBrowserTask shows the landing page instead.
        doHelpBrowserTask(new ConnectorUrlOnlyTask(page));
    }

    public void openInNewBrowser(Url url) {
        // Passing true skips the search for a tab already showing this URL, so a new browser is
        // always opened.
        doHelpBrowserTask(new ConnectorUrlOnlyTask(url), true);
    }

    public void setCurrentLocationAndHighlightKeywords(String page, String[] keywords) {
        setCurrentLocation(page);
    }

    /**
     * Opens the topic in the MATLAB Documentation located within a specified product section and relative to the HTML location.
     *
     * @param product the name of a MATLAB Documentation product
     * @param topic   the HTML topic
     */
    public void showHelpPage(String product, String topic) {
        // Any exception from the product lookup or URL building lands in the catch block rather
        // than reaching the caller.
        try {
            DocConfig docConfig = DocCenterDocConfig.getInstance();
            DocProduct m = docConfig.getDocumentationSet().getProductByShortName(product);
            Url url = docConfig.getDocRoot().buildDocSetItemUrl(m, topic);
            setCurrentLocation(url.toString());
        }
        catch (Exception e) {
            // Builds a plain path from the doc center root, e.g. product "matlab" and topic
            // "ref/plot.html" give root + separator + "matlab" + separator + "ref/plot.html".
            String url = HelpPrefs.getDocCenterRoot() + File.separator + product + File.separator + topic;
            setCurrentLocation(url);
        }
    }

    public void showHelpPageAndHighlightKeywords(String product, String topic, String[] keywords) {
        showHelpPage(product, topic);
    }

    /**
     * Open the MATLAB Documentation to the landing page for the specified product or app
     * Currently products and apps are referred to by their shortname
     *
     * @param name the name (shortname) of a MATLAB Documentation product
     */
    public boolean showProductPage(String name) {
        // Returns false, and changes nothing on screen, when no documentation set item matches the
        // name.
        boolean isFound = false;

        DocConfig docConfig = DocCenterDocConfig.getInstance();
        DocSetItem dsItem = getDocSetItemForShortName(name);
        if (dsItem != null) {
            String landingPage = dsItem.getLandingPage();
            // The landing page is resolved relative to the item's own location in the doc root.
            Url url = docConfig.getDocRoot().buildDocSetItemUrl(dsItem, landingPage);
            setCurrentLocation(url.toString());
            isFound = true;
        }

        return isFound;
    }

    /**
     * Returns null when the documentation set is missing or neither name form matches. Example:
     * "foo" is looked up as "foo", then as "3ptoolbox::foo"; a name already starting with
     * "3ptoolbox" is not retried.
     */
    private DocSetItem getDocSetItemForShortName(String name) {
        DocumentationSet docSet = DocCenterDocConfig.getInstance().getDocumentationSet();
        if (docSet != null) {
            DocSetItem item = docSet.getDocSetItemByShortName(name);
            if (item != null) {
                return item;
            }
            else {
                // Fall back to the name with the "3ptoolbox::" prefix.
                if (!name.startsWith("3ptoolbox")) {
                    DocSetItem addOnItem = docSet.getDocSetItemByShortName("3ptoolbox::" + name);
                    if (addOnItem != null) {
                        return addOnItem;
                    }
                }
            }
        }
        return null;
    }

    public boolean showReferencePage(String name, boolean isCompact) {
        DocCenterDocConfig docConfig = DocCenterDocConfig.getInstance();
        DocCommandHelpBrowserTask task = new DocCommandHelpBrowserTask(docConfig);
        // The browser is opened only if reference pages were found for the name, and the return
        // value reports whether it was.
        if (task.findReferencePages(name, isCompact)) {
            doHelpBrowserTask(task);
            return true;
        }
        return false;
    }

    /**
     * Get the URL of the live documentation page.
     *
     * @return the URL or null if undefined.
     */
    public String getCurrentLocation() {
        JsHelpBrowserClient browser = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return (browser != null) ? browser.getCurrentLocation() : null;
    }

    public String getCurrentIframeLocation() {
        JsHelpBrowserClient browser = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return (browser != null) ? browser.getCurrentIframeLocation() : null;
    }

    /**
     * Open the MATLAB Documentation and display HTML text.
     * The text is loaded in the Documentation body.
     *
     * @param htmlText the HTML text string to be displayed.
     */
    public void setHtmlText(String htmlText) {
        // The text is stored under a numeric id and only that id goes into the URL, e.g. id 7
        // gives "…/htmltext.html?id=7" resolved through the Connector.
        int textId = HtmlTextHandler.registerText(htmlText);

        String page = Connector.getUrl("ui/help/helpbrowser/helpbrowser/htmltext.html?id=" + textId);
        setCurrentLocation(page);
    }

    public void setHtmlTextAndHighlightKeywords(String htmlText, String[] keywords) {
        setHtmlText(htmlText);
    }

    /**
     * Returns the HTML text that is displayed in the MATLAB Documentation, if it is known.
     *
     * @return the HTML text
     */
    public String getHtmlText() {
        JsHelpBrowserClient browser = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return (browser != null) ? browser.getHtmlText() : null;
    }

    public void setDemoText(String output) {
        setHtmlText(output);
    }

    /**
     * Open the MATLAB Documentation to the search results page for the specified search text,
     * using the default MATLAB Documentation set.
     * If the text is not specified, or is empty ("") show the landing page.
     *
     * @param searchText - String to search for in documentation (can be null)
     */
    public void docSearch(String searchText) {
        // Null or empty text opens the landing page rather than an empty search.
        if (searchText == null || searchText.isEmpty()) {
            invoke();
            return;
        }

        DocConfig docConfig = DocCenterDocConfig.getInstance();
        Url url = docConfig.getDocRoot().buildSearchPageUrl(searchText);
        setCurrentLocation(url.toString());
    }

    public void showDemos() {
        showDemos("", "");
    }

    public void showDemos(final String category) {
        showDemos(category, "");
    }

    /**
     * Show the examples in the specified category and product.
     */
    public void showDemos(String category, String product) {
        DocConfig docConfig = DocCenterDocConfig.getInstance();
        // A null result means no examples URL exists for this category and product.
        String demosUrl = DocCenterUtils.getExamplesUrlForDemoCommand(docConfig, category, product);
        if (demosUrl == null) {
            // No examples URL: fall back to the classic demos or an error page.
            showClassicOrShowError(category, product);
        }
        else {
            setCurrentLocation(demosUrl);
        }
    }

    private void showClassicOrShowError(final String category, String product) {
        // The decision waits until the demos data is populated, so it runs from the listener
        // callback, possibly after this method has returned.
        DemosData.addDemosDataListener(new DemosDataListener() {
                                           public void demosPopulated() {
                                               // A known category and product goes to the classic
                                               // handler; anything else shows the noexample
                                               // template page.
                                               if (DemosData.findProduct(category, product) != null) {
                                                   fClassicHelpBrowserHandler.showDemos(category, product);
                                               }
                                               else {
                                                   DocConfig docConfig = DocCenterDocConfig.getInstance();
                                                   Url url = docConfig.getDocRoot().buildGlobalPageUrl("templates/noexample.html");
                                                   setCurrentLocation(url.toString());
                                               }
                                               // The listener removes itself after its first
                                               // populated callback, so the decision is made once
                                               // per call.
                                               DemosData.removeDemosDataListener(this);
                                           }

                                           public void demosCleared() {
                                           }
                                       },
                                       true);
    }

    /**
     * Show the help page for the MATLAB topic.
     *
     * @param map MATLAB map file name.
     * @param topic MATLAB help topic.
     */
    public void displayTopic(String map, String topic) {
        DocConfig docConfig = DocCenterDocConfig.getInstance();
        MLHelpTopicUrlRetrieverFactory urlFactory = new MLHelpTopicUrlRetrieverFactory(docConfig);
        try {
            // Resolves the topic through the retriever built for the given map file.
            String url = urlFactory.buildMatlabMapFileRetriever(map).getUrlForTopic(topic).toString();
            setCurrentLocation(url);
        }
        //The case when the topic doesn't exist.
        catch (HelpTopicException e) {
            // When the topic cannot be resolved, the exception message is shown in the browser as
            // HTML text.
            setHtmlText(e.getMessage());
        }
    }

    private static void doHelpBrowserTask(MLHelpBrowserTask task) {
        doHelpBrowserTask(task, false);
    }
    /**
     * A null task and a task returning a null Url are treated alike: both show the global landing
     * page.
     */
    private static void doHelpBrowserTask(MLHelpBrowserTask task, boolean newWindow) {
        Url url = (task == null) ? null : task.getUrlToDisplay();
        if (url == null) {
            //Default to the global landing page.
            DocConfig docConfig = DocCenterDocConfig.getInstance();
            url = docConfig.getDocRoot().buildGlobalLandingPageUrl();
        }

        if(newWindow){
            // A null client makes getRunnable choose a new browser.
            doHelpBrowserTask(url, null, true);
        }
        else {
            // Looks for an open tab whose current location matches this URL; null if there is
            // none, in which case a new browser is opened.
            doHelpBrowserTask(url, JsHelpBrowserActiveTab.getHelpBrowserTabShowingUrl(url), false);
        }
    }

    private static void doHelpBrowserTask(Url url, JsHelpBrowserClient helpBrowser, boolean openInNewBrowser) {
        Runnable runnable = getRunnable(url, helpBrowser, openInNewBrowser);

        // The browser is shown on the event dispatch thread, directly when already on it,
        // otherwise queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            //Show the documentation on the UI thread.
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * An existing client is reused only when a new browser was not requested and one was found;
     * otherwise a new, selected browser is opened.
     */
    private static Runnable getRunnable(Url url, JsHelpBrowserClient helpBrowser, boolean openInNewBrowser) {
        if (!openInNewBrowser && helpBrowser != null) {
            return new RequestFocusInHelpBrowserRunnable(url, helpBrowser);
        }
        else {
            return new OpenInNewHelpBrowserRunnable(url, true);
        }
    }

    /**
     * Wraps a fixed Url as an MLHelpBrowserTask; getUrlToDisplay returns it unchanged and cleanup
     * has nothing to release.
     */
    private static class ConnectorUrlOnlyTask implements MLHelpBrowserTask {
        private final Url iUrl;

        private ConnectorUrlOnlyTask(Url url) {
            iUrl = url;
        }

        private ConnectorUrlOnlyTask(String url) {
            this(Url.parseSilently(url));
        }

        public Url getUrlToDisplay() {
            return iUrl;
        }

        public void cleanup() {
        }
    }

    /**
     * Holds the target URL, an optional existing client and a select flag; subclasses choose the
     * OpenBrowserHandler, and run opens or focuses the browser through it.
     */
    private static abstract class JsHelpBrowserRunnable implements Runnable {
        private final Url iUrl;
        private final JsHelpBrowserClient iHelpBrowser;
        private final boolean iSelect;

        private JsHelpBrowserRunnable(Url url, JsHelpBrowserClient helpBrowser) {
            this(url, helpBrowser, true);
        }

        private JsHelpBrowserRunnable(Url url, JsHelpBrowserClient helpBrowser, boolean select) {
            iUrl = url;
            iHelpBrowser = helpBrowser;
            iSelect = select;
        }

        public void run() {
            createAndShowBrowser();
        }

        /**
         * The returned client is discarded by run.
         */
        private JsHelpBrowserClient createAndShowBrowser() {
            OpenBrowserHandler browserHandler = getBrowserHandler(iHelpBrowser, iUrl, iSelect);
            return browserHandler.openBrowser();
        }

        abstract OpenBrowserHandler getBrowserHandler(JsHelpBrowserClient helpBrowser, Url url, boolean select);
    }

    private static class RequestFocusInHelpBrowserRunnable extends JsHelpBrowserRunnable {

        private RequestFocusInHelpBrowserRunnable(Url url, JsHelpBrowserClient helpBrowser) {
            super(url, helpBrowser);
        }

        @Override
        OpenBrowserHandler getBrowserHandler(JsHelpBrowserClient helpBrowser, Url url, boolean select) {
            // A null client falls back to opening a new browser on the URL with select set to
            // true.
            if (helpBrowser == null) {
                return new OpenInNewBrowser(url);
            }
            else {
                // Only focuses the client; it is not navigated, since it was chosen because it
                // already shows the URL.
                return new RequestFocusInBrowser(helpBrowser);
            }
        }
    }

    /**
     * Never carries an existing client, so it always opens a new browser.
     */
    private static class OpenInNewHelpBrowserRunnable extends JsHelpBrowserRunnable {

        private OpenInNewHelpBrowserRunnable(Url url, boolean select) {
            super(url, null, select);
        }

        @Override
        OpenBrowserHandler getBrowserHandler(JsHelpBrowserClient helpBrowser, Url url, boolean select) {
            return new OpenInNewBrowser(url, select);
        }
    }

    /**
     * One strategy per outcome: focus an existing client or create and show a new one.
     */
    private static interface OpenBrowserHandler {
        public JsHelpBrowserClient openBrowser();
    }

    private static class RequestFocusInBrowser implements OpenBrowserHandler {
        private final JsHelpBrowserClient iHelpBrowser;

        private RequestFocusInBrowser(JsHelpBrowserClient helpBrowser) {
            iHelpBrowser = helpBrowser;
        }

        public JsHelpBrowserClient openBrowser() {
            iHelpBrowser.requestFocusInBrowser();
            return iHelpBrowser;
        }
    }

    private static class OpenInNewBrowser implements OpenBrowserHandler {
        private final Url iUrl;
        private final boolean iSelect;

        private OpenInNewBrowser(Url url) {
            this(url, true);
        }

        private OpenInNewBrowser(Url url, boolean select) {
            iUrl = url;
            iSelect = select;
        }

        /**
         * Each call creates a fresh client and shows it at the stored URL, passing the select flag
         * through.
         */
        public JsHelpBrowserClient openBrowser() {
            JsHelpBrowserClient helpBrowser = new JsHelpBrowserClient();
            helpBrowser.showClient(iUrl, iSelect);
            return helpBrowser;
        }
    }
}
