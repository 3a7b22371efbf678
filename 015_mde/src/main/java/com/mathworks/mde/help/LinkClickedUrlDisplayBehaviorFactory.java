/*
 * Chooses where a clicked link's URL is shown. transformUrl first asks the dependency provider for
 * a localized form of the URL and records in fLocalized whether that changed it. It then passes
 * the localized URL to the base transformer, and one of the three type-specific overrides below
 * builds the result. The file-URL rule reads fLocalized, so it depends on transformUrl having run
 * first for the same URL.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

public class LinkClickedUrlDisplayBehaviorFactory extends UrlTransformer<UrlDisplayBehavior>
{
    private final DocLocation fDocLocation;
    private final UrlDisplayBehavior.Destination fDefaultDestination;
    private final UrlDisplayDependencyProvider fDependencyProvider;

    /**
     * Set on every transformUrl call and read only by transformFileUrl, so it always describes the
     * URL most recently passed to transformUrl.
     */
    private boolean fLocalized;
    private Url fCorrectedUrl;

    LinkClickedUrlDisplayBehaviorFactory(DocLocation docLocation,
                                         UrlDisplayBehavior.Destination defaultDestination,
                                         DocConfig<? extends Url> docConfig)
    {
        this(docLocation, defaultDestination, new UrlDisplayDefaultDependencyProvider(docConfig));
    }

    LinkClickedUrlDisplayBehaviorFactory(DocLocation docLocation,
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
        final Url localized = localizeUrl(url);

        // Relies on Url.equals, so a provider that returns an equal URL counts as not localized.
        fLocalized = !localized.equals(url);

        return super.transformUrl(localized);
    }

    private Url localizeUrl(Url url)
    {
        return fDependencyProvider.getLocalizedUrl(url);
    }

    @Override
    protected UrlDisplayBehavior transformWebUrl(WebUrl url)
    {
        fCorrectedUrl = url;

        // With installed documentation, web links always leave the help browser. For any other
        // location they use the configured default destination.
        if (fDocLocation == DocLocation.INSTALLED){
            return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
        }

        return new UrlDisplayBehavior(fCorrectedUrl, fDefaultDestination);
    }

    @Override
    protected UrlDisplayBehavior transformFileUrl(FileUrl url)
    {
        fCorrectedUrl = url;

        // A localized file URL stays in the current help browser even when isDocPage would reject
        // it, because this branch is checked before the isDocPage test. Example: a link that the
        // provider rewrote to a localized copy opens in CURRENT_HELP_BROWSER.
        if (fLocalized || fDependencyProvider.isSearchResultsPage(fCorrectedUrl)){
            return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER);
        }
        else if (!fDependencyProvider.isDocPage(url)){
            return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
        }
        else {
            return new UrlDisplayBehavior(fCorrectedUrl, fDefaultDestination);
        }
    }

    @Override
    protected UrlDisplayBehavior transformCustomProtocolUrl(CustomProtocolUrl url)
    {
        fCorrectedUrl = url;

        // Custom-protocol links ignore both the doc location and the default destination.
        return new UrlDisplayBehavior(fCorrectedUrl, UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER);
    }
}
