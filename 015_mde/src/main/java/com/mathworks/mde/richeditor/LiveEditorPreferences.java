package com.mathworks.mde.richeditor;

import com.mathworks.services.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles accessing and storing of LiveEditor specific Preferences. Storing is done using the
 * constant prefix defined herein. Based on the Preference enum type the proper helper methods from
 * prefs class are used.
 */
public class LiveEditorPreferences {
    
    /**
     * A key is this prefix joined directly to the preference name; for example, the name "Foo"
     * gives "LiveEditorFoo".
     */
    private static final String PREF_PREFIX = "LiveEditor";

    /**
     * This is a static utility class and is never instantiated.
     */
    private LiveEditorPreferences() {
    }

    /**
     * Get the full canonical preference key for the provided Preference.
     * 
     * @param liveEditorPreference to get key from
     * 
     * @return a String key with the LiveEditorPreference constant prepended
     */
    public static String getKey(Preference liveEditorPreference) {
        return PREF_PREFIX + liveEditorPreference.getName();
    }
    
    /**
     * Get the value for provided Preference. The data type is assumed to be based on the valueClass
     * of Preference.
     * 
     * @param liveEditorPreference
     * 
     * @return preference value as an object
     */
    public static Object getValue(Preference liveEditorPreference) {

        // The Prefs getter is chosen by the declared value class, and the default value is cast to
        // that same type.
        Class<?> valueClass = liveEditorPreference.getValueClass();

        if (valueClass == Boolean.class) {
            return Prefs.getBooleanPref(getKey(liveEditorPreference),
                    (Boolean) liveEditorPreference.getDefaultValue());
        } else if (valueClass == String.class) {
            return Prefs.getStringPref(getKey(liveEditorPreference),
                    (String) liveEditorPreference.getDefaultValue());
        } else if (valueClass == Integer.class) {
            return Prefs.getIntegerPref(getKey(liveEditorPreference),
                    (Integer) liveEditorPreference.getDefaultValue());
        } else if (valueClass == Double.class) {
            return Prefs.getDoublePref(getKey(liveEditorPreference),
                    (Double) liveEditorPreference.getDefaultValue());
        }
        // Any other value class yields null rather than the default value.
        return null;
    }
    
    /**
     * Set the preference value in the pref store. Only Boolean values supported.
     * 
     * @param liveEditorPreference to store
     * @param value to store
     */
    public static void setPreference(Preference liveEditorPreference, Boolean value) {
        // The value is stored under the same prefixed key that getValue reads.
        Prefs.setBooleanPref(getKey(liveEditorPreference), value);
    }

    /**
     * Get a map of all defined LiveEditorPreferences. See <b>getValue</b> comments for details on
     * input and output types.
     * 
     * @return a map of key=value pairs (value type based on Preference class)
     */
    public static Map<String, Object> getPreferences() {
        
        Map<String, Object> preferencesMap = new HashMap<String, Object>();

        for (Preference liveEditorPreference : Preference.values()) {
            // Map keys are the full prefixed keys, not the bare preference names.
            preferencesMap.put(getKey(liveEditorPreference), getValue(liveEditorPreference));
        }
        return preferencesMap;
    }
}
