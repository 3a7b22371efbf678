/*
 * Handles links for installed documentation by sorting each URL by type with RedirectTransformer.
 * Web and custom-protocol URLs go straight to the base class routing. File URLs are first resolved
 * with InstalledFileUrlResolver; a file that resolves to a web address leads to a dialog asking
 * whether to open it in the system browser. The two entry points differ only in the default
 * destination they pass.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mwswing.MJOptionPane;

import java.net.MalformedURLException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class InstalledLinkClickedHandler extends HelpBrowserLinkClickedHandler<FileUrl> {
    private final static ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mde.help.resources.RES_HelpBrowser");
    private final MLHelpBrowser fMLHelpBrowser;
    InstalledLinkClickedHandler(final MLHelpBrowser mlHelpBrowser, final DocCenterDocConfig<FileUrl> docConfig) {
        super(docConfig);
        fMLHelpBrowser = mlHelpBrowser;
    }

    protected boolean handleLinkClickRequest(BrowserRequest request) {
        // Browser requests use NO_REDIRECT as the default, and the returned value tells the
        // browser whether the request was taken over.
        return new RedirectTransformer(UrlDisplayBehavior.Destination.NO_REDIRECT).transformUrl(request.getUrl());
    }

    public void linkClicked(Url url) {
        // Clicked links default to the current help browser, and the result is not used.
        new RedirectTransformer(UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER).transformUrl(url);
    }

    private class RedirectTransformer extends UrlTransformer<Boolean> {
        private final UrlDisplayBehavior.Destination iDefaultDestination;
        private RedirectTransformer(final UrlDisplayBehavior.Destination defaultDestination) {
            iDefaultDestination = defaultDestination;
        }
        protected Boolean transformWebUrl(WebUrl oldUrl)
        {
            return handleLinkClicked(oldUrl, iDefaultDestination);
        }
        protected Boolean transformFileUrl(FileUrl oldUrl)
        {
            final DocConfig<FileUrl> docConfig = getDocConfig();
            final DocRoot systemBrowserUrlBuilder;
            try {
                // If the system-browser URL builder cannot be created, the file URL is routed
                // unresolved.
                systemBrowserUrlBuilder = DocCenterDocConfig.getSystemBrowserDocUrlBuilder();
            } catch(MalformedURLException ignored) {
                // Just pass the unresolved URL through
                return handleLinkClicked(oldUrl, iDefaultDestination);
            }
            final Url resolvedUrl = new InstalledFileUrlResolver(docConfig, systemBrowserUrlBuilder).resolveFileUrl(oldUrl);
            // A web result is reported as handled right away, before the user has answered the
            // dialog.
            if(resolvedUrl.getType() == Url.UrlType.WEB){
                promptUserAndDisplayUrl(resolvedUrl);
                return true;
            } else {
                final UrlDisplayBehavior.Destination destination = createResolvedUrlDestination(oldUrl, resolvedUrl);                
                return handleLinkClicked(resolvedUrl, destination);
            }
        }

        /**
         * A browser request whose file resolves to a different URL is sent to the current help
         * browser. Any other case keeps the default destination, including an unchanged URL on a
         * request, which keeps NO_REDIRECT.
         */
        private UrlDisplayBehavior.Destination createResolvedUrlDestination(Url oldUrl, final Url resolvedUrl) {
            UrlDisplayBehavior.Destination destination;
            // If the link was dereferenced (e.g., was a file that maps to a product link)
            //   follow it to the current location
            if(oldUrl.equals(resolvedUrl) || iDefaultDestination != UrlDisplayBehavior.Destination.NO_REDIRECT){
                destination = iDefaultDestination;
            } else {
                destination = UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER;
            }
            return destination;
        }

        protected Boolean transformCustomProtocolUrl(CustomProtocolUrl oldUrl)
        {
            return handleLinkClicked(oldUrl, iDefaultDestination);
        }
    }

    private void promptUserAndDisplayUrl(Url resolvedUrl) {
        Runnable promptRunnable = new PromptUserDisplayUrl(resolvedUrl);
        // The dialog itself is shown on the event dispatch thread; this new thread only queues it
        // there.
        new Thread(promptRunnable).start();
    }

    private class PromptUserDisplayUrl implements Runnable {
        private final Url iResolvedUrl;

        PromptUserDisplayUrl(Url resolvedUrl) {
            iResolvedUrl = resolvedUrl;
        }

        public void run() {
            final Runnable target = new Runnable(){
                public void run(){
                    final int result = MJOptionPane.showConfirmDialog(fMLHelpBrowser.getComponent(), RES.getString("doccenter.view-link-on-web.text"),
                                                                      RES.getString("doccenter.view-link-on-web.title"),
                                                                      JOptionPane.YES_NO_OPTION,
                                                                      JOptionPane.INFORMATION_MESSAGE);
                    // Yes opens the resolved URL in the system browser; No or closing the dialog
                    // returns focus to the help browser.
                    final boolean shouldViewLinkOnWeb = result == JOptionPane.YES_OPTION;
                    if (shouldViewLinkOnWeb) {
                        handleLinkClicked(iResolvedUrl, UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
                    }
                    else{
                        fMLHelpBrowser.requestFocusInBrowser(); //return focus to the help browser
                    }
                }
            };
            SwingUtilities.invokeLater(target);
        }
    }

    protected MLHelpBrowser getHelpBrowser() {
        return fMLHelpBrowser;
    }

    /**
     * Passed to the display-behavior factory, so routing treats every link as coming from
     * installed documentation.
     */
    protected DocLocation getDocLocation() {
        return DocLocation.INSTALLED;
    }
}
