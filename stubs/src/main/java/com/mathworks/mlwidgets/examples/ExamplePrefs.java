// Stand-in for the maker's example gallery preferences: where the gallery is served ("ExamplesDomain"; by
// default the gallery page of this installation, served by the connector on 127.0.0.1) and whether only the
// installed examples are shown ("ExamplesShowInstalled"), kept in the preference store.
package com.mathworks.mlwidgets.examples;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

public class ExamplePrefs {
    private static final String DOMAIN = "ExamplesDomain";
    private static final String SHOW_INSTALLED = "ExamplesShowInstalled";

    public static String getExampleGalleryDomain() {
        String domain = Prefs.getStringPref(DOMAIN, "");
        return domain.isEmpty() ? Connector.getUrl("") : domain;
    }

    /** The online gallery is shown unless only the installed examples are asked for. */
    public static boolean showOnlineExampleGallery() {
        return !Prefs.getBooleanPref(SHOW_INSTALLED, false);
    }

    public static void setExampleGalleryShowInstalledPref(boolean showInstalled) {
        Prefs.setBooleanPref(SHOW_INSTALLED, showInstalled);
    }

    public static void addPrefsListeners(PrefListener listener, String[] keys) {
        for (String key : keys) {
            Prefs.addListener(listener, key);
        }
    }

    public static void removePrefsListeners(PrefListener listener, String[] keys) {
        Prefs.removeListener(listener);
    }
}
