package com.mathworks.mde.deploytool;

/**
 * Stores Deployment Tool preferences.
 */
public final class DeployToolPrefs {

    private DeployToolPrefs() {
    }

    /**
     * Created before the fields below, since static initialization runs in textual order and each
     * preference needs this group.
     */
    private static final TypeSafePref.Group GROUP = new TypeSafePref.Group(DeployToolPrefs.class, "DeployTool");

    public static final TypeSafePref.String LAST_SELECTED_TARGET_KEY = new TypeSafePref.String(GROUP);

    // Used to store recently opened projects
    public static final TypeSafePref.StringArray RECENT_PROJECTS = new TypeSafePref.StringArray(GROUP);

    // Determines whether to show the progress details pane
    public static final TypeSafePref.Boolean SHOW_PROGRESS_DETAILS = new TypeSafePref.Boolean(GROUP);

    // Used to store the last opened file
    public static final TypeSafePref.String LAST_OPEN_FILE = new TypeSafePref.String(GROUP);
}
