// Stand-in for the maker's desktop widget library ConfirmationDialogPrefsPanel: the preference panel that
// lists the confirmation dialogs of the desktop's tools; each tool describes its dialogs as DialogItems.
package com.mathworks.mlwidgets.prefs;

public class ConfirmationDialogPrefsPanel {
    /** One confirmation dialog: what it asks, the boolean preference that turns it on, its tool, its default. */
    public static class DialogItem {
        private final String fDescription;
        private final String fKey;
        private final String fGroup;
        private final boolean fDefault;

        public DialogItem(String description, String key, String group, boolean defaultValue) {
            fDescription = description;
            fKey = key;
            fGroup = group;
            fDefault = defaultValue;
        }
    }
}
