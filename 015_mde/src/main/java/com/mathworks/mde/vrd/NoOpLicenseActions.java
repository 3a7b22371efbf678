/*
 * Stands in when no licensing support is present: every query answers false, startup does nothing
 * and reports failure, and no actions are offered.
 */
package com.mathworks.mde.vrd;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.Action;

public class NoOpLicenseActions implements LicenseActions
{
    private static final Logger log = Logger.getLogger(NoOpLicenseActions.class.getName());

    public boolean isEnabled()
    {
        return false;
    }

    public boolean startup(Frame owner)
    {
        return false;
    }

    public Action[] getActions(ResourceBundle localizer)
    {
        // An empty array rather than null, so callers can iterate it without a check.
        return new Action[0];
    }

    public boolean doesSeparatorFollow(Action action)
    {
        return false;
    }
}
