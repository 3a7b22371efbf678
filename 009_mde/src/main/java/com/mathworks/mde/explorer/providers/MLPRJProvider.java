/*
 * Supplies the Explorer with information for .mlprj project files: a project icon and a localized
 * type name with no detail panel, opening through the Explorer, and running the project's main
 * file. canRun and run each load the project through DocumentManager and read its main file.
 * canRun answers false when loading fails or the main file is absent, while run logs the failure.
 * Help is never offered for projects.
 */
package com.mathworks.mde.explorer.providers;

import com.mathworks.api.explorer.DetailPanel;
import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Project plugin for the preview panel in the Explorer
 */
public final class MLPRJProvider implements FileInfoProvider
{
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    /**
     * The extension is enough to identify an mlprj file.
     */
    public boolean isApplicable(File aFile)
    {
        // The match is case-sensitive, so "demo.MLPRJ" is not accepted.
        return aFile.getName() != null && aFile.getName().endsWith(".mlprj");
    }

    public FileInfo getFileInfo(File aFile)
    {
        // Projects get no detail panel, and the null is given the DetailPanel type explicitly.
        return new FileInfo(DocumentIcon.PROJECT.getIcon(), sRes.getString("project.typename"), (DetailPanel) null);
    }

    public boolean canOpen(File aFile)
    {
        return true;
    }

    /**
     * Opens the given mlprj file in the Explorer, then runs the completion later on the event thread.
     */
    public void open(File aFile, final Runnable aCompletion)
    {
        Explorer.getInstance().openProject(aFile);
        // The completion is queued on the event thread, so it runs only after openProject has
        // returned and the current event has finished. aCompletion must not be null, because it is
        // called without a check.
        SwingUtilities.invokeLater(new Runnable() { public void run() { aCompletion.run(); } });
    }

    public boolean canRun(File aFile)
    {
        try {
            Project mlprj = DocumentUtils.getProject(DocumentManager.openProject(aFile));
            // A project only counts as runnable when a main file is set and that file exists on
            // disk.
            return (mlprj.getMainFile() != null && mlprj.getMainFile().exists());
        }
        catch (IOException anIOE) {
            return false;
        }
    }

    /**
     * Runs the main file of the given mlprj file.
     */
    public void run(File aFile)
    {
        try {
            Project mlprj = DocumentUtils.getProject(DocumentManager.openProject(aFile));
            // This loads the project again rather than reusing anything from canRun, because the
            // two calls share no state.
            DocumentActionManager.runFile(mlprj.getMainFile());
        }
        catch (IOException anIOE) {
            Log.logException(anIOE);
        }
    }

    public boolean canOpenHelp(File aFile)
    {
        return false;
    }

    public void openHelp(File aFile)
    {
    }
}
