package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.html.Url;

/**
 * UrlDisplayDependencyProvider is an interface contract for retrieving the
 * dependencies needed to decide how a Url is displayed.
 * 
 */
public interface UrlDisplayDependencyProvider {
  /**
   * Localize the provided input {@link Url Url} and return the localized
   * equivalent
   * 
   * @param aUrl
   *          A Url to localize
   * @return The localized equivalent of the input Url
   */
  Url getLocalizedUrl(Url aUrl);

  /**
   * Return the maximum number of Help Browser instances.
   * 
   * @return Maximum number of Help Browser instances that may be displayed
   */
  int getBrowserTabMaximum();

  /**
   * Return the current number of open Help Browser instances.
   * 
   * @see #getBrowserTabMaximum()
   * 
   * @return Number of currently open Help Browser instances
   */
  int getNumberHelpBrowserTabs();

  /**
   * Return the active (or currently used) Help Browser instance.
   * 
   * @return Active Help Browser instance
   */
  MLHelpBrowser getActiveHelpBrowserTab();

  /**
   * Return a Help Browser instance that is showing the provided input URL.
   * 
   * @param aUrl
   *          A Url (as a String)
   * @return A Help Browser instance showing the input URL
   */
  MLHelpBrowser getHelpBrowserTabShowingUrl(String aUrl);

  /**
   * Indicate whether the Url is a doc page.
   * 
   * @param aUrl
   *          A Url
   * @return boolean representing whether the Url is a doc page
   */
  boolean isDocPage(Url aUrl);

  /**
   * Indicate whether the Url is a search results page.
   * 
   * @param aUrl
   *          A Url
   * @return boolean representing whether the Url is a search results page
   */
  boolean isSearchResultsPage(Url aUrl);

  /**
   * Convert the provided Url for the current DocConfig.
   * 
   * @param aUrl
   *          A Url to convert
   * @return Converted Url
   */
  Url getUrlForDocConfig(Url aUrl);
  
  /**
  *
  * Get Doc Location
  * 
  * @return Doc Location
  */
  DocLocation getDocLocation();
}
