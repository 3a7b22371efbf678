/*
 * Reads a language's file extensions from its preference, falling back to the language's default
 * list. A language that is not an EditorLanguageUtils.Language has none.
 */
package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.services.Prefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The editor's preferences of each language: the extensions of its files ("Editor" + prefix + "Extensions",
 * separated by ";").
 */
public class EditorPreferences {
    private EditorPreferences() {
    }

    public static List<String> getFileExtensions(EditorLanguage language) {
        if (!(language instanceof EditorLanguageUtils.Language)) {
            return Collections.emptyList();
        }
        EditorLanguageUtils.Language known = (EditorLanguageUtils.Language) language;
        String list = Prefs.getStringPref("Editor" + known.getPrefix() + "Extensions", known.getDefaultExtensions());
        // An empty preference gives an empty list rather than one empty extension; "m;mlx" gives
        // [m, mlx].
        return list.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(list.split(";"));
    }
}
