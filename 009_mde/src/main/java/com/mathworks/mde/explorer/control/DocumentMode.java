package com.mathworks.mde.explorer.control;

import java.io.File;

/** <code>DocumentMode</code> stores details as to how the Explorer should
 * function.
 */
public final class DocumentMode {
	/**
	 * Both fields stay null until set. createTentativeProject falls back to the current folder
	 * when the creation root is null.
	 */
	private static File sProjectListFile;
	private static File sProjectCreationRoot;
	
	private DocumentMode() {
	}

	/** Sets the path of the project list.
	 */
	public static void setProjectListFile(File aProjectListFile) {
		sProjectListFile = aProjectListFile;
	}
	
	/** Gets the path of the project list.
	 */
	public static File getProjectListFile() {
		return sProjectListFile;
	}

	/** Sets the root where new projects should be created.
	 */
	public static void setProjectCreationRoot(File root) {
		sProjectCreationRoot = root;
	}
	
	/** Gets the directory in which new projects should be created.
	 * @see DocumentManager#createTentativeProject()
	 */
	public static File getProjectCreationRoot() {
		return sProjectCreationRoot;
	}

    /** Returns true if projects are enabled, false if not.
     */
    public static boolean isProjectsEnabled() {
		// Always false, so DocumentManager.init never registers MLPRJProvider.
		return false;
    }

    /** Returns true if cache cleanup should be logged, false otherwise.
     */
    public static boolean isCacheCleanLoggingEnabled() {
		return false;
    }
}
