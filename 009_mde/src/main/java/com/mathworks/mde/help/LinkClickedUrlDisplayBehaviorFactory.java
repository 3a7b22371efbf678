/*
 * Decides where a clicked link should be shown, returning a UrlDisplayBehavior that pairs the URL
 * with a destination. transformUrl first localizes the URL through the dependency provider and
 * records whether localization changed it, then passes the localized URL to the base transformer,
 * which the overrides below handle by URL kind. The localized flag and corrected URL are per-call
 * state kept in fields and read by those handlers.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

public class LinkClickedUrlDisplayBehaviorFactory extends UrlTransformer<UrlDisplayBehavior> {

    private final DocLocation fDocLocation;
    private final UrlDisplayBehavior.Destination fDefaultDestination;
    private final UrlDisplayDependencyProvider fDependencyProvider;

    private boolean fLocalized;
    private Url fCorrectedUrl;

    /**
     * Takes the doc location from the config and builds the default dependency provider from it.
     */
    LinkClickedUrlDisplayBehaviorFactory(final UrlDisplayBehavior.Destination defaultLinkClickedDestination,
                                         final DocConfig<? extends Url> docConfig) {
        this(docConfig.getDocLocation(), defaultLinkClickedDestination, new UrlDisplayDefaultDependencyProvider(docConfig));
    }

    LinkClickedUrlDisplayBehaviorFactory(final DocLocation docLocation,
                                         final UrlDisplayBehavior.Destination defaultLinkClickedDestination,
                                         final UrlDisplayDependencyProvider dependencyProvider) {
        fDocLocation = docLocation;
        fDefaultDestination = defaultLinkClickedDestination;
        fDependencyProvider = dependencyProvider;
    }

    @Override
    public UrlDisplayBehavior transformUrl(final Url requestedUrl) {
        final Url localizedUrl = localizeUrl(requestedUrl);
        // If localization maps a file URL to a different page, the flag is true and the file
        // handler sends that page to the current help browser.
        fLocalized = !localizedUrl.equals(requestedUrl);
        return super.transformUrl(localizedUrl);
    }

    private Url localizeUrl(Url url) {
        return fDependencyProvider.getLocalizedUrl(url);
    }

    @Override
    protected UrlDisplayBehavior transformWebUrl(WebUrl webUrl) {
        fCorrectedUrl = webUrl;
        // With installed documentation, web links always open in the system browser; otherwise
        // they go to the default destination.
        if (fDocLocation == DocLocation.INSTALLED) {
            return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
        } else {
            return new UrlDisplayBehavior(fCorrectedUrl, fDefaultDestination);
        }
    }

    @Override
    protected UrlDisplayBehavior transformFileUrl(FileUrl fileUrl) {
        fCorrectedUrl = fileUrl;
        // Checked in order: localized file URLs go to the current help browser, doc and
        // search-results pages go to the default destination, and any other file URL goes to the
        // system browser.
        if (fLocalized) {
            return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER);
        } else if (fDependencyProvider.isDocPage(fCorrectedUrl) || fDependencyProvider.isSearchResultsPage(fCorrectedUrl)) {
            return new UrlDisplayBehavior(fCorrectedUrl, fDefaultDestination);
        } else {
            return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
        }
    }

    @Override
    protected UrlDisplayBehavior transformCustomProtocolUrl(CustomProtocolUrl customProtocolUrl) {
        fCorrectedUrl = customProtocolUrl;
        // Custom-protocol links are never redirected, whatever the doc location.
        return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.NO_REDIRECT);
    }
}
