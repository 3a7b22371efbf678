package com.mathworks.widgets.text.java;

import com.mathworks.widgets.text.EditorLanguageUtils;

/**
 * The Java language of the editor: its files (java) open with JavaKit.
 */
public class JavaLanguage extends EditorLanguageUtils.Language {
    public static final JavaLanguage INSTANCE = new JavaLanguage();

    private JavaLanguage() {
        super("Java", "java-", "java", JavaKit.class);
    }
}
