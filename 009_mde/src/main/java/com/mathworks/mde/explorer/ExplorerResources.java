package com.mathworks.mde.explorer;

import java.util.ResourceBundle;

/**
 * Current Directory I18N support for strings contained in the Resource Bundle
 *
 */
public final class ExplorerResources {

    /**
     * Loaded once when the class initializes. getString throws MissingResourceException for an
     * unknown key.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    
    private ExplorerResources()
    {
    }
    
    public static String getString(String strName)
    {
        return sRes.getString(strName);
    }
}
