/*
 * Handles a clicked link by asking LinkClickedUrlDisplayBehaviorFactory where the URL should go,
 * given the default destination and the doc config. The link then opens either in the system web
 * browser through a MATLAB web command or in the help browser supplied by the subclass.
 * System-browser opens wait until MATLAB is ready, while help-browser loads are posted to the
 * event dispatch thread.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPanelLinkClickedHandler;

import javax.swing.SwingUtilities;

public abstract class HelpBrowserLinkClickedHandler<T extends Url> extends HelpPanelLinkClickedHandler
{
    private final DocConfig<T> fDocConfig;
    
    protected HelpBrowserLinkClickedHandler(DocConfig<T> docConfig) {
        fDocConfig = docConfig;
    }
    
    protected boolean handleLinkClicked(Url url, UrlDisplayBehavior.Destination defaultBehaviour)
    {
        UrlDisplayBehavior displayBehaviour = new LinkClickedUrlDisplayBehaviorFactory(defaultBehaviour, fDocConfig).transformUrl(url);

        // Only these four destinations are dispatched and return true. Any other destination
        // returns false and leaves the link to the caller.
        switch (displayBehaviour.getDestination())
        {
            case SYSTEM_BROWSER:
                openInSystemBrowser(displayBehaviour.getUrl());
                return true;

            case CURRENT_HELP_BROWSER:
            case NEW_HELP_BROWSER:
            case REQUEST_FOCUS_IN_HELP_BROWSER:
                openInHelpBrowser(displayBehaviour.getUrl());
                return true;

            default:
                return false;
        }
    }
    
    private void openInSystemBrowser(final Url url)
    {
        // Quotes are doubled and line breaks percent-encoded. For example, a URL containing a'b
        // becomes web('a''b','-browser'), and the command stays on one line.
        final String command = "web('" + toMatlabStringContent(url.toString()) + "','-browser')";
        Matlab.whenMatlabReady(new Runnable() {
            @Override
            public void run()
            {
                doMatlabEval(command);
            }
        });
    }
    
    private static String toMatlabStringContent(String text) {
        return text.replace("'", "''").replace("\r", "%0D").replace("\n", "%0A");
    }
    
    /**
     * Synchronized on this handler, so evaluations started by one instance do not run at the same
     * time.
     */
    private synchronized void doMatlabEval(String command) {
        new Matlab().evalConsoleOutput(command);
    }
    
    private void openInHelpBrowser(final Url url) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                getHelpBrowser().setCurrentLocation(url);
            }
        });
    }
    
    protected DocConfig<T> getDocConfig() {
        return fDocConfig;
    }
    
    /**
     * Subclasses supply the help browser that receives non-system links.
     */
    protected abstract MLHelpBrowser getHelpBrowser();
}
