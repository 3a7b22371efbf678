package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

/**
 * <b>WebLinkClickedHandler is responsible for handling requests to open a web
 * URL/link</b> in the associated Help Browser.
 */
class WebLinkClickedHandler extends HelpBrowserLinkClickedHandler<WebUrl> {

  /**
   * The browser this handler belongs to, returned unchanged by getHelpBrowser.
   */
  private final MLHelpBrowser fMLHelpBrowser;

  /**
   * Constructor
   * 
   * @param aMLHelpBrowser
   *          The MLHelpBrowser that is associated with this instance
   * @param aDocConfig
   *          The current DocConfig context
   */
  WebLinkClickedHandler(MLHelpBrowser aMLHelpBrowser, DocConfig<WebUrl> aDocConfig) {
    super(aDocConfig);
    fMLHelpBrowser = aMLHelpBrowser;
  }

  /**
   * handleLinkClickRequest handles a browser request for a Web URL without
   * redirecting it.
   * 
   * @param aBrowserRequest
   *          The associated Web URL to display
   * @return result of handling the link
   */
  protected boolean handleLinkClickRequest(BrowserRequest aBrowserRequest) {
    // Requests coming through the browser are displayed without any redirect decision.
    return handleLinkClicked(aBrowserRequest.getUrl(), UrlDisplayBehavior.Destination.NO_REDIRECT);
  }

  /**
   * linkClicked is called when a user "clicks" a link on the web page; handle it
   * in the current Help Browser
   * 
   * @param aUrl
   *          The associated Web URL clicked on
   */
  public void linkClicked(Url aUrl) {
    // User clicks differ from browser requests: they are sent to the current Help Browser.
    handleLinkClicked(aUrl, UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER);
  }

  /*
   * getHelpBrowser return the MLHelpBrowser associated with this instance
   * 
   * @see MLHelpBrowser
   */
  @Override
  protected MLHelpBrowser getHelpBrowser() {
    // Same instance as passed to the constructor; nothing here checks it for null.
    return fMLHelpBrowser;
  }

}
