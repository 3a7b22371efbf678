package com.mathworks.mde.help;

import com.mathworks.html.Url;

/**
 *  A task to update the Help Browser.
 */
public interface MLHelpBrowserTask {


    /**
     * Return the Url destination location for this task.
     * @return The destination location to navigate to, or null. A return value of null expresses the case that
     *         no URL navigation is to be done, as, for example, with a link URL of "#", for page-scrolling.
     */
    public abstract Url getUrlToDisplay();

    /**
     * Update the specified and existing MLHelpBrowser.  This method should only be successfully called one time
     * for a given task.  Re-using a task and calling this multiple times has no effect.
     * @param helpBrowser the MLHelpBrowser to update.
     */
    public abstract void updateHelpBrowser(MLHelpBrowser helpBrowser);

    /**
     * Perform any cleanup necessary for the task.  This may be a no-op.
     */
    public abstract void cleanup();

}
