package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.EditorLanguageUtils;

/**
 * The M language of the editor: its files (.m) are coloured by the editor's own M kit.
 */
public class MLanguage extends EditorLanguageUtils.Language {
    public static final String M_MIME_TYPE = "text/m-MATLAB";
    public static final MLanguage INSTANCE = new MLanguage();

    public MLanguage() {
        super("M-File", "m-", "m", null);
    }
}
