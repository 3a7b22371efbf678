package com.mathworks.mde.editor.codepad;

import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;

/**
 * The <code>CodepadOptions</code> is used to manage and display the
 * available options.
 *
 */
public final class CodepadOptions
{
    /**
     * Each key below is stored as "Editor" + constant, e.g. "EditorCodepadHighVisible"; only the
     * written form may change without losing saved values.
     */
    static final String CODEPAD_HIGHLIGHTING = "CodepadHighVisible"; //$NON-NLS-1$
    private static final String CODEPAD_HIGHLIGHTING_COLOR =  "highlight-lines"; //$NON-NLS-1$
    static final String CODEPAD_BOLD_TITLES = "CodepadBoldTitlesVer2"; //$NON-NLS-1$ 
    static final String CODE_BLOCK_DIVIDERS = "CodeBlockDividers"; //$NON-NLS-1$ 
    static final String CODEPAD_DEFAULT_OUTPUT = "CodepadDefaultOutputFormat"; //$NON-NLS-1$
    public static final String DEFAULT_IMAGE_TYPE = "default"; //$NON-NLS-1$


    /**
     * Static-only holder; never instantiated.
     */
    private CodepadOptions()
    {} 

    /**
     * Update the code pad options preferences
     */
    public static void setCodepadDisplayOptions(final boolean enableHighlightingVisible, final Color highlightColor, 
                                   final boolean enableCodeDividers) {
        Prefs.setBooleanPref("Editor"+CODEPAD_HIGHLIGHTING, enableHighlightingVisible);
        PrefsAWT.setColorPref("Editor"+CODEPAD_HIGHLIGHTING_COLOR, highlightColor);
        Prefs.setBooleanPref("Editor"+CODE_BLOCK_DIVIDERS, enableCodeDividers);
    }

    /**
     * Gets the code divider preference
     */
    public static boolean isCodeDividersOn()
    {
        // Dividers default to on when the preference has never been written.
        return Prefs.getBooleanPref("Editor"+CODE_BLOCK_DIVIDERS, true);
    }

    /**
     * Gets the boolean value of the highlighting preference
     */
    public static boolean isCodepadHighlightingOn() 
    {
        return Prefs.getBooleanPref("Editor"+CODEPAD_HIGHLIGHTING, true);
    }
    
    /**
     * Gets the highlighting color preference
     */
    public static Color getCodepadHighlightingColor()
    {
        // Unlike the boolean getters, the color comes from EditorPrefsAccessor rather than a
        // direct Prefs lookup.
        return EditorPrefsAccessor.getHighlightingColor();
    }
    
    /**
     * Gets the code pad bold preference
     */
    static boolean isCodepadBoldTitlesOn() 
    {
        // Default is on when the preference is unset.
        return Prefs.getBooleanPref("Editor"+CODEPAD_BOLD_TITLES, true);
    }

}
