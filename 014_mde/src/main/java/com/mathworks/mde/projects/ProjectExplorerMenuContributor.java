/*
 * Fills the explorer tree's context menu. It fetches the named menu sections of the single
 * ProjectExplorer instance and adds actions from ProjectActionManager to each section by name, in
 * a fixed order. The diff action and the diff tool menu are added last. Most actions go through
 * addActionIfEnabled. run_main, set_main, copy, paste, find_in_project and refresh_tree use
 * addAction instead.
 */
package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.explorertree.ContextMenuContributor;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeMenuContext;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeMenuSection;

class ProjectExplorerMenuContributor implements ContextMenuContributor {
	public void contribute(final ExplorerTreeMenuContext inContext) {
		ProjectExplorer explorer = ProjectExplorer.getInstance();
		
		// Each section is fetched again on every call. Each action and component below is added to
		// the section named in its call.
		ExplorerTreeMenuSection projectMenu = explorer.getProjectMenuSection();
		ExplorerTreeMenuSection openMenu = explorer.getOpenMenuSection();
		ExplorerTreeMenuSection addMenu = explorer.getAddMenuSection();
		ExplorerTreeMenuSection genericMenu = explorer.getGenericMenuSection();
		ExplorerTreeMenuSection searchMenu = explorer.getSearchMenuSection();
		ExplorerTreeMenuSection refreshMenu = explorer.getRefreshMenuSection();
		ExplorerTreeMenuSection diffMenu = explorer.getDiffMenuSection();
		
		// Actions for project root.
		inContext.addActionIfEnabled(projectMenu, ProjectActionManager.getActionByName("settings"));
		// Unlike the other project-root entries, run_main is added with addAction rather than
		// addActionIfEnabled.
		inContext.addAction(projectMenu, ProjectActionManager.getActionByName("run_main"));
		inContext.addActionIfEnabled(projectMenu, ProjectActionManager.getActionByName("save_project"));
		inContext.addActionIfEnabled(projectMenu, ProjectActionManager.getActionByName("close_project"));

		inContext.addActionIfEnabled(openMenu, ProjectActionManager.getActionByName("open_selected_file"));

		// Actions for project files.
		inContext.addActionIfEnabled(addMenu, ProjectActionManager.getActionByName("new_file"));
		inContext.addActionIfEnabled(addMenu, ProjectActionManager.getActionByName("new_model"));
		inContext.addActionIfEnabled(addMenu, ProjectActionManager.getActionByName("add_folder"));

		// Actions for Generic menu.
		inContext.addActionIfEnabled(genericMenu, ProjectActionManager.getActionByName("cd_selected_folder"));
		// set_main here, and copy and paste below, use addAction, while the other generic entries
		// use addActionIfEnabled.
		inContext.addAction(genericMenu, ProjectActionManager.getActionByName("set_main"));
		inContext.addActionIfEnabled(genericMenu, ProjectActionManager.getActionByName("remove_selection"));
		inContext.addActionIfEnabled(genericMenu, ProjectActionManager.getActionByName("delete_selection"));
		inContext.addActionIfEnabled(genericMenu, ProjectActionManager.getActionByName("rename_selection"));
		inContext.addAction(genericMenu, ProjectActionManager.getActionByName("copy"));
		inContext.addAction(genericMenu, ProjectActionManager.getActionByName("paste"));
		inContext.addActionIfEnabled(genericMenu, ProjectActionManager.getActionByName("run_file"));

		// Actions for search.
		inContext.addAction(searchMenu, ProjectActionManager.getActionByName("find_in_project"));
		inContext.addActionIfEnabled(searchMenu, ProjectActionManager.getActionByName("find_in_file"));

		// refresh_tree is the only entry in the refresh section.
		inContext.addAction(refreshMenu, ProjectActionManager.getActionByName("refresh_tree"));
		
		// Visual Diff.
		inContext.addAction(diffMenu, explorer.getSelectedFilesDiffAction());
		inContext.addComponent(diffMenu, explorer.getDiffToolMenu());
	}
}
