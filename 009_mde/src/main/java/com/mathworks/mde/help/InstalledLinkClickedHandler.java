/*
 * Handles link clicks for locally installed documentation. Both entry points wrap the URL in a
 * RedirectTransformer, which dispatches on the URL's type (web, file or custom protocol). The two
 * entry points differ only in the default destination they pass to the transformer. File URLs are
 * resolved against the installed doc configuration and the system-browser doc root. When a file
 * URL resolves to a web page, the user is asked on the event thread before it opens in the system
 * browser.
 */
package com.mathworks.mde.help;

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
    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mde.help.resources.RES_HelpBrowser"); //$NON-NLS-1$

    private final MLHelpBrowser fMLHelpBrowser;

    InstalledLinkClickedHandler(MLHelpBrowser mbr, DocCenterDocConfig<FileUrl> docCenterDocConfig) {
        super(docCenterDocConfig);
        fMLHelpBrowser = mbr;
    }

    /**
     * Intercepted browser requests default to NO_REDIRECT. The result is true for a file URL that
     * resolves to the web; otherwise it is whatever handleLinkClicked returns.
     */
    protected boolean handleLinkClickRequest(BrowserRequest request) {
        UrlTransformer<Boolean> redirectWasTransformed = new RedirectTransformer(
                UrlDisplayBehavior.Destination.NO_REDIRECT);
        return redirectWasTransformed.transformUrl(request.getUrl());
    }

    /**
     * Explicit clicks default to showing the target in the current help browser, and the boolean
     * result is discarded.
     */
    public void linkClicked(Url url) {
        UrlTransformer<Boolean> redirectWasTransformed = new RedirectTransformer(
                UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER);
        redirectWasTransformed.transformUrl(url);
    }

    @Override
    protected MLHelpBrowser getHelpBrowser() {
        return fMLHelpBrowser;
    }
    
    private class RedirectTransformer extends UrlTransformer<Boolean> {
        /**
         * Used for web and custom-protocol URLs, and for file URLs when no redirect applies.
         */
        private final UrlDisplayBehavior.Destination iDefaultDestination;

        private RedirectTransformer(UrlDisplayBehavior.Destination defaultDestinationIfNotRedirected) {
            iDefaultDestination = defaultDestinationIfNotRedirected;
        }

        @Override
        protected Boolean transformWebUrl(WebUrl webUrl) {
            return handleLinkClicked(webUrl, iDefaultDestination);
        }

        @Override
        protected Boolean transformFileUrl(FileUrl fileUrl) {
            DocRoot systemDocRoot;
            try {
                systemDocRoot = DocCenterDocConfig.getSystemBrowserDocUrlBuilder();
            } catch (MalformedURLException e) {
                return handleLinkClicked(fileUrl, iDefaultDestination);
            }
            InstalledFileUrlResolver resolver = new InstalledFileUrlResolver(getDocConfig(), systemDocRoot);
            Url resolvedUrl = resolver.resolveFileUrl(fileUrl);

            if (resolvedUrl.getType() == Url.UrlType.WEB) {
                // The link resolved to a web page; ask the user before opening it
                promptUserAndDisplayUrl(resolvedUrl);
                // Returns true immediately, before the user has answered the prompt, which is
                // shown later on the event thread.
                return true;
            } else {
                UrlDisplayBehavior.Destination destinationForResolvedUrl = createResolvedUrlDestination(fileUrl, resolvedUrl);
                return handleLinkClicked(resolvedUrl, destinationForResolvedUrl);
            }
        }

        /**
         * For example, with the default NO_REDIRECT, a file URL resolved to a different file gives
         * CURRENT_HELP_BROWSER, while an unchanged URL keeps NO_REDIRECT. A CURRENT_HELP_BROWSER
         * default is always returned unchanged.
         */
        private UrlDisplayBehavior.Destination createResolvedUrlDestination(Url inputUrl, Url resolvedUrl) {
            if (!inputUrl.equals(resolvedUrl) && iDefaultDestination == UrlDisplayBehavior.Destination.NO_REDIRECT) {
                // If the URL was redirected to a new location go there when the user clicked the URL
                return UrlDisplayBehavior.Destination.CURRENT_HELP_BROWSER;
            } else {
                return iDefaultDestination;
            }
        }

        @Override
        protected Boolean transformCustomProtocolUrl(CustomProtocolUrl customUrl) {
            return handleLinkClicked(customUrl, iDefaultDestination);
        }
    }

    private class PromptUserDisplayUrl implements Runnable {
        private final Url iResolvedUrl;

        PromptUserDisplayUrl(Url resolvedUrl) {
            super();
            iResolvedUrl = resolvedUrl;
        }

        public void run() {
            int response = MJOptionPane.showConfirmDialog(fMLHelpBrowser.getComponent(),
                    RES.getString("doccenter.view-link-on-web.text"), //$NON-NLS-1$
                    RES.getString("doccenter.view-link-on-web.title"), //$NON-NLS-1$
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            // Only an explicit Yes opens the system browser. No, or closing the dialog, returns
            // focus to the help browser instead.
            if (response == JOptionPane.YES_OPTION) {
                handleLinkClicked(iResolvedUrl, UrlDisplayBehavior.Destination.SYSTEM_BROWSER);
            } else {
                fMLHelpBrowser.requestFocusInBrowser();
            }
        }
    }

    /**
     * The new thread only posts the dialog task with invokeLater, so the dialog appears in a later
     * event and this call returns at once.
     */
    private void promptUserAndDisplayUrl(Url resolvedUrl) {
        Runnable runnable = new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new PromptUserDisplayUrl(resolvedUrl));
            }
        };
        new Thread(runnable).start();
    }
}
