/*
 * Loads the deploy tool resource bundle once, when the class is initialized, and looks up
 * localized strings by key.
 */
package com.mathworks.mde.deploytool;

import java.util.ResourceBundle;

public final class BuiltInResources {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.deploytool.resources.RES_DeployTool");

    private BuiltInResources() {
    }

    public static String getString(String key) {
        return sRes.getString(key);
    }
}
