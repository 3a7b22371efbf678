/*
 * Decides whether the live editor client factory caches instances, and initializes the factory
 * when caching is on. Caching is off whenever the "LiveEditorCacheDisabled" environment variable
 * is set to any value, and otherwise follows the InitializeAtStartup setting under the matlab
 * editor settings path.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;

/**
 * A single place to manage the caching of Live Editor fields
 */
public class LiveEditorInitializationManager {
    private static final String DISABLE_CACHING_ENVIRONMENT_VARIABLE = "LiveEditorCacheDisabled";
    private static final String CACHE_SETTING_NAME = "InitializeAtStartup";

    private LiveEditorInitializationManager() {
    }

    public static void initialize() {
        if (!isCachingEnabled()) {
            // The flag is always set before init, and init is called only when caching is enabled.
            LiveEditorClientFactory.setCachingEnabled(false);
        } else {
            LiveEditorClientFactory.setCachingEnabled(true);
            LiveEditorClientFactory.init();
        }
    }

    public static synchronized boolean isCachingEnabled(){
        if (inTestingEnvironment()) {
            return false;
        }
        boolean cachingEnabled = false;
        try {
            cachingEnabled = (Boolean) SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{"matlab", "editor"}),
                                                               Boolean.class, CACHE_SETTING_NAME).get();
        } catch (SettingException e ) {
            // A failed setting read is logged and treated as caching off.
            Log.logException(e);
        }
        return cachingEnabled;
    }

    private static boolean inTestingEnvironment() {
        try {
            // disables caching
            return System.getenv(DISABLE_CACHING_ENVIRONMENT_VARIABLE) != null;
        } catch (SecurityException s) {
            // When the environment cannot be read, the variable is treated as absent and the
            // setting decides.
            return false;
        }
    }

}
