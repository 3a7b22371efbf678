/*
 * Supplies the project explorer's font-preference values: a display name read from the resource
 * bundle, a fixed tag name and a default font key.
 */
package com.mathworks.mde.projects;

import java.util.ResourceBundle;

public class ProjectExplorerFontPrefs {
    private static java.util.ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");
    
    public static String getDisplayName() { return sRes.getString("font.prefs.displayName"); }
    
    public static String getFontPrefsTagName() { return "ProjectExplorer"; }
    
    public static String getDefaultFont() { return "TextFont"; }
}
