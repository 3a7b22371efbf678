/*
 * Base for help-browser link handlers. A URL is turned into a UrlDisplayBehavior by
 * LinkClickedUrlDisplayBehaviorFactory, using the subclass's doc location and the caller's default
 * destination. It is then either opened in the system browser through a MATLAB web command, or
 * loaded into the subclass's help browser on the event dispatch thread.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPanelLinkClickedHandler;

import javax.swing.SwingUtilities;

public abstract class HelpBrowserLinkClickedHandler<T extends Url> extends HelpPanelLinkClickedHandler {
    private final DocConfig<T> fDocConfig;
    protected HelpBrowserLinkClickedHandler(DocConfig<T> docConfig) {
        fDocConfig = docConfig;
    }
    /**
     * Returns true when the link was routed. Any destination not listed here returns false, so the
     * caller keeps its own handling.
     */
    protected boolean handleLinkClicked(Url url, UrlDisplayBehavior.Destination defaultDestination) {
        final LinkClickedUrlDisplayBehaviorFactory factory = new LinkClickedUrlDisplayBehaviorFactory(getDocLocation(), defaultDestination, fDocConfig);
        final UrlTransformer<UrlDisplayBehavior> factoryTransformer = factory;
        final UrlDisplayBehavior behavior = factoryTransformer.transformUrl(url);
        switch(behavior.getDestination()) {
            case SYSTEM_BROWSER:
                openInSystemBrowser(behavior.getUrl());
                return true;
            case CURRENT_HELP_BROWSER:
            case NEW_HELP_BROWSER:
            case REQUEST_FOCUS_IN_HELP_BROWSER:
                openInHelpBrowser(behavior.getUrl());
                return true;
            default:
                return false;
        }
    }

    private void openInSystemBrowser(final Url url) {
        // Single quotes are doubled so the URL stays inside the MATLAB string literal
        final String command = "web('" + url.toString().replace("'", "''") + "','-browser')";
        // The web command is queued until MATLAB is ready to run it.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                doMatlabEval(command);
            }
        });
    }

    /**
     * Synchronized on this handler, so two evaluations from it never run at once.
     */
    private synchronized void doMatlabEval(String command) {
        new Matlab().evalConsoleOutput(command);
    }
    
    private void openInHelpBrowser(final Url url) {
        // Runs on the event dispatch thread because it changes the help browser's Swing state.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getHelpBrowser().setCurrentLocation(url);
            }
        });
    }

    protected DocConfig<T> getDocConfig() {
        return fDocConfig;
    }

    protected abstract MLHelpBrowser getHelpBrowser();
    protected abstract DocLocation getDocLocation();
}
