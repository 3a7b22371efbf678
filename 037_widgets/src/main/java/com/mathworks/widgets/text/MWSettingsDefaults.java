package com.mathworks.widgets.text;

import org.netbeans.editor.SettingsDefaults;

/**
 * Defaults for the settings of the MW kits, read from the editor preferences when the class is loaded.
 */
public class MWSettingsDefaults extends SettingsDefaults {

    public static final Boolean defaultEmacsSmartTab = Boolean.valueOf(EditorPrefsAccessor.isEmacsStyleTab());

    public static final Integer defaultSpacesPerTab = Integer.valueOf(EditorPrefsAccessor.getSpacesPerTab());

    public static final Integer defaultSpacesPerIndent = Integer.valueOf(EditorPrefsAccessor.getSpacesPerIndent());

    public static final Boolean defaultExpandTabs = Boolean.valueOf(EditorPrefsAccessor.isTabChangedToSpaces());
}
