package com.mathworks.widgets.text.java;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.MethodStyle;

/**
 * The colouring of Java files, which JavaKit takes from the colour preferences of the language, with the style
 * of method names.
 */
public class JavaSyntaxHighlighting implements EditorSyntaxHighlighting {

    /** The style of method names that the preferences hold ("EditorJavaMethodType"). */
    public static MethodStyle getJavaMethodStyle() {
        return MethodStyle.fromPrefValue(Prefs.getStringPref("EditorJavaMethodType", "none"));
    }

    public static void setJavaMethodStylePreference(MethodStyle style) {
        Prefs.setStringPref("EditorJavaMethodType", style.getPrefValue());
    }
}
