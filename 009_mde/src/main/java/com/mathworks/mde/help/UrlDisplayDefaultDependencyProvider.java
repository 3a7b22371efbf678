package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocConfigUrlBuilder;
import com.mathworks.mlwidgets.html.HTMLPrefs;

/**
 * UrlDisplayDefaultDependencyProvider implements default behavior for
 * {@link UrlDisplayDependencyProvider UrlDisplayDependencyProvider}
 * methods by delegating to helper methods and classes.
 */
class UrlDisplayDefaultDependencyProvider implements UrlDisplayDependencyProvider {

  /**
   * Only the wildcard type is kept. Every Url produced through this provider comes from this
   * config's Url type.
   */
  private final DocConfig<? extends Url> fDocConfig;
  private final DocConfigUrlBuilder fDocConfigUrlBuilder;

  /**
   * Constructor
   * 
   * @param aDocConfig
   *          The associated DocConfig for this Provider
   */
  UrlDisplayDefaultDependencyProvider(DocConfig<? extends Url> aDocConfig) {
    fDocConfig = aDocConfig;
    // The raw cast drops the wildcard type argument so the config can be handed to
    // DocConfigUrlBuilder. The conversion is unchecked.
    fDocConfigUrlBuilder = new DocConfigUrlBuilder((DocConfig) fDocConfig);
  }

  /**
   * Implementation of getLocalizedUrl
   * 
   * @see HelpUtils#getLocalizedUrl(Url)
   */
  @Override
  public Url getLocalizedUrl(Url aUrl) {
    return HelpUtils.getLocalizedUrl(aUrl);
  }

  /**
   * Implementation of getBrowserTabMaximum
   * 
   * @see HTMLPrefs#getBrowserTabMaximum()
   */
  @Override
  public int getBrowserTabMaximum() {
    // This and the tab lookups below read global browser state and do not depend on fDocConfig.
    return HTMLPrefs.getBrowserTabMaximum();
  }

  /**
   * Implementation of getNumberHelpBrowserTabs
   * 
   * @see MLHelpBrowserActiveTab#getNumberHelpBrowserTabs()
   */
  @Override
  public int getNumberHelpBrowserTabs() {
    return MLHelpBrowserActiveTab.getNumberHelpBrowserTabs();
  }

  /**
   * Implementation of getActiveHelpBrowserTab
   * 
   * @see MLHelpBrowserActiveTab#getActiveHelpBrowserTab()
   */
  @Override
  public MLHelpBrowser getActiveHelpBrowserTab() {
    return MLHelpBrowserActiveTab.getActiveHelpBrowserTab();
  }

  /**
   * Implementation of getHelpBrowserTabShowingUrl
   * 
   * @see MLHelpBrowserActiveTab#getHelpBrowserTabShowingUrl(String)
   */
  @Override
  public MLHelpBrowser getHelpBrowserTabShowingUrl(String aUrl) {
    return MLHelpBrowserActiveTab.getHelpBrowserTabShowingUrl(aUrl);
  }

  /**
   * Implementation of isDocPage
   * 
   * @see DocConfig#getDocUrlParser()
   */
  @Override
  public boolean isDocPage(Url aUrl) {
    // A Url counts as a doc page only when this config's parser resolves it to a non-null result.
    return fDocConfig.getDocUrlParser().resolve(aUrl) != null;
  }

  /**
   * Implementation of isSearchResultsPage
   * 
   * @see DocCenterDocConfig#getDocRoot()
   */
  @Override
  public boolean isSearchResultsPage(Url aUrl) {
    // Uses the DocCenterDocConfig singleton rather than fDocConfig, so the answer is the same for
    // every provider.
    return (DocCenterDocConfig.getInstance().getDocRoot().isSearchPageUrl(aUrl));
  }

  /**
   * Implementation of getUrlForDocConfig
   * 
   * @see DocConfigUrlBuilder#getUrlForDocConfig(Url)
   */
  @Override
  public Url getUrlForDocConfig(Url aUrl) {
    return fDocConfigUrlBuilder.getUrlForDocConfig(aUrl);
  }

  /**
   * Implementation of getDocLocation
   * 
   * @see DocConfig#getDocLocation()
   */
  @Override
  public DocLocation getDocLocation() {
    // Delegates to the config passed at construction.
    return fDocConfig.getDocLocation();
  }
}
