package com.mathworks.mde.array;

import com.mathworks.mwswing.MJComboBox;

/**
 * The choice of the Array Editor's default number display format, in the order of the format indices
 * that ArrayEditorPrefs stores.
 */
class FormatPrefComboBox extends MJComboBox<String>
{
    private static final String[] FORMATS = {
        "short", "long", "short e", "long e", "short g", "long g", "hex", "bank", "+", "rational"
    };

    FormatPrefComboBox()
    {
        super(FORMATS);
        int format = ArrayEditorPrefs.getDefaultFormat();
        setSelectedIndex(format >= 0 && format < FORMATS.length ? format : 0);
    }

    /** Stores the chosen format as the default. */
    void savePreference()
    {
        ArrayEditorPrefs.setDefaultFormat(getSelectedIndex());
    }
}
