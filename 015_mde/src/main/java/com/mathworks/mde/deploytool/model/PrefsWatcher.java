package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.MulticastChangeListener;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class which watches all preferences which are (or might be) depended on by a target, such
 * that it can a) provide the target with a convenient cached copy of the current XML
 * representation of those prefs, and b) notifies listeners when the cached preferences XML
 * changes so that a target can be notified as needed.
 */
final class PrefsWatcher {
	private String fPreferenceXml;
    private final Set<String> fUsedPrefs = new HashSet<String>();
    private final PrefListener fPrefListener;
    private final MulticastChangeListener fChangeListeners = new MulticastChangeListener();

    PrefsWatcher(final Target target) {
        final String pluginXml = target.getPluginDefinition();
        // Scans the plugin definition loosely: the token after any "prefs" token is taken as a
        // preference name, e.g. "{prefs/Foo}" yields Foo. Duplicates collapse in the set.
        final StringTokenizer tk = new StringTokenizer(pluginXml, "{}<>/\"' \t");
        while(tk.hasMoreTokens()) {
            final String cur = tk.nextToken();
            if(cur.equals("prefs")) {
                if(tk.hasMoreTokens()) {
                    final String lookup = tk.nextToken();
                    fUsedPrefs.add(lookup);
                }
            }
        }

        // The XML is regenerated before listeners are notified, so they read the new value.
        fPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent e) {
                regeneratePreferenceXml();
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        };

        for(final String pref : fUsedPrefs) {
            Prefs.addListener(fPrefListener, pref);
        }
    }

    public void addChangeListener(final ChangeListener l) {
        fChangeListeners.addChangeListener(l);
    }

    public void removeChangeListener(final ChangeListener l) {
        fChangeListeners.removeChangeListener(l);
    }

    /**
     * The XML is built lazily on first request. Both methods synchronize on this watcher, so a
     * reader never sees a half-built value.
     */
    public synchronized String getPreferenceXml() {
        if(fPreferenceXml == null) {
            regeneratePreferenceXml();
        }
        return fPreferenceXml;
    }

    private synchronized void regeneratePreferenceXml() {
        final XmlWriter prefsXml = XmlApi.getInstance().create("prefs");
        // The preference directory is always written, even when no preferences are used.
        prefsXml.writeText("prefdir", Prefs.getPropertyDirectory());
        for(final String preferenceId : fUsedPrefs) {
            prefsXml.writeText(preferenceId, Prefs.getPref(preferenceId));
        }

        fPreferenceXml = prefsXml.getXML();
    }

    public Set<String> getUsedKeys() {
        return new HashSet<String>(fUsedPrefs);
    }

    /**
     * Removes the listeners registered in the constructor. Cached XML and change listeners are
     * left untouched.
     */
    public void destroy() {
        for(String pref : fUsedPrefs) {
            Prefs.removeListener(fPrefListener, pref);
        }
    }
}
