/*
 * Builds the Layout Editor preferences panel of check boxes and keeps static boolean flags in step
 * with the stored preferences. Each flag is read from Prefs when the class loads, using
 * getDefaultLayoutPref as the fallback, and a PrefChanged listener registered under TYPE rereads
 * them when preferences change. createPrefsPanel builds the panel and fills one labeled box per
 * kKeys entry; commitPrefsChanges then uses that same panel, so it must come after
 * createPrefsPanel.
 */
package com.mathworks.ide.layout;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.util.ResourceBundle;

/**
 * <B>LayoutPrefs</B>
 *	Preferences for the Layout Editor.
 */

public class LayoutPrefs extends MJPanel {
    static final String TYPE = "Layout";

    /**
     * Each key is TYPE plus a suffix, so TOOLBAR is "LayoutToolBar".
     */
    static final String TOOLBAR           = TYPE + "ToolBar";
    static final String TOOLNAMES         = TYPE + "ToolNames";
    static final String CONNECT           = TYPE + "Connect";
    static final String EXTENSION         = TYPE + "Extension";
    static final String FULLPATH          = TYPE + "FullPath";
    static final String ALLFILES          = TYPE + "AllFiles";
    static final String ACTIVATE          = TYPE + "Activate";
    static final String EXPORT            = TYPE + "Export";

    static boolean sShowToolBar     = Prefs.getBooleanPref(TOOLBAR, getDefaultLayoutPref(TOOLBAR));
    static boolean sShowToolNames   = Prefs.getBooleanPref(TOOLNAMES, getDefaultLayoutPref(TOOLNAMES));
    static boolean sShowConnect     = Prefs.getBooleanPref(CONNECT, getDefaultLayoutPref(CONNECT));
    static boolean sShowExtension   = Prefs.getBooleanPref(EXTENSION, getDefaultLayoutPref(EXTENSION));
    static boolean sShowFullPath    = Prefs.getBooleanPref(FULLPATH, getDefaultLayoutPref(FULLPATH));
    static boolean sAllFiles        = Prefs.getBooleanPref(ALLFILES, getDefaultLayoutPref(ALLFILES));
    static boolean sSaveActivate    = Prefs.getBooleanPref(ACTIVATE, getDefaultLayoutPref(ACTIVATE));
    static boolean sSaveExport      = Prefs.getBooleanPref(EXPORT, getDefaultLayoutPref(EXPORT));

    /**
     * These are the keys shown as check boxes, and fBoxes[i] pairs with kKeys[i], so the order
     * must match. CONNECT is not listed, so sShowConnect has no box here.
     */
    private static final String kKeys[] = {
        TOOLBAR, TOOLNAMES, EXTENSION, FULLPATH, ALLFILES, ACTIVATE, EXPORT };

    private static LayoutPrefs sLayoutPrefs;
    private MJCheckBox fBoxes[];

    static {
        Prefs.addListener(new PrefChanged(), TYPE);
    }

    /**
     * Returns true for TOOLBAR, CONNECT, EXTENSION, ACTIVATE and EXPORT and false for every other
     * key, including null. For example, ALLFILES ("LayoutAllFiles") gives false.
     */
    static boolean getDefaultLayoutPref (String key) {
        final boolean kFalse = false;
        final boolean kTrue = true;
        boolean value = kFalse;

        if (key != null) {
            if (key.equals(TOOLBAR) || key.equals(CONNECT)
            || key.equals(EXTENSION) || key.equals(ACTIVATE)
            || key.equals(EXPORT)) {
                value = kTrue;
            } else {
                value = kFalse;
            }
        }
        return value;
    }

    private LayoutPrefs () {
        setLayout(new RaggedLayout(12));
    }

    private void readPrefs() {
        // Each preference key is also the resource key for its box label; ResourceBundle.getString
        // throws MissingResourceException if a label is absent.
        ResourceBundle rb = ResourceBundle.getBundle("com.mathworks.ide.layout.resources.RES_Layout");
        fBoxes = new MJCheckBox[kKeys.length];
        String text;
        for (int i = 0, kset = kKeys.length; i < kset; ++i) {
            text = rb.getString(kKeys[i]);
            fBoxes[i] = new MJCheckBox(text);
            fBoxes[i].setSelected(Prefs.getBooleanPref(kKeys[i], getDefaultLayoutPref(kKeys[i])));
            add(fBoxes[i]);
        }
    }

    private void storePrefs() {
        for (int i = 0, kset = fBoxes.length; i < kset; ++i) {
            // Writes only when the box differs from the stored value, with the default applied. A
            // box left at its default is therefore never written.
            if (fBoxes[i].isSelected() != Prefs.getBooleanPref(
                        kKeys[i], getDefaultLayoutPref(kKeys[i]))) {
                Prefs.setBooleanPref(kKeys[i], fBoxes[i].isSelected());
            }
        }
    }

    public static MJPanel createPrefsPanel() {
        sLayoutPrefs = new LayoutPrefs();
        sLayoutPrefs.readPrefs();
        return sLayoutPrefs;
    }

    /**
     * Uses the panel from the latest createPrefsPanel call; when okClicked is false, any box
     * changes are dropped without being stored.
     */
    public static void commitPrefsChanges(boolean okClicked) {
        if (okClicked) {
            sLayoutPrefs.storePrefs();
        }
    }

    private static class PrefChanged implements PrefListener {
        /**
         * Rereads all eight flags on every event, whichever key changed.
         */
        public void prefChanged(PrefEvent e) {
            sShowToolBar = Prefs.getBooleanPref(TOOLBAR, getDefaultLayoutPref(TOOLBAR));
            sShowToolNames = Prefs.getBooleanPref(TOOLNAMES, getDefaultLayoutPref(TOOLNAMES));
            sShowConnect = Prefs.getBooleanPref(CONNECT, getDefaultLayoutPref(CONNECT));
            sShowExtension = Prefs.getBooleanPref(EXTENSION, getDefaultLayoutPref(EXTENSION));
            sShowFullPath = Prefs.getBooleanPref(FULLPATH, getDefaultLayoutPref(FULLPATH));
            sAllFiles = Prefs.getBooleanPref(ALLFILES, getDefaultLayoutPref(ALLFILES));
            sSaveActivate = Prefs.getBooleanPref(ACTIVATE, getDefaultLayoutPref(ACTIVATE));
            sSaveExport = Prefs.getBooleanPref(EXPORT, getDefaultLayoutPref(EXPORT));
        }
    }

    public static String[] getHelpInfo() {
        // Returns a pair: the help map file name for the "matlab" product and "creating_guis"
        // topic, then the "preferences" anchor.
        return new String[] {MLHelpServices.getMapfileName("matlab", "creating_guis"), "preferences"};
    }
}
