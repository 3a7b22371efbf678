package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;

/**
 * The constructs of M code that the editor can fold, each with its preferences: whether it folds
 * ("Editorcode-folding-" + id + "-enable") and whether it opens folded ("Editorcode-folding-" + id +
 * "-initially-folded").
 */
public enum MFoldType {
    FUNCTION("function", "Functions", true),
    CLASSDEF("classdef", "Class definitions", true),
    CELL("cell", "Cells", true),
    HELP("help", "Help comments", true),
    BLOCK_COMMENT("block-comment", "Block comments", true),
    IF("if", "if/else blocks", false),
    FOR("for", "for blocks", false),
    PARFOR("parfor", "parfor blocks", false),
    WHILE("while", "while blocks", false),
    SWITCH("switch", "switch/case blocks", false),
    TRY("try", "try/catch blocks", false);

    private final String fId;
    private final String fTableEntry;
    private final boolean fEnabledByDefault;

    MFoldType(String id, String tableEntry, boolean enabledByDefault) {
        fId = id;
        fTableEntry = tableEntry;
        fEnabledByDefault = enabledByDefault;
    }

    /** The construct as the preferences table names it. */
    public String getPrefTableEntry() {
        return fTableEntry;
    }

    public boolean isFoldEnabled() {
        return Prefs.getBooleanPref("Editorcode-folding-" + fId + "-enable", fEnabledByDefault);
    }

    public void setFoldEnabled(boolean enabled) {
        Prefs.setBooleanPref("Editorcode-folding-" + fId + "-enable", enabled);
    }

    public boolean isFoldedUponOpen() {
        return Prefs.getBooleanPref("Editorcode-folding-" + fId + "-initially-folded", false);
    }

    public void setFoldedUponOpen(boolean folded) {
        Prefs.setBooleanPref("Editorcode-folding-" + fId + "-initially-folded", folded);
    }
}
