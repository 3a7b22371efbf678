package com.mathworks.mde.help;

import com.mathworks.html.Url;

/**
 * UrlDisplayBehavior associates a {@link Url Url} with a {@link Destination Destination}
 * and an optional Help Browser. Browsers may use this object to determine how to
 * display the Url.
 */
public class UrlDisplayBehavior {

  /**
   * UrlDisplayBehavior.Destination is intended to encapsulate the possibilities
   * of how to display a {@link Url Url} within a system.
   * 
   */
  public enum Destination {
    /**
     * The Url's contents will be delegated to the system web browser.
     */
    SYSTEM_BROWSER,
    /**
     * The Url's contents will be displayed at the currently used Help Browser
     * instance.
     */
    CURRENT_HELP_BROWSER,
    /**
     * The Url's contents will be displayed at a new Help Browser instance.
     */
    NEW_HELP_BROWSER,
    /**
     * REQUEST_FOCUS_IN_HELP_BROWSER: The Url was requested to be opened at a new
     * Help Browser instance. If a Help Browser is already presenting the same
     * {@link Url Url}, that instance should be focused instead; otherwise the Url
     * is displayed in a new Help Browser instance.
     */
    REQUEST_FOCUS_IN_HELP_BROWSER,
    /**
     * The Url's contents will be displayed; no redirect is necessary.
     */
    NO_REDIRECT,
    /**
     * The Url's destination could not be determined.
     */
    UNKNOWN,
    /**
     * The Url's contents shall not be handled at all; cancel the operation.
     */
    CANCEL,
    /**
     * The Url's contents are to be replaced by a MATLAB command and executed.
     */    
    MATLAB_COMMAND
  }

  /**
   * All state is final and set once in the constructor, so an instance never changes after
   * creation.
   */
  private final Url fUrl;
  private final Destination fDestination;
  /**
   * Null whenever the two-argument constructor was used. Callers of getHelpBrowser must handle
   * null.
   */
  private final MLHelpBrowser fHelpBrowser;

  /**
   * Constructor - requires at least a {@link Url Url} with an associated
   * {@link Destination Destination}
   * 
   * @param aUrl
   *          Required Url
   * @param aDestination
   *          Required Destination for the Url
   */
  UrlDisplayBehavior(Url aUrl, Destination aDestination) {
    // Same as the three-argument form with no Help Browser.
    this(aUrl, aDestination, null);
  }

  /**
   * Constructor - requires at least a {@link Url Url} with an associated
   * {@link Destination Destination}
   * 
   * @param aUrl
   *          Required Url
   * @param aDestination
   *          Required Destination for the Url
   * @param aHelpBrowser
   *          Optional {@link MLHelpBrowser MLHelpBrowser}
   */
  UrlDisplayBehavior(Url aUrl, Destination aDestination, MLHelpBrowser aHelpBrowser) {
    // Arguments are stored exactly as given; no null check is made here.
    fUrl = aUrl;
    fDestination = aDestination;
    fHelpBrowser = aHelpBrowser;
  }

  /**
   * Retrieves the Url this UrlDisplayBehavior is associated with
   * 
   * @return associated Url
   */
  Url getUrl() {
    return fUrl;
  }

  /**
   * Retrieves the associated Destination specified at object creation time.
   * 
   * @return associated Destination
   * @see Destination
   */
  Destination getDestination() {
    return fDestination;
  }

  /**
   * Optionally retrieves a pre-defined MLHelpBrowser.
   * 
   * @return the MLHelpBrowser (possibly null) specified at object creation time
   */
  MLHelpBrowser getHelpBrowser() {
    return fHelpBrowser;
  }
}
