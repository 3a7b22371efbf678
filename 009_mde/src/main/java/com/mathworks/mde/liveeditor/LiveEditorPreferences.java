/*
 * Reads and writes Live Editor preferences, each identified by a Preference constant that supplies
 * its name, value type and default. Keys are "LiveEditor" followed directly by the name with no
 * separator, so a name of "Foo" gives "LiveEditorFoo".
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.services.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that provides access to Live Editor preferences.
 */
public class LiveEditorPreferences {

    private static final String PREF_PREFIX = "LiveEditor";

    private LiveEditorPreferences() {

    }

    public static String getKey(Preference pref) {
        return PREF_PREFIX + pref.getName();
    }

    public static Object getValue(Preference pref) {
        // Dispatches on the declared value class, and the default is cast to that class; any type
        // other than Boolean, String, Integer or Double returns null without reading the store.
        Class valueType = (Class) pref.getValueClass();
        if (valueType == Boolean.class) {
            return Prefs.getBooleanPref(getKey(pref), (Boolean) pref.getDefaultValue());
        } else if (valueType == String.class) {
            return Prefs.getStringPref(getKey(pref), (String) pref.getDefaultValue());
        } else if (valueType == Integer.class) {
            return Prefs.getIntegerPref(getKey(pref), (Integer) pref.getDefaultValue());
        } else if (valueType == Double.class) {
            return Prefs.getDoublePref(getKey(pref), (Double) pref.getDefaultValue());
        }

        // Unknown type
        return null;
    }

    public static void setPreference(Preference pref, Boolean value) {
        // Only Boolean values are written, whatever value class the preference declares.
        Prefs.setBooleanPref(getKey(pref), value);
    }

    public static Map<String, Object> getPreferences() {
        Map<String, Object> prefs = new HashMap<String, Object>();

        // One entry per Preference constant, keyed by its full key; constants of an unhandled type
        // map to null.
        for (Preference pref : Preference.values()) {
            prefs.put(getKey(pref), getValue(pref));
        }

        return prefs;
    }

}
