// Stand-in for the maker's project framework: the context of one plug-in registration in an open project,
// which its plug-in and its states are handed.
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProjectContext implements ProjectPluginContext, ProjectStateContext {
    private final Project fProject;
    private final ProjectPluginItem fItem;
    ProjectPluginInterface fPlugin;
    private final ExplorerTreeExtensions fExtensions = new ExplorerTreeExtensions();
    private final Map<String, ExplorerTreeItem> fTreeItems = new LinkedHashMap<String, ExplorerTreeItem>();
    private final List<PrefsNode> fPrefsNodes = new ArrayList<PrefsNode>();

    ProjectContext(Project project, ProjectPluginItem item) {
        fProject = project;
        fItem = item;
    }

    public Object getStateInstance(Class stateClass) {
        return fProject.getState(stateClass);
    }

    public ProjectPluginItem getPluginItem() {
        return fItem;
    }

    public ProjectPluginInterface getPluginInstance() {
        return fPlugin;
    }

    public Project getProject() {
        return fProject;
    }

    public ExplorerTreeExtensions getTreeExtensions() {
        return fExtensions;
    }

    public void registerTreeItem(String key, ExplorerTreeItem item) {
        fTreeItems.put(key, item);
    }

    public Collection<ExplorerTreeItem> getTreeItems() {
        return new ArrayList<ExplorerTreeItem>(fTreeItems.values());
    }

    public void registerSettingsPanel(PrefsEditorPanelV1 panel) {
        fPrefsNodes.add(new PrefsNode(fItem.getName(), panel));
    }

    public Collection<PrefsNode> getPrefsNodes() {
        return new ArrayList<PrefsNode>(fPrefsNodes);
    }

    public void addProjectFileListener(ProjectFileAdapter listener) {
        fProject.addProjectFileListener(listener);
    }
}
