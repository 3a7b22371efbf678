/*
 * Builds the project settings dialog from the preference nodes of every plugin that is active in
 * the current project. createModel runs inside the superclass constructor call, so it is static
 * and reads the current project directly. Once the dialog is built, it shows the first page on a
 * later turn of the event thread. A successful apply starts a background thread that refreshes the
 * explorer and then saves the current project.
 */
package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.prefs.GenericPrefsDialog;
import com.mathworks.widgets.prefs.PrefsModel;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Dimension;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * The Preferences dialog for the Project module.
 */

class ProjectSettingsDialog extends GenericPrefsDialog
{
    /**
     * Supplies the dialog title; loaded once for the class.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");
    /**
     * Minimum and maximum sizes passed to the base dialog along with the model.
     */
    private static final Dimension sMinimumRightSize = new Dimension(530, 500);
    private static final Dimension sMaximumRightSize = new Dimension(678, 640);

    public ProjectSettingsDialog()
    {
        super(sRes.getString("settingsdialog.title"), "", createModel(), sMinimumRightSize, sMaximumRightSize);

        setName("ProjectSettingsDialog");
        getAccessibleContext().setAccessibleName("Project settings dialog");
        MJUtilities.initJIDE();
        setCloseOnEscapeEnabled(true);
        // The registered listener ignores product info changes.
        ProductInfoUtils.registerInfoListener(new InfoListener()
        {
            public void infoChanged(Product[] productList)
            {
            }
        });
        // Deferred until after construction; it shows the first child of the model root, so the
        // model is expected to hold at least one node.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                getNavigator().show(getModel().getRoot().getChildren().iterator().next());
            }
        });
    }

    private static PrefsModel createModel()
    {
        final List prefsNodes = new LinkedList();
        final Project currentProject = ProjectController.getCurrentProject();
        // With no current project the model is built from an empty list.
        if (currentProject != null)
        {
            for (final Object o : ProductInfoUtils.getProjectPluginRegistrants())
            {
                final ProjectPluginItem projectPluginItem = (ProjectPluginItem)o;
                if (currentProject.isActive(projectPluginItem))
                {
                    for (final Object param : currentProject.getPluginContext(projectPluginItem).getPrefsNodes())
                    {
                        final PrefsNode node = (PrefsNode)param;
                        // A node still attached to an earlier parent is detached first, so it has
                        // a single parent inside the new model.
                        if (node.getParent() != null)
                        {
                            node.getParent().removeChild(node);
                        }
                        prefsNodes.add(node);
                    }
                }
            }
        }
        return new PrefsModel(prefsNodes);
    }

    public boolean doApply()
    {
        if (super.doApply())
        {
            // Refresh and save run off the calling thread after a 500 ms pause; doApply returns
            // true at once, without waiting for them.
            new Thread(){
                @Override
                public void run()
                {
                    try
                    {
                        // An interrupt only cuts the pause short; the refresh and save still run.
                        Thread.sleep(500);
                    }
                    catch(InterruptedException e)
                    {
                        // nothing to do
                    }
                    ProjectExplorer.getInstance().refresh();
                    ProjectController.saveCurrentProject();

                }
            }.start();
            return true;
        }
        return false;
    }
}
