/*
 * Loads the resource bundle once, when the class initializes, and returns it whole or as single
 * strings; an unknown key throws MissingResourceException.
 */
package com.mathworks.mde.workspace;

import java.util.ResourceBundle;

/**
 * The Workspace browser's strings.
 */
class WorkspaceBrowserResources
{
    private static final ResourceBundle sBundle =
        ResourceBundle.getBundle("com.mathworks.mde.workspace.resources.RES_WorkspaceBrowser");

    private WorkspaceBrowserResources()
    {
    }

    static ResourceBundle getBundle()
    {
        return sBundle;
    }

    static String getResource(String key)
    {
        return sBundle.getString(key);
    }
}
