package com.mathworks.widgets.text.verilog;

import com.mathworks.widgets.text.EditorLanguageUtils;

/**
 * The Verilog language of the editor: its files (v) open with VerilogKit.
 */
public class VerilogLanguage extends EditorLanguageUtils.Language {
    public static final VerilogLanguage INSTANCE = new VerilogLanguage();

    private VerilogLanguage() {
        super("Verilog", "verilog-", "v", VerilogKit.class);
    }
}
