/*
 * Static registry of build targets, read once at class load, plus bookkeeping that saves a project
 * whenever one of its build configurations changes. init must run first: it attaches one
 * ChangeListener per existing project to all of that project's configurations, then follows the
 * project list so that added projects get a listener and removed ones lose theirs. Adding,
 * deleting or defaulting a configuration goes through this class. It updates the ProjectImpl,
 * saves unless the project is tentative, shows an error dialog on IOException, and then tells the
 * registered BuildConfigurationListeners.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.BuildConfigurationListener;
import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.build.XMLBuildTargetReader;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mwswing.MJOptionPane;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class BuildController
{
    private static ResourceBundle sRes;
    /**
     * A Vector, so adding and removing are synchronized; notifying code iterates a copy, so a
     * callback may change the list without disturbing the loop.
     */
    private static final List<BuildConfigurationListener> sListeners = new Vector<BuildConfigurationListener>();
    private static final List<BuildTarget> sTargets;
    /**
     * Holds one listener per project, shared by all of that project's configurations, so the same
     * instance can be found again to detach it; every access synchronizes on this map.
     */
    private static final Map<Project, ChangeListener> sPropertyChangeListeners = new HashMap<Project, ChangeListener>();

    /**
     * Runs on first use of the class; sTargets is assigned only here, so targets are read a single
     * time.
     */
    static
    {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
        sTargets = XMLBuildTargetReader.readTargets();
    }

    private BuildController()
    {
    }

    /**
     * Needed before addConfiguration or deleteConfiguration are used for a project, because those
     * look up the listener stored here for that project.
     */
    static void init()
    {
        for (DocumentList child : DocumentManager.getProjectList().getChildrenSynchronously())
        {
            addPropertyChangeListener(DocumentUtils.getProject(child));
        }

        // Keeps the map in step with the project list: added projects get a listener, and removed
        // projects have theirs detached from every configuration.
        DocumentNotifier.addListener(DocumentManager.getProjectList(), new DocumentListListener()
        {
            public void structureChanged(List<DocumentList> argAdded, List<DocumentList> argRemoved, List<DocumentList> argChanged)
            {
                for (DocumentList added : argAdded)
                {
                    addPropertyChangeListener(DocumentUtils.getProject(added));
                }
                
                for (DocumentList removed : argRemoved)
                {
                    removePropertyChangeListener(DocumentUtils.getProject(removed));
                }
            }

            public void documentsChanged(List<Document> argAdded, List<Document> argRemoved, List<Document> argChanged)
            {
            }

        });
    }

    /**
     * The listener saves the project on any configuration change; it is stored in the map before
     * being attached, so removal later detaches the very same instance.
     */
    private static void addPropertyChangeListener(final Project argProject)
    {
        synchronized (sPropertyChangeListeners)
        {
            sPropertyChangeListeners.put(argProject, new ChangeListener()
            {
                public void stateChanged(ChangeEvent changeEvent)
                {
                    saveOrShowError(argProject);
                }
            });

            for (BuildConfiguration config : ((ProjectImpl) argProject).getBuildConfigurations())
            {
                config.addChangeListener(sPropertyChangeListeners.get(argProject));
            }
        }
    }

    private static void removePropertyChangeListener(Project argProject)
    {
        synchronized (sPropertyChangeListeners)
        {
            ChangeListener listener = sPropertyChangeListeners.remove(argProject);

            for (BuildConfiguration config : ((ProjectImpl) argProject).getBuildConfigurations())
            {
                config.removeChangeListener(listener);
            }
        }
    }

    public static void addListener(BuildConfigurationListener argListener)
    {
        sListeners.add(argListener);
    }

    public static void removeListener(BuildConfigurationListener argListener)
    {
        sListeners.remove(argListener);
    }

    /**
     * Linear search by key over a copy of the targets; returns null when no key matches.
     */
    public static BuildTarget getTargetByKey(String argKey)
    {
        for (BuildTarget target : new Vector<BuildTarget>(sTargets))
        {
            if (target.getKey().equals(argKey))
            {
                return target;
            }
        }
        return null;
    }

    public static List<BuildTarget> getAvailableTargets()
    {
        return new Vector<BuildTarget>(sTargets);
    }

    /**
     * Groups targets by product name; LinkedHashMap keeps products in order of their first target,
     * and each list keeps read order. Example: targets A(p1), B(p2), C(p1) give {p1:[A,C],
     * p2:[B]}.
     */
    public static Map<String, List<BuildTarget>> getAvailableTargetsByProduct()
    {
        Map<String, List<BuildTarget>> map = new LinkedHashMap<String,  List<BuildTarget>>();
        for (BuildTarget target : new Vector<BuildTarget>(sTargets))
        {
            List<BuildTarget> list = map.get(target.getProductName());
            if (list == null)
            {
                list = new LinkedList<BuildTarget>();
                map.put(target.getProductName(), list);
            }
            list.add(target);
        }
        return map;
    }

    /**
     * Same grouping as getAvailableTargetsByProduct, but holding the project's configurations. A
     * target with none gets one created under the target's name through addConfiguration, which
     * saves and notifies listeners, so a call may change and save the project.
     */
    public static Map<String, List<BuildConfiguration>> getOrInitConfigurationsByProduct(Project argProject)
    {
        Map<String, List<BuildConfiguration>> map = new LinkedHashMap<String,  List<BuildConfiguration>>();
        for (BuildTarget target : new Vector<BuildTarget>(sTargets))
        {
            List<BuildConfiguration> list = map.get(target.getProductName());
            if (list == null)
            {
                list = new LinkedList<BuildConfiguration>();
                map.put(target.getProductName(), list);
            }
            List<BuildConfiguration> targetList = getConfigurationsByTarget(target, argProject);
            if (targetList.size() == 0)
            {
                BuildConfiguration config = target.createConfiguration(argProject, target.getName());
                addConfiguration(argProject, config);
                list.add(config);
            }
            else
            {
                list.addAll(targetList);
            }
        }

        // Picks the first configuration of the first product; a non-empty map means some target
        // exists, and each target added at least one configuration, so both iterators have an
        // element.
        if (((ProjectImpl) argProject).getDefaultBuildConfiguration() == null && map.size() > 0)
        {
            // This project needs to have a default configuration
            // set, even if it is just the implied configuration
            setDefaultBuildConfiguration(argProject, map.values().iterator().next().iterator().next());
        }

        return map;
    }

    public static List<BuildConfiguration> getConfigurationsByTarget(BuildTarget argTarget, Project argProject)
    {
        List<BuildConfiguration> list = new LinkedList<BuildConfiguration>();
        for (BuildConfiguration config : ((ProjectImpl) argProject).getBuildConfigurations())
        {
            // Targets are compared by identity, not equals.
            if (config.getTarget() == argTarget)
            {
                list.add(config);
            }
        }
        return list;
    }

    /**
     * Lazily creates configurations and a default when none is set; returns null if there are no
     * targets at all, since the map is then empty and no default is chosen.
     */
    public static BuildConfiguration getDefaultBuildConfiguration(Project argProject)
    {
        ProjectImpl project = (ProjectImpl) argProject;
        if (project.getDefaultBuildConfiguration() == null)
        {
            getOrInitConfigurationsByProduct(argProject);
        }
        return project.getDefaultBuildConfiguration();
    }

    /**
     * The comparison ignores case, so "Debug" and "debug" count as the same name.
     */
    public static boolean hasConfigurationByName(BuildTarget argTarget, Project argProject, String argName)
    {
        for (BuildConfiguration config : getConfigurationsByTarget(argTarget, argProject))
        {
            if (config.getName().equalsIgnoreCase(argName))
                return true;
        }
        return false;
    }

    /**
     * Attaches the project's save listener before adding, so later edits to this configuration are
     * saved too. Then it saves now unless the project is tentative, and notifies listeners over a
     * copy of the list.
     */
    public static void addConfiguration(Project argProject, BuildConfiguration argConfig)
    {
        synchronized (sPropertyChangeListeners)
        {
            argConfig.addChangeListener(sPropertyChangeListeners.get(argProject));        
        }
        
        ((ProjectImpl)argProject).addConfiguration(argConfig);

        if (!DocumentManager.isTentative(argProject))
        {
            saveOrShowError(argProject);
        }

        for (BuildConfigurationListener listener : new Vector<BuildConfigurationListener>(sListeners)) 
        {
            listener.configurationAdded(argProject, argConfig);
        }
    }

    /**
     * The project change is broadcast even for tentative projects, which are not saved here.
     */
    public static void setDefaultBuildConfiguration(Project project, BuildConfiguration config)
    {
        ((ProjectImpl)project).setDefaultBuildConfiguration(config);
        if (!DocumentManager.isTentative(project))
        {
            saveOrShowError(project);
        }

        // Force some UI update
        DocumentNotifier.notifyProjectChange(project);
    }

    /**
     * Mirror of addConfiguration: the save listener is detached first, so the removed
     * configuration no longer triggers saves.
     */
    public static void deleteConfiguration(Project argProject, BuildConfiguration argConfig)
    {
        synchronized (sPropertyChangeListeners)
        {
            argConfig.removeChangeListener(sPropertyChangeListeners.get(argProject));
        }        

        ((ProjectImpl)argProject).removeConfiguration(argConfig);

        if (!DocumentManager.isTentative(argProject))
        {
            saveOrShowError(argProject);
        }

        for (BuildConfigurationListener listener : new Vector<BuildConfigurationListener>(sListeners)) 
        {
            listener.configurationRemoved(argProject, argConfig);
        }
    }

    /**
     * An IOException is shown to the user in a dialog and not rethrown, so callers carry on as if
     * the save succeeded.
     */
    private static void saveOrShowError(Project argProject)
    {
        try
        {
            ProjectSerializer.saveIfNotTentative(argProject);
        }
        catch (IOException e)
        {
            MJOptionPane.showMessageDialog(Explorer.getInstance(),
                                           sRes.getString("saveproject.error"),
                                           sRes.getString("saveproject.error.title"),
                                           MJOptionPane.ERROR_MESSAGE);
        }
    }
}
