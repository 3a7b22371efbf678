/*
 * Lets the explorer tree delete or rename a file only when the default manager allows it and the
 * file is not the current project's file or any folder above it. A successful rename is also
 * passed on to the current project.
 */
package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.explorertree.DefaultFileManager;
import com.mathworks.mlwidgets.projects.ProjectController;

import java.io.File;

/**
 * Class to provide additional implementation to the ExplorerTree file manager.
 */
class ProjectExplorerFileManager extends DefaultFileManager {
	public boolean canDelete(final File inFile) {
		return super.canDelete(inFile) && !isProjectDependency(inFile);
	}

	public boolean canRename(final File inFile) {
		return super.canRename(inFile) && !isProjectDependency(inFile);
	}

	/**
	 * Walks up from the project file through each parent. For project /a/b/p.prj, the paths
	 * /a/b/p.prj, /a/b, /a and / all return true, but /a/c does not. Paths are compared as
	 * absolute path strings.
	 */
	private boolean isProjectDependency(final File inFile) {
		File project = ProjectController.getCurrentProject().getProjectFile();
		while (project != null) {
			if (project.getAbsolutePath().equals(inFile.getAbsolutePath())) {
				return true;
			}
			project = project.getParentFile();
		}
		return false;
	}

	public boolean rename(final File inOldFile, final File inNewFile) {
		File oldFile = new File(inOldFile.getParentFile(), inOldFile.getName());
		
		boolean success = super.rename(inOldFile, inNewFile);
		if (success) {
			// Runs only after the file system rename succeeds, so the project is never told about
			// a rename that failed.
			ProjectController.getCurrentProject().rename(oldFile, inNewFile.getName());
		}
		return success;
	}
}
