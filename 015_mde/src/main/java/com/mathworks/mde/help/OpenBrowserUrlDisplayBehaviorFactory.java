/*
 * Decides where a URL passed to an open-browser request is shown, and which existing help browser
 * tab, if any, should take it. Unlike the link-clicked factory, it does not localize the URL
 * first. Web URLs go to the system browser when documentation is installed. File URLs go there
 * when they are neither doc pages nor search-results pages. All other web and file URLs go through
 * getUrlDisplayData, which turns the default destination into a destination and target tab using
 * the provider's tab count, tab maximum, active tab and tab lookup. Custom-protocol URLs become
 * MATLAB commands or new help browser tabs.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;

public class OpenBrowserUrlDisplayBehaviorFactory extends UrlTransformer<UrlDisplayBehavior>
{
    private final DocLocation fDocLocation;
    private final UrlDisplayBehavior.Destination fDefaultDestination;
    private final UrlDisplayDependencyProvider fDependencyProvider;

    /**
     * These two fields hold only the last computed result. Every transform method overwrites them
     * before it reads them.
     */
    private Url fCorrectedUrl;
    private UrlDisplayData fUrlDisplayData;

    OpenBrowserUrlDisplayBehaviorFactory(DocLocation docLocation,
                                         UrlDisplayBehavior.Destination defaultDestination,
                                         DocConfig<? extends Url> docConfig)
    {
        this(docLocation, defaultDestination, new UrlDisplayDefaultDependencyProvider(docConfig));
    }

    OpenBrowserUrlDisplayBehaviorFactory(DocLocation docLocation,
                                         UrlDisplayBehavior.Destination defaultDestination,
                                         UrlDisplayDependencyProvider dependencyProvider)
    {
        fDocLocation = docLocation;
        fDefaultDestination = defaultDestination;
        fDependencyProvider = dependencyProvider;
    }

    @Override
    public UrlDisplayBehavior transformUrl(Url url)
    {
        // Passes the URL through unchanged, with no localization step.
        return super.transformUrl(url);
    }

    @Override
    protected UrlDisplayBehavior transformWebUrl(WebUrl url)
    {
        fCorrectedUrl = url;

        if (fDocLocation == DocLocation.INSTALLED){
            fUrlDisplayData = new UrlDisplayData(UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
        }
        else {
            // With doc elsewhere than installed, a web URL follows the same tab-selection rules as
            // a doc file.
            fUrlDisplayData = getUrlDisplayData(fCorrectedUrl.toString(), fDefaultDestination);
        }
        return new UrlDisplayBehavior(fCorrectedUrl, fUrlDisplayData.getDestination(),
                                      fUrlDisplayData.getHelpBrowser());
    }

    @Override
    protected UrlDisplayBehavior transformFileUrl(FileUrl url)
    {
        fCorrectedUrl = url;

        if (fDependencyProvider.isDocPage(fCorrectedUrl) || fDependencyProvider.isSearchResultsPage(fCorrectedUrl)) {
            fUrlDisplayData = getUrlDisplayData(fCorrectedUrl.toString(), fDefaultDestination);
        }
        else {
            fUrlDisplayData = new UrlDisplayData(UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
        }

        return new UrlDisplayBehavior(fCorrectedUrl, fUrlDisplayData.getDestination(),
                                      fUrlDisplayData.getHelpBrowser());
    }

    private UrlDisplayData getUrlDisplayData(final String urlString,
                                             final UrlDisplayBehavior.Destination destination)
    {
        // NEW_HELP_BROWSER respects the tab limit. CURRENT_HELP_BROWSER needs an active tab. Any
        // other default first looks for a tab already showing the URL.
        switch (destination){
            case NEW_HELP_BROWSER:
                return createNewBrowserData();
            case CURRENT_HELP_BROWSER:
                return createCurrentBrowserData();
            default:
                return createDefaultData(urlString);
        }
    }

    private UrlDisplayData createNewBrowserData()
    {
        // Reaching the limit reuses the active tab instead. Example: with a maximum of 10 and 10
        // tabs open, the result is CURRENT_HELP_BROWSER with the active tab.
        if (fDependencyProvider.getNumberHelpBrowserTabs() >= fDependencyProvider.getBrowserTabMaximum()) {
            return new UrlDisplayData(UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER,
                                      fDependencyProvider.getActiveHelpBrowserTab());
        }

        return new UrlDisplayData(UrlDisplayBehavior.Destination.NEW_HELP_BROWSER, null);
    }

    private UrlDisplayData createCurrentBrowserData()
    {
        final MLHelpBrowser helpBrowser = fDependencyProvider.getActiveHelpBrowserTab();

        // With no active tab there is nothing current to reuse, so a new browser is requested.
        if (helpBrowser == null) {
            return new UrlDisplayData(UrlDisplayBehavior.Destination.NEW_HELP_BROWSER, null);
        }

        return new UrlDisplayData(UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER, helpBrowser);
    }

    private UrlDisplayData createDefaultData(String urlString)
    {
        // Converts the URL to the doc configuration's form before the lookup, so the comparison
        // uses the same form as the tabs' locations.
        urlString = getUrlForDocConfig(urlString);

        final MLHelpBrowser helpBrowserTabShowingUrl = fDependencyProvider.getHelpBrowserTabShowingUrl(urlString);

        if (helpBrowserTabShowingUrl != null) {
            // A tab already showing this URL just gets focus, so no duplicate is opened.
            return new UrlDisplayData(UrlDisplayBehavior.Destination.REQUEST_FOCUS_IN_HELP_BROWSER,
                                      helpBrowserTabShowingUrl);
        }
        else {
            // With no matching tab, the tab limit still applies, so this can end in the active tab
            // as well.
            return createNewBrowserData();
        }
    }

    private String getUrlForDocConfig(String urlString)
    {
        try {
            return fDependencyProvider.getUrlForDocConfig(Url.parse(urlString)).toUrlBuilder().toString();
        }
        catch (MalformedURLException ex) { /* Not parseable; return the original string */ }

        return urlString;
    }

    @Override
    protected UrlDisplayBehavior transformCustomProtocolUrl(CustomProtocolUrl url)
    {
        fCorrectedUrl = url;

        // Only the exact lowercase protocol "matlab" becomes a MATLAB command. Every other custom
        // protocol opens in a new help browser.
        UrlDisplayBehavior.Destination destination = isMatlabColonLink(fCorrectedUrl) ?
                UrlDisplayBehavior.Destination.MATLAB_COMMAND :
                UrlDisplayBehavior.Destination.NEW_HELP_BROWSER;

        return new UrlDisplayBehavior(fCorrectedUrl, destination);
    }

    private boolean isMatlabColonLink(Url url)
    {
        // The type is checked before the cast, so the cast cannot fail for other URL kinds.
        if (url.getType() == Url.UrlType.CUSTOM_PROTOCOL && ((CustomProtocolUrl) url).getProtocol().equals("matlab")) {
            return true;
        }
        return false;
    }

    /**
     * Pairs a destination with the help browser tab it targets. The tab is null when the
     * destination does not name one, such as a new browser or the system browser.
     */
    private static class UrlDisplayData
    {
        private final UrlDisplayBehavior.Destination iDestination;
        private final MLHelpBrowser iHelpBrowser;

        private UrlDisplayData(UrlDisplayBehavior.Destination dest)
        {
            this(dest, null);
        }

        private UrlDisplayData(UrlDisplayBehavior.Destination dest,
                               MLHelpBrowser helpBrowser)
        {
            iDestination = dest;
            iHelpBrowser = helpBrowser;
        }

        private UrlDisplayBehavior.Destination getDestination()
        {
            return iDestination;
        }

        private MLHelpBrowser getHelpBrowser()
        {
            return iHelpBrowser;
        }
    }
}
