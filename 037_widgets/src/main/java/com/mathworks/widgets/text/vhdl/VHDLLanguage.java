package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.EditorLanguageUtils;

/**
 * The VHDL language of the editor: its files (vhd, vhdl) open with VHDLKit.
 */
public class VHDLLanguage extends EditorLanguageUtils.Language {
    public static final VHDLLanguage INSTANCE = new VHDLLanguage();

    private VHDLLanguage() {
        super("VHDL", "vhdl-", "vhd;vhdl", VHDLKit.class);
    }
}
