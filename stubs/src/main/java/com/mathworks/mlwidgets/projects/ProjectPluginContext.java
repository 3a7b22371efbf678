// Stand-in for the maker's project framework, which is not here: what the framework tells a project plug-in
// (the state instance of a state class the project keeps, null where it keeps none; its registration, its
// instance, the project, the tree extensions, tree items and settings panels it adds to the project explorer).
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsNode;

import java.util.Collection;

public interface ProjectPluginContext {
    Object getStateInstance(Class stateClass);

    ProjectPluginItem getPluginItem();

    /** The plug-in's instance; null for a registration that only has states. */
    ProjectPluginInterface getPluginInstance();

    Project getProject();

    ExplorerTreeExtensions getTreeExtensions();

    /** Adds an item to the top of the project explorer's tree. */
    void registerTreeItem(String key, ExplorerTreeItem item);

    Collection<ExplorerTreeItem> getTreeItems();

    /** Adds a panel to the project settings dialog, under the plug-in's name. */
    void registerSettingsPanel(PrefsEditorPanelV1 panel);

    Collection<PrefsNode> getPrefsNodes();

    void addProjectFileListener(ProjectFileAdapter listener);
}
