package com.mathworks.mde.workspace;

///CSOFF///
public class WorkspaceFontPrefs {
    // This is the name under which the font chooser will display this set of relationships.
    private static final String DISPLAY_NAME = WorkspaceBrowserResources.getResource("prefs.panelTitle");

    private WorkspaceFontPrefs() {
    }
    
    /**
     * @return The name under which the font panel will display the related font settings.
     */
    public static String getDisplayName()
    {   
        return DISPLAY_NAME;   
    }
    
    /**
     * @return The unique preferences group name and XML identifier under which these fonts'
     * related settings are stored.
     */
    public static String getFontPrefsTagName()
    {        
        // Key under which these font settings are stored; changing it detaches settings saved
        // under the old key.
        return "WorkspaceR14b2";   
    }

	public static String getDefaultFont() {
		 return "TextFont";
	    }
    
}
///CSON///
