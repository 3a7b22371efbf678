package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for working with addresses used by the Help system Browser.
 */
public class AddressLocator {

    /**
     * File names of pages that are not valid locations. These pages are only for reporting
     * if there is an error or if there's nothing to load.
     */
    private static final Set<String> INVALID_LOCATIONS = new HashSet<String>();
    static {
        // Only the last path segment of a resolved page is compared with these names, so a page
        // with one of these file names is rejected in any folder.
        INVALID_LOCATIONS.add("begin_here.html");
        INVALID_LOCATIONS.add("nofunc.html");
        INVALID_LOCATIONS.add("3pdoc.html");
    }

    private final HelpLocatorInfoProvider fHelpInfoProvider;
    private DocPage fCurrentDocPage = null;

    /**
     * Creates AddressLocator object for locating the current doc page, and the web and installed Doc Center equivalents.
     */
    public AddressLocator() {
        this(new DocCenterInfoProvider());
    }

    /**
     * Create AddressLocator object with provided HelpLocatorInfoProvider.
     * @param helpInfoProvider provider of the help location info
     */
    public AddressLocator(HelpLocatorInfoProvider helpInfoProvider) {
        fHelpInfoProvider = helpInfoProvider;
        // The current location is resolved as soon as the object is built. If it cannot be parsed,
        // the page stays null until setAddresses(Url) is called.
        setAddresses(fHelpInfoProvider.getCurrentLocation());
    }

    private void setAddresses(String currentLocation) {
        try {
            setAddresses(Url.parse(currentLocation));
        } catch (MalformedURLException e) {
            // Invalid URLs leave the current page unchanged.
        }
    }

    void setAddresses(Url url) {
        // This replaces the page even when the resolver knows no page for the URL, so a later
        // lookup can reset a previously found page to null.
        fCurrentDocPage = getDocPageForLocation(url);
    }

    private DocPage getDocPageForLocation(String currentLocation) {
        try {
            return getDocPageForLocation(Url.parse(currentLocation));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private DocPage getDocPageForLocation(Url url) {
        // The current doc config is fetched again on every call, so resolution follows whatever
        // config the provider reports at that moment.
        return fHelpInfoProvider.getCurrentDocConfig().getDocUrlParser().resolve(url);
    }

    /**
     * Get the DocPage object that was set by the last call to {@link #setAddresses(String)}.
     * If no page was set or the page was unknown for the location, result will be null.
     * @return the last DocPage object set
     */
    public DocPage getDocPage() {
        return fCurrentDocPage;
    }

    /**
     * If the last page set has a web doc config available, will return the URL to the
     * equivalent page in the web configuration.
     * @return the web equivalent of the last page set, or null.
     */
    public WebUrl getWebAddress() {
        return getPageAddress(fHelpInfoProvider.getWebDocConfig());
    }

    /**
     * If the last page set has a local doc config available, will return the URL to the
     * equivalent page in the local configuration.
     * @return the installed equivalent of the last page set, or null.
     */
    public FileUrl getInstalledAddress() {
        return getPageAddress(fHelpInfoProvider.getLocalDocConfig());
    }

    private <T extends Url> T getPageAddress(final DocConfig<T> docConfig) {
        if (fCurrentDocPage != null && docConfig != null) {
            // This cast is unchecked. It relies on the doc root of a DocConfig<T> building URLs of
            // type T.
            return (T) docConfig.getDocRoot().buildDocPageUrl(fCurrentDocPage);
        }
        return null;
    }

    /**
     * If a page is set, will return a fully qualified 'web' (or 'doc', in the case of the
     * global landing page) MATLAB command to the installed equivalent of that page.
     * @return installed equivalent command of the last page set, or an empty string.
     */
    public String getInstalledWebCommand() {
        if (fCurrentDocPage == null) {
            return "";
        }
        if (isLandingPage(fHelpInfoProvider.getCurrentDocConfig(), fCurrentDocPage)) {
            return "doc";
        } else {
            RelativeUrl relativePageUrl = fCurrentDocPage.getRelativeUrlFromDocRoot();
            if (relativePageUrl != null) {
                // For a page at matlab/ref/plot.html this yields web(fullfile(docroot,
                // 'matlab/ref/plot.html')).
                return "web(fullfile(docroot, '" + relativePageUrl.toString() + "'))";
            }
        }
        return "";
    }

    private static <T extends Url> boolean isLandingPage(DocConfig<T> docConfig, DocPage docPage) {
        // A page counts as the landing page when its URL and the global landing URL differ in no
        // BASE part.
        return !docConfig.getDocRoot().buildGlobalLandingPageUrl()
                .diffTo(docConfig.getDocRoot().buildDocPageUrl(docPage)).contains(Url.UrlPart.BASE);
    }

    /**
     * Test if the given location resolves to an allowed doc page.
     * @param loc DocPage url
     * @return true if location allowed, false if not
     */
    public boolean isValidLocation(String loc) {
        DocPage docPage = getDocPageForLocation(loc);
        if (docPage == null) {
            return false;
        }

        // String.split drops trailing empty strings, so the length is zero only when the path
        // holds nothing but slashes. An empty path still gives one empty segment.
        final String[] splitUrl = docPage.getRelativeUrl().getRelativePath().split("/");
        if (splitUrl.length == 0) {
            return true;
        }
        // For matlab/nofunc.html the end segment is nofunc.html, which is rejected.
        final String endUrl = splitUrl[splitUrl.length - 1];
        return !INVALID_LOCATIONS.contains(endUrl);
    }

    /**
     * Implementation of HelpLocatorInfoProvider that works with Doc Center displayed in the HelpBrowser.
     */
    private static class DocCenterInfoProvider implements HelpLocatorInfoProvider {
        private final HelpBrowserHandler fDocCenterHandler = new DocCenterBrowserHandler();
        /**
         * This is captured once when the provider is built. The local and web configs come from
         * this instance, while getCurrentDocConfig asks for the instance on every call.
         */
        private DocConfig<? extends Url> iDocConfig = DocCenterDocConfig.getInstance();

        @Override
        public String getCurrentLocation() {
            return fDocCenterHandler.getCurrentLocation();
        }

        @Override
        public DocConfig<? extends Url> getCurrentDocConfig() {
            return DocCenterDocConfig.getInstance();
        }

        @Override
        public DocConfig<FileUrl> getLocalDocConfig() {
            return iDocConfig.toLocalConfig();
        }

        @Override
        public DocConfig<WebUrl> getWebDocConfig() {
            try {
                return iDocConfig.toWebConfig();
            } catch (MalformedURLException e) {
                // A web config that cannot be built makes getWebAddress return null.
                return null;
            }
        }
    }

    /**
     * Interface for implementations that know where the current location of a given doc page is.
     */
    public interface HelpLocatorInfoProvider {
        /**
         * Return the current location of the doc set to be used.
         * @return current location as string
         */
        public String getCurrentLocation();

        /**
         * Return the current doc config to be used.
         * @return current DocConfig object
         */
        public DocConfig<? extends Url> getCurrentDocConfig();

        /**
         * Return the local doc config to be used.
         * @return current DocConfig object
         */
        public DocConfig<FileUrl> getLocalDocConfig();

        /**
         * Return the web doc config to be used.
         * @return current DocConfig object
         */
        public DocConfig<WebUrl> getWebDocConfig();
    }
}
