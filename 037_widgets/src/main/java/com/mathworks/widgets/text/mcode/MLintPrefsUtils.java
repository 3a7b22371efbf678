package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;

import java.io.File;

/**
 * Where the code analyzer settings are kept.
 */
public final class MLintPrefsUtils {
    private static final String ACTIVE_SETTINGS_KEY = "MLintActiveSettingsFile";

    private MLintPrefsUtils() {
    }

    private static final java.util.Map<javax.swing.event.ChangeListener, com.mathworks.services.PrefListener> sListeners =
        new java.util.concurrent.ConcurrentHashMap<javax.swing.event.ChangeListener, com.mathworks.services.PrefListener>();

    /** The listener is told when another settings file becomes the active one. */
    public static void addConfigurationListener(final javax.swing.event.ChangeListener listener) {
        com.mathworks.services.PrefListener prefListener = event -> listener.stateChanged(new javax.swing.event.ChangeEvent(MLintPrefsUtils.class));
        sListeners.put(listener, prefListener);
        Prefs.addListener(prefListener, ACTIVE_SETTINGS_KEY);
    }

    public static void removeConfigurationListener(javax.swing.event.ChangeListener listener) {
        com.mathworks.services.PrefListener prefListener = sListeners.remove(listener);
        if (prefListener != null) {
            Prefs.removeListener(prefListener, ACTIVE_SETTINGS_KEY);
        }
    }

    /**
     * The settings the code analyzer uses: the file named by the preference, else the default
     * settings file in the preferences folder.
     */
    public static MLintConfiguration getActiveConfiguration() {
        String path = Prefs.getStringPref(ACTIVE_SETTINGS_KEY, null);
        if (path == null || path.length() == 0) {
            path = new File(Prefs.getPropertyDirectory(), "MLintDefaultSettings.txt").getPath();
        }
        return new MLintConfiguration(new File(path));
    }
}
