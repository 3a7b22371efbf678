package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.EditorLanguageUtils;

/**
 * The TLC language of the editor: its files (tlc) open with TLCKit.
 */
public class TLCLanguage extends EditorLanguageUtils.Language {
    public static final TLCLanguage INSTANCE = new TLCLanguage();

    private TLCLanguage() {
        super("TLC", "tlc-", "tlc", TLCKit.class);
    }
}
