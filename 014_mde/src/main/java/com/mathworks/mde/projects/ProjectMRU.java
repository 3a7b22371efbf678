package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.view.ProjectViewUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * A class to handle the MRU of projects for the UI - updates menus, etc.
 */

public class ProjectMRU extends Observable implements PrefListener
{
    /**
     * The single instance, created in the static initializer. The static observer methods all go
     * through it.
     */
    private static ProjectMRU sMRU;

    private ProjectMRU()
    {
        // Listening on the "ProjectMRU" key makes prefChanged fire whenever the stored MRU list
        // changes, so observers can rebuild.
        Prefs.addListener(this, "ProjectMRU");
    }

    /**
     * Get the actions for the project MRU.
     * @return an array of actions corresponding to the current project MRU - these can be run directly, or added to menus, etc.
     */
    public static MRUItem[] getMRUProjectActions()
    {
        // Builds one new action per MRU file, in the order the controller returns them. Each call
        // makes fresh items.
        File[] MRUProjects = ProjectController.getMRUProjectFiles();
        MRUItem[] actions = new MRUItem[MRUProjects.length];

        for (int i = 0; i < actions.length; i++)
        {
            actions[i] = new MRUItem(MRUProjects[i].getAbsolutePath());
        }

        return actions;
    }

    public static class MRUItem extends MJAbstractAction
    {
        private File iProjectFile;
        private String iFuncName;

        private MRUItem(final String aAbsPath)
        {
            super(aAbsPath);

            iProjectFile = new File(aAbsPath);
            String name = iProjectFile.getName();
            // The function name is the file name cut at its first dot, so "my.proj.prj" becomes
            // "my".
            iFuncName = name.substring(0, name.indexOf("."));
            setName(iFuncName);

            // The enabled state is copied once from the "open_project" action. Later changes to
            // that action do not reach this item.
            setEnabled(ProjectActionManager.getActionByName("open_project").isEnabled());
        }

        public String toString() {return getName();}
        public String getName() {return getDeDupedName(super.getName());}

        public String getComponentName()
        {
            return getName();
        }

        /**
         * Rebuilds the whole MRU list on every call, so each getName or toString costs a pass over
         * all MRU files. The count includes this item, so a count above 1 means a real duplicate.
         * For example, two "a.prj" files in different folders both show as "a (path)".
         */
        private String getDeDupedName(String aName)
        {
            int nameCount = 0;       // number of names we have that are the same
            MRUItem[] MRUListItems = getMRUProjectActions();

            for (MRUItem nextItem : MRUListItems)
            {
                if (nextItem.getFunctionName().equals(this.getFunctionName()))
                {
                    nameCount++;
                }
            }

            if (nameCount > 1)  // there is another project with this name. Make the name unique by appending the path.
            {
                aName = aName.concat(" (" + iProjectFile.getPath() + ")");
            }
            return aName;
        }

        private String getFunctionName()
        {
            return iFuncName;
        }

        File getProjectFile()
        {
            return iProjectFile;
        }

        public void actionPerformed(ActionEvent aArgs)
        {
            if (!iProjectFile.exists())
            {
                // nothing to do since the file we're trying to open isn't there
                return;
            }

            // if the current project is the same as the one we're trying to open we don't need to anything
            if(ProjectController.getCurrentProject() == null ||
               !ProjectController.getCurrentProject().getProjectFile().equals(iProjectFile))
            {
                ProjectViewUtils.openProjectWithConfirm(ProjectExplorer.getInstance(), false, iProjectFile);
            }
        }
    }

    /**
     * Runs when the class loads, so sMRU is set before addMRUObserver, removeMRUObserver or
     * updateActions can use it.
     */
    static
    {
        sMRU = new ProjectMRU();
    }

    public static void addMRUObserver(Observer aObserver)
    {
        sMRU.addObserver(aObserver);
    }

    public static void removeMRUObserver(Observer aObserver)
    {
        sMRU.deleteObserver(aObserver);
    }

    public void prefChanged(PrefEvent aEvent)
    {
        if (aEvent.getPrefKey().equals("ProjectMRU"))
        {
            updateMRU();
        }
    }

    static void updateActions()
    {
        if (sMRU != null)
        {
            sMRU.updateMRU();
        }
    }

    private void updateMRU()
    {
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers(this);
        clearChanged();
    }

    public static void addToMenu(MJMenu aMenu)
    {
        final MRUItem[] MRUProjectActions = getMRUProjectActions();

        // The menu shows at most the first five entries. Callers of getMRUProjectActions get the
        // full list.
        for (int i = 0; i < 5 && i < MRUProjectActions.length; i++)
        {
            aMenu.add(MRUProjectActions[i]);
        }
    }
}
