/*
 * Broadcasts the Live Editor preferences, plus EditorShowLineNumbers, under "matlab.preferences"
 * and keeps them current. The constructor registers one PrefListener for each Live Editor
 * preference name and one for EditorShowLineNumbers. Any change re-sends the whole set. One send
 * is also scheduled 250 ms after construction, so clients get initial values without waiting for a
 * change. dispose removes each registered listener.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.LiveEditorPreferences;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MatlabPreferencesFeature extends EditorFeature {

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final List<PrefListener> fPreferenceListeners;

    public MatlabPreferencesFeature(final EditorDataServiceBroadcast broadcast) {
        fEditorDataServiceBroadcast = broadcast;
        fPreferenceListeners = new ArrayList<PrefListener>();
        // Preference names are read once here; names added later are not listened to.
        for (String prefName : LiveEditorPreferences.getPreferences().keySet()) {
            fPreferenceListeners.add(setPreferenceListener(prefName));
        }
        fPreferenceListeners.add(setPreferenceListener("EditorShowLineNumbers"));
        // A daemon timer does not keep the JVM alive, and this task runs once, on the timer's own
        // thread rather than the caller's.
        new Timer("Editor-Data-Service-Feature-Attach", true).schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        updatePreference();
                    }
                }, 250);
    }

    private PrefListener setPreferenceListener(final String mlProperty) {
        final PrefListener listener = new PrefListener() {
            @Override
            public void prefChanged(final PrefEvent preference) {
                updatePreference();
            }
        };
        Prefs.addListener(listener, mlProperty);
        return listener;
    }

    private void updatePreference() {
        final Map<String, Object> prefs = LiveEditorPreferences.getPreferences();
        // The line-number preference is added to the map from getPreferences, so clients receive
        // it alongside the Live Editor preferences.
        prefs.put("EditorShowLineNumbers", Prefs.getBooleanPref("EditorShowLineNumbers"));
        // This broadcast carries no document state, unlike the per-document features.
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), prefs);
    }

    @Override
    public String getFeatureId() {
        return "matlab.preferences";
    }

    @Override
    public void dispose() {
        for (PrefListener prefListener : fPreferenceListeners) {
            Prefs.removeListener(prefListener);
        }
    }
}
