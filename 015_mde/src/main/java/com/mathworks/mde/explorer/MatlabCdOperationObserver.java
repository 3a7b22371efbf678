/*
 * Handles completion of a MATLAB cd started for the file explorer. A nonzero execution status
 * shows the returned result in a warning dialog and moves the navigation context back to MATLAB's
 * current folder. On success, if the result carries a path change notification warning, the
 * notification dialog is shown instead. Both dialogs are parented to the Explorer window.
 */
package com.mathworks.mde.explorer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.path_api.PathUtils;

import java.util.concurrent.Callable;

public final class MatlabCdOperationObserver implements CompletionObserver
{
    private NavigationContext navigationContext;

    public MatlabCdOperationObserver(NavigationContext navigationContext)
    {
        this.navigationContext = navigationContext;
    }

    public void completed(int execStatus, Object result)
    {
        // A nonzero status from Matlab.getExecutionStatus marks a failed command. In that case
        // result is treated as the error text to show.
        if (Matlab.getExecutionStatus(execStatus) != 0) {
            showCdErrorDialog(result);
            // The context is reset to the folder MATLAB reports as current, rather than the one
            // that was requested, so the explorer and MATLAB agree again.
            setContextToPwd();
        }
        else if (PathUtils.changeNotificationWarningThrown(result)) {
            showPathChangeNotificationDialog();
        }
    }

    private void showCdErrorDialog(Object message)
    {
        MJOptionPane.showMessageDialog(Explorer.getInstance(), message, ExplorerResources.getString("title"), MJOptionPane.WARNING_MESSAGE);
    }

    private void setContextToPwd()
    {
        try {
            String cwd = MatlabPath.getCWD();
            // If MATLAB's current folder cannot be used as a location, the exception is swallowed
            // and the context keeps its previous location.
            navigationContext.setLocation(new FileLocation(cwd));
        }
        catch (InvalidLocationException e) {
        }
    }

    private void showPathChangeNotificationDialog()
    {
        // The dialog is given the frame that contains the Explorer. The help map name for the
        // env_csh topic is supplied through a Callable rather than as a ready string.
        PathUtils.showChangeNotificationDialog(WindowUtils.getFrameForComponent(Explorer.getInstance()),
                                               1, new Callable<String>()
                                               {

                                                   @Override public String call() throws Exception
                                                   {
                                                       return HelpUtils.getMapfileName("matlab", "env_csh");
                                                   }
                                               });
    }
}
