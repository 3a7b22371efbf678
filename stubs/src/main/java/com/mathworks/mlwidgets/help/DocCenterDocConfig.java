// Stand-in for the maker's help widgets: the doc center's documentation configuration. The installed
// documentation is the doc center root folder (HelpPrefs); the web documentation is the same folder as the
// connector serves it on 127.0.0.1. getInstance follows the location preference; when the web is asked for
// and cannot be reached, the installed documentation is used and the handler is told why.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.matlabserver.connector.api.Connector;

import java.io.File;
import java.net.MalformedURLException;

public class DocCenterDocConfig<T extends Url> extends DocConfig<T> {
    public interface DocConfigExceptionHandler {
        void setDocCenterInitializationError(DocCenterInitializationError error);
    }

    private final DocLocation fLocation;
    private final DocRoot fDocRoot;

    private DocCenterDocConfig(DocLocation location, Url base) {
        fLocation = location;
        fDocRoot = new DocRoot(base);
    }

    public static DocCenterDocConfig getInstance() {
        return getInstance(error -> { });
    }

    public static DocCenterDocConfig getInstance(DocConfigExceptionHandler handler) {
        if (DocCenterLocalizationPrefs.getDocCenterLocation() == DocLocation.WEB) {
            try {
                DocCenterDocConfig<WebUrl> web = getWebConfig();
                if (!WebConnectivityStatus.isOffline(web.getDocRoot().buildGlobalLandingPageUrl().toString())) {
                    return web;
                }
            } catch (MalformedURLException e) {
                // The web documentation cannot be named: the installed one is used.
            }
            handler.setDocCenterInitializationError(DocCenterInitializationError.OFFLINE_FOR_WEB_DOC_LOCATION);
        }
        return getLocalConfig();
    }

    public static DocCenterDocConfig<FileUrl> getLocalConfig() {
        return new DocCenterDocConfig<FileUrl>(DocLocation.INSTALLED, new FileUrl(new File(HelpPrefs.getDocCenterRoot()).getAbsolutePath() + File.separator));
    }

    private static DocCenterDocConfig<WebUrl> getWebConfig() throws MalformedURLException {
        return new DocCenterDocConfig<WebUrl>(DocLocation.WEB, new WebUrl(Connector.getUrl("help/")));
    }

    /** The doc root for pages opened in the system's browser: the installed one. */
    public static DocRoot getSystemBrowserDocUrlBuilder() throws MalformedURLException {
        return getLocalConfig().getDocRoot();
    }

    @Override
    public DocRoot getDocRoot() {
        return fDocRoot;
    }

    @Override
    public DocumentationSet getDocumentationSet() {
        return new DocumentationSet(new File(HelpPrefs.getDocCenterRoot()));
    }

    @Override
    public DocLocation getDocLocation() {
        return fLocation;
    }

    @Override
    public DocCenterDocConfig<FileUrl> toLocalConfig() {
        return getLocalConfig();
    }

    @Override
    public DocCenterDocConfig<WebUrl> toWebConfig() throws MalformedURLException {
        return getWebConfig();
    }

    /** The products the product filter selects: all, or the selected ones while the filter is on. */
    public MLProductFilter getProductFilter() {
        return new MLProductFilter(getDocumentationSet());
    }
}
