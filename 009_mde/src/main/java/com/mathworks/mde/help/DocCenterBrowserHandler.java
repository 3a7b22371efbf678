/*
 * Routes help requests (a URL, product or reference page, search, examples or raw HTML) to a place
 * where they are shown. Each request becomes an MLHelpBrowserTask. Its URL is resolved, and a file
 * URL that resolves to a web URL first needs a Yes in a confirm dialog.
 * OpenBrowserUrlDisplayBehaviorFactory then turns it into a UrlDisplayBehavior, and getRunnable
 * maps that behavior's Destination to a Runnable. The Runnable evaluates a MATLAB command, opens a
 * new help browser, reuses or focuses an existing one, or does nothing. It always runs on the
 * Swing event dispatch thread, at once when the caller is already there.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpTopicException;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.Url.UrlType;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.help.UrlDisplayBehavior.Destination;
import com.mathworks.mlwidgets.help.DemosData;
import com.mathworks.mlwidgets.help.DemosDataListener;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterLocalizationPrefs;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.MLHelpBrowserTask;
import com.mathworks.mlwidgets.help.MLHelpTopicUrlRetrieverFactory;
import com.mathworks.mwswing.MJOptionPane;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class DocCenterBrowserHandler implements HelpBrowserHandler {
    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mde.help.resources.RES_HelpBrowser");
    /**
     * Used only by showClassicOrShowError, once demo data is loaded and contains the requested
     * category and product.
     */
    private HelpBrowserHandler fClassicHelpBrowserHandler = new ClassicHelpBrowserHandler();

    public DocCenterBrowserHandler() {
    }

    /**
     * A null task is allowed: its null URL is replaced by the global landing page. The destination
     * stays UNKNOWN so the factory decides, and select is true.
     */
    private static void doHelpBrowserTask(MLHelpBrowserTask task) {
        doHelpBrowserTask(task, Destination.UNKNOWN, true);
    }

    private static void doHelpBrowserTask(
            MLHelpBrowserTask task,
            final Destination urlForwardDestination,
            final boolean select) {
        Url urlToDisplay = task == null ? null : task.getUrlToDisplay();
        final UrlDisplayBehavior midUrl = getUrlDisplayBehavior(urlToDisplay, urlForwardDestination);

        doHelpBrowserTask(task, midUrl, select);
    }

    /**
     * Takes a behavior that is already decided, so no URL resolution or prompt happens from here
     * on.
     */
    private static void doHelpBrowserTask(MLHelpBrowserTask task, UrlDisplayBehavior midUrl, boolean select) {
        final Runnable runnable = getRunnable(task, midUrl, select);

        // On the event dispatch thread the work finishes before this method returns; from any
        // other thread it is queued, and the caller returns before the browser opens.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Entry point for package callers that have already built a UrlDisplayBehavior; the URL is
     * wrapped in a task whose cleanup does nothing.
     */
    static void doUrlDisplay(Url urlToDisplay, UrlDisplayBehavior midUrl, boolean select) {
        MLHelpBrowserTask task = new UrlOnlyTask(urlToDisplay);
        doHelpBrowserTask(task, midUrl, select);
    }

    /**
     * The default branch covers UNKNOWN and any other destination: it focuses and reloads the
     * behavior's help browser, or opens a new one when that browser is null.
     */
    private static Runnable getRunnable(MLHelpBrowserTask task, UrlDisplayBehavior midUrl, boolean select) {
        switch (midUrl.getDestination()) {
            case SYSTEM_BROWSER:
                return new SystemBrowserRunnable(midUrl.getUrl());
            case NEW_HELP_BROWSER:
                return new OpenInNewHelpBrowserRunnable(task, midUrl, select);
            case CURRENT_HELP_BROWSER:
                return new OpenInCurrentHelpBrowserRunnable(task, midUrl);
            // Reached, for example, when the user declines to view a link on the web; the no-op
            // runnable opens nothing and never calls the task's cleanup.
            case CANCEL:
                return new Runnable() {

                    public void run() {}
                };
            case MATLAB_COMMAND:
                return new MatlabCommandRunnable(midUrl.getUrl());
            default:
                return new RequestFocusInHelpBrowserRunnable(task, midUrl);
        }
    }


    /**
     * A null hit means the global landing page. If resolution yields null, or the factory returns
     * null, the unresolved URL opens in a new help browser.
     */
    static UrlDisplayBehavior getUrlDisplayBehavior(Url searchHit, Destination urlForwardDestination) {
        if (searchHit == null) {
            searchHit = DocCenterDocConfig.getInstance().getDocRoot().buildGlobalLandingPageUrl();
        }
        Url resolvedSearchHit = resolveHelpBrowserTaskUrl(searchHit);

        UrlDisplayBehavior midUrl;
        if (resolvedSearchHit == null) {
            midUrl = new UrlDisplayBehavior(searchHit, Destination.NEW_HELP_BROWSER);
        }
        else {
            // Only an input of type FILE whose resolved form is WEB triggers the prompt, so web
            // URLs passed in directly are never prompted. If the user says No, or the dialog
            // fails, the result is CANCEL carrying the resolved URL.
            if (searchHit.getType() == UrlType.FILE && resolvedSearchHit.getType() == UrlType.WEB &&
                    !promptUserOnEDT()) {
                return new UrlDisplayBehavior(resolvedSearchHit, Destination.CANCEL);
            }

            // The factory receives the doc center location, the caller's requested destination and
            // the shared DocCenterDocConfig instance, and chooses the final destination from
            // these.
            OpenBrowserUrlDisplayBehaviorFactory factory = new OpenBrowserUrlDisplayBehaviorFactory(DocCenterLocalizationPrefs.getDocCenterLocationSilently(), urlForwardDestination, DocCenterDocConfig.getInstance());
            midUrl = factory.transformUrl(resolvedSearchHit);

            if (midUrl == null) {
                midUrl = new UrlDisplayBehavior(searchHit, Destination.NEW_HELP_BROWSER);
            }
        }
        return midUrl;
    }


    /**
     * Precondition: url is not null, which getUrlDisplayBehavior ensures by substituting the
     * landing page first. URLs of any type other than FILE are returned unchanged.
     */
    private static Url resolveHelpBrowserTaskUrl(@NotNull Url url) {
        Url resolvedSearchHit = url;
        if (resolvedSearchHit.getType() == UrlType.FILE) {
            resolvedSearchHit = resolveFileUrl((FileUrl) resolvedSearchHit);
        }
        return resolvedSearchHit;
    }

    private static Url resolveFileUrl(FileUrl fileUrl) {
        DocRoot pageFactory;
        try {
            // If the system-browser URL builder cannot be created, the file URL is returned as is.
            // It then stays FILE, so no prompt follows.
            pageFactory = DocCenterDocConfig.getSystemBrowserDocUrlBuilder();
        } catch (MalformedURLException ex) {
            return fileUrl;
        }
        InstalledFileUrlResolver resolver = new InstalledFileUrlResolver(DocCenterDocConfig.getLocalConfig(), pageFactory);
        return resolver.resolveFileUrl(fileUrl);
    }

    /**
     * Blocks the calling thread until the dialog has been answered on the event dispatch thread.
     * Any Throwable from the wait is swallowed, and the flag's value at that moment is returned.
     */
    private static boolean promptUserOnEDT() {
        PromptUserCall promptUserCall = new PromptUserCall();
        try {
            AWTUtilities.invokeAndWait(promptUserCall);
        } catch (Throwable throwable) {
            return promptUserCall.isiOpenLink();
        }
        return promptUserCall.isiOpenLink();
    }

    private static class PromptUserCall implements Runnable {
        /**
         * Starts false, so only an explicit Yes opens the link; a dialog that never ran counts as
         * No.
         */
        private boolean iOpenLink = false;
        @Override
        public void run() {
            final int result = MJOptionPane.showConfirmDialog(null,
                    RES.getString("doccenter.view-link-on-web.text"),
                    RES.getString("doccenter.view-link-on-web.title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
            // No, or closing the dialog, gives a result other than YES_OPTION, so the link is not
            // opened.
            iOpenLink = (result == JOptionPane.YES_OPTION);
        }

        boolean isiOpenLink() {
            return iOpenLink;
        }
    }

    /**
     * Subclasses turn the URL into a MATLAB command. A null command means nothing is evaluated;
     * otherwise evaluation is deferred until MATLAB is ready, and its output goes to the console.
     */
    private static abstract class MatlabEvalRunnable implements Runnable {
        private final Url iUrl;

        private MatlabEvalRunnable(Url url) {
            iUrl = url;
        }

        public void run() {
            final String command = getMatlabCommand(iUrl);
            if (command != null) {
                Matlab.whenMatlabReady(new Runnable() {

                    public void run() {
                        doMatlabEval(command);
                    }
                });
            }
        }

        /**
         * Locks this runnable instance, not a global lock, and creates a new Matlab object for
         * each command.
         */
        private synchronized void doMatlabEval(String command) {
            Matlab matlab = new Matlab();
            matlab.evalConsoleOutput(command);
        }

        protected abstract String getMatlabCommand(Url iUrl);
    }

    /**
     * Opens the URL in the system web browser by evaluating MATLAB's web command with the -browser
     * flag.
     */
    private static class SystemBrowserRunnable extends MatlabEvalRunnable {
        private SystemBrowserRunnable(Url url) {
            super(url);
        }

        @Override
        protected String getMatlabCommand(Url iUrl) {
            // Single quotes are doubled so the URL stays inside the MATLAB string literal
            return "web('" + iUrl.toString().replace("'", "''") + "','-browser')";
        }
    }

    private static class MatlabCommandRunnable extends MatlabEvalRunnable {
        private MatlabCommandRunnable(Url url) {
            super(url);
        }

        @Override
        protected String getMatlabCommand(Url url) {
            // Only a custom-protocol URL whose protocol equals "matlab" exactly (case-sensitive)
            // yields its command; every other URL returns null, so nothing runs.
            if(url.getType() == UrlType.CUSTOM_PROTOCOL) {
                CustomProtocolUrl customProtocolUrl = (CustomProtocolUrl) url;
                if(customProtocolUrl.getProtocol().equals("matlab")) {
                    return customProtocolUrl.getCommand();
                }
            }

            return null;
        }
    }

    /**
     * Opens or reuses a browser through the handler a subclass picks, then releases the task. The
     * two-argument constructor sets select to true; only the new-browser subclass passes select
     * on.
     */
    private static abstract class MLHelpBrowserRunnable implements Runnable {
        private final MLHelpBrowserTask iTask;
        private final UrlDisplayBehavior iUrl;
        private final boolean iSelect;

        private MLHelpBrowserRunnable(MLHelpBrowserTask task, UrlDisplayBehavior url) {
            this(task, url, true);
        }
        private MLHelpBrowserRunnable(MLHelpBrowserTask task, UrlDisplayBehavior url, boolean select) {
            iTask = task;
            iUrl = url;
            iSelect = select;
        }

        /**
         * Cleanup runs after the browser step on the same thread; if opening throws, cleanup is
         * skipped.
         */
        public void run() {
            createAndShowBrowser();
            if (iTask != null) {
                iTask.cleanup();
            }
        }

        private MLHelpBrowser createAndShowBrowser() {
            // The behavior's help browser may be null; the current-browser and focus handlers then
            // fall back to opening a new browser.
            MLHelpBrowser helpBrowser = iUrl.getHelpBrowser();
            OpenBrowserHandler handler = getBrowserHandler(helpBrowser, iUrl.getUrl(), iSelect);
            return handler.openBrowser();
        }

        abstract OpenBrowserHandler getBrowserHandler(MLHelpBrowser helpBrowser, Url url, boolean select);

    }

    private static class OpenInNewHelpBrowserRunnable extends MLHelpBrowserRunnable {
        private OpenInNewHelpBrowserRunnable(MLHelpBrowserTask task, UrlDisplayBehavior url, boolean select) {
            super(task, url, select);
        }

        OpenBrowserHandler getBrowserHandler(MLHelpBrowser helpBrowser, Url url, boolean select) {
            return createOpenInNewBrowserHandler(url, select);
        }
    }

    private static class OpenInCurrentHelpBrowserRunnable extends MLHelpBrowserRunnable {
        private OpenInCurrentHelpBrowserRunnable(MLHelpBrowserTask task, UrlDisplayBehavior url) {
            super(task, url);
        }

        OpenBrowserHandler getBrowserHandler(MLHelpBrowser helpBrowser, Url url, boolean select) {
            return createOpenInCurrentBrowserHandler(url, helpBrowser);
        }
    }

    private static class RequestFocusInHelpBrowserRunnable extends MLHelpBrowserRunnable {
        private RequestFocusInHelpBrowserRunnable(MLHelpBrowserTask task, UrlDisplayBehavior url) {
            super(task, url);
        }

        OpenBrowserHandler getBrowserHandler(MLHelpBrowser helpBrowser, Url url, boolean select) {
           return createRequestFocusInBrowser(url, helpBrowser);
        }
    }

    /**
     * The select flag reaches showClient only on this path; the fallbacks below always use true.
     */
    private static OpenBrowserHandler createOpenInNewBrowserHandler(Url url, boolean select) {
        return new OpenInNewBrowser(url, select);
    }

    private static OpenBrowserHandler createOpenInCurrentBrowserHandler(Url url, MLHelpBrowser helpBrowser) {
        if (helpBrowser == null) {
            return new OpenInNewBrowser(url);
        } else {
            return new OpenInCurrentBrowser(url, helpBrowser);
        }
    }

    private static OpenBrowserHandler createRequestFocusInBrowser(Url url, MLHelpBrowser helpBrowser) {
        if (helpBrowser == null) {
            return new OpenInNewBrowser(url);
        } else {
            return new RequestFocusInBrowser(helpBrowser);
        }
    }

    /**
     * One strategy per way of showing a URL; each returns the browser it used or created.
     */
    private interface OpenBrowserHandler {
        MLHelpBrowser openBrowser();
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
         * Each call builds a new MLHelpBrowser.
         */
        public MLHelpBrowser openBrowser() {
            MLHelpBrowser browser = new MLHelpBrowser();
            browser.showClient(iUrl, iSelect);
            return browser;
        }
    }

    private static class OpenInCurrentBrowser implements OpenBrowserHandler {
        private final Url iUrl;
        private final MLHelpBrowser iHelpBrowser;

        private OpenInCurrentBrowser(Url url, MLHelpBrowser helpBrowser) {
            iUrl = url;
            iHelpBrowser = helpBrowser;
        }


        /**
         * Navigates the existing browser in place without opening a window.
         */
        public MLHelpBrowser openBrowser() {
            iHelpBrowser.setCurrentLocation(iUrl);
            return iHelpBrowser;
        }
    }

    private static class RequestFocusInBrowser implements OpenBrowserHandler {
        private final MLHelpBrowser iHelpBrowser;

        private RequestFocusInBrowser(MLHelpBrowser helpBrowser) {
            iHelpBrowser = helpBrowser;
        }

        /**
         * This handler holds no URL: it focuses the existing browser and reloads whatever page it
         * already shows.
         */
        public MLHelpBrowser openBrowser() {
            iHelpBrowser.requestFocusInBrowser();
            iHelpBrowser.reloadPage();
            return iHelpBrowser;
        }
    }

    /**
     * Shows the global landing page, because the null task carries no URL.
     */
    public void invoke() {
        doHelpBrowserTask(null);
    }

    /**
     * The string is parsed with Url.parseSilently, and the destination is UNKNOWN, so the factory
     * chooses where it appears.
     */
    public void setCurrentLocation(String s) {
        doHelpBrowserTask(new UrlOnlyTask(s));
    }

    public void openInCurrentBrowser(Url url) {
        doHelpBrowserTask(new UrlOnlyTask(url), Destination.CURRENT_HELP_BROWSER, true);
    }

    /**
     * The keywords are not used; this behaves the same as setCurrentLocation.
     */
    public void setCurrentLocationAndHighlightKeywords(String url, String[] keywords) {
        setCurrentLocation(url);
    }

    /**
     * b is the select flag, forwarded to showClient when the new browser opens.
     */
    public void openInNewBrowser(String s, boolean b) {
        doHelpBrowserTask(new UrlOnlyTask(s), Destination.NEW_HELP_BROWSER, b);
    }

    public void openInNewBrowser(Url url, boolean b) {
        doHelpBrowserTask(new UrlOnlyTask(url), Destination.NEW_HELP_BROWSER, b);
    }

    /**
     * Any exception while looking up the product or building its URL falls back to a path under
     * the doc center root. For example, root R, product "matlab" and page "ref/plot.html" give
     * R/matlab/ref/plot.html with the platform separator.
     */
    public void showHelpPage(String productShortName, String page) {
        try {
            DocConfig config = DocCenterDocConfig.getInstance();
            DocProduct product = config.getDocumentationSet().getProductByShortName(productShortName);
            setCurrentLocation(config.getDocRoot().buildDocSetItemUrl(product, page).toString());
        } catch (Exception e) {
            setCurrentLocation(HelpPrefs.getDocCenterRoot() + File.separator + productShortName + File.separator + page);
        }
    }

    public void showHelpPageAndHighlightKeywords(String shortTitle, String relPath, String[] keywords) {
        showHelpPage(shortTitle, relPath);
    }

    /**
     * Returns true as soon as the item is found and the request is routed; the page may appear
     * later, after the event dispatch thread runs it.
     */
    public boolean showProductPage(String productShortName) {
        //check whether this product exists
        DocSetItem docSetItem = getDocSetItemForShortName(productShortName);
        if(docSetItem != null) {
            String landing_page = docSetItem.getLandingPage();

            setCurrentLocation(DocCenterDocConfig.getInstance().getDocRoot().buildDocSetItemUrl(docSetItem, landing_page).toString());
            return true;
        }

        return false;
    }

    /**
     * Tries the exact short name first, then "3ptoolbox::" plus the name unless the name already
     * starts with "3ptoolbox". For example, "foo" is retried as "3ptoolbox::foo". Returns null
     * when the documentation set is null.
     */
    private DocSetItem getDocSetItemForShortName(String productName){
        DocConfig config = DocCenterDocConfig.getInstance();
        DocumentationSet fDocSet = config.getDocumentationSet();
        if (fDocSet != null) {
            DocSetItem docSetItem = fDocSet.getDocSetItemByShortName(productName);
            if (docSetItem != null) {
                return docSetItem;
            } else {
                // try finding with the prefix 3ptoolbox::
                if (!productName.startsWith("3ptoolbox")) {
                    docSetItem = fDocSet.getDocSetItemByShortName("3ptoolbox::" + productName);
                    return docSetItem;
                }
            }
        }

        return null;
    }

    /**
     * The task searches for reference pages first and is dispatched only on a match; false means
     * nothing is shown.
     */
    public boolean showReferencePage(String anchor, boolean doChapterFallback) {
        DocCenterDocConfig config = DocCenterDocConfig.getInstance();
        DocCommandHelpBrowserTask task = new DocCommandHelpBrowserTask(config);
        if(task.findReferencePages(anchor, doChapterFallback)) {
            doHelpBrowserTask(task);
            return true;
        }

        return false;
    }

    /**
     * Reads the active help browser tab; returns null when there is none.
     */
    public String getCurrentLocation() {
        final MLHelpBrowser browser = MLHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return browser != null ? browser.getCurrentLocation() : null;
    }

    /**
     * Each call opens a new help browser showing the given HTML, bypassing URL resolution and
     * destination routing.
     */
    public void setHtmlText(final String html) {
        Runnable task = new Runnable() {

            public void run() {
                MLHelpBrowser browser = new MLHelpBrowser();
                browser.showClientText(html);
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        }else {
            SwingUtilities.invokeLater(task);
        }
    }

    public void setHtmlTextAndHighlightKeywords(String s, String[] strings) {
        setHtmlText(s);
    }

    public String getHtmlText() {
        final MLHelpBrowser browser = MLHelpBrowserActiveTab.getActiveHelpBrowserTab();
        return browser != null ? browser.getHtmlText() : null;
    }

    public void setDemoText(String text) {
        setHtmlText(text);
    }

    /**
     * A null or empty search shows the landing page; otherwise the search page URL is routed like
     * any other URL.
     */
    public void docSearch(String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            invoke();
        } else {
            DocRoot docRoot = DocCenterDocConfig.getInstance().getDocRoot();
            setCurrentUrl(docRoot.buildSearchPageUrl(searchText));
        }
    }

    public void showDemos() {
        showDemos("","");
    }

    public void showDemos(String category) {
        showDemos(category,"");
    }

    /**
     * A null examples URL switches to waiting for demo data instead of showing a page.
     */
    public void showDemos(final String category, final String product) {
        String demoUrl = DocCenterUtils.getExamplesUrlForDemoCommand(category, product);

        if (demoUrl == null) {
            showClassicOrShowError(category, product);
        } else {
            setCurrentLocation(demoUrl);
        }
    }

    //Waits for the demos data to be populated, then shows the classic demos
    //or a "no example" page.
    private void showClassicOrShowError(final String category, final String product) {
        // The listener removes itself after its first populated event, so it acts once; clear
        // events are ignored.
        DemosData.addDemosDataListener(new DemosDataListener() {
            public void demosCleared() {

            }

            public void demosPopulated() {
                if (DemosData.findProduct(category, product) != null) {
                    fClassicHelpBrowserHandler.showDemos(category, product);
                } else {
                    // The cast requires the local doc root to build file URLs for global pages.
                    final FileUrl noExampleUrl = (FileUrl) DocCenterDocConfig.getLocalConfig().getDocRoot().buildGlobalPageUrl("templates/noexample.html");
                    setCurrentUrl(noExampleUrl);
                }

                DemosData.removeDemosDataListener(this);
            }
        }, true);

    }

    /**
     * Routes the URL with an UNKNOWN destination and select set to true.
     */
    private static void setCurrentUrl(Url url) {
        doHelpBrowserTask(new UrlOnlyTask(url));
    }

    /**
     * If the topic cannot be found in the map file, the exception message is shown as HTML in a
     * new help browser.
     */
    public void displayTopic(String mapFile, String topicID) {
        MLHelpTopicUrlRetrieverFactory factory = new MLHelpTopicUrlRetrieverFactory(DocCenterDocConfig.getInstance());
        try {
            Url url = factory.buildMatlabMapFileRetriever(mapFile).getUrlForTopic(topicID);
            setCurrentUrl(url);
        } catch (HelpTopicException e) {
            setHtmlText(e.getMessage());
        }
    }

    /**
     * Task that only carries a URL; its cleanup does nothing, so every request that has no extra
     * state uses it.
     */
    private static class UrlOnlyTask implements MLHelpBrowserTask {

        private final Url iUrl;

        private UrlOnlyTask(Url url) {
            iUrl = url;
        }

        private UrlOnlyTask(String url) {
            this(Url.parseSilently(url));
        }

        public Url getUrlToDisplay() {
            return iUrl;
        }

        public void cleanup() {
        }
    }

}
