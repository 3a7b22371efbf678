/*
 * Holds the editor's user preferences as static getters and setters, and each setter writes one or
 * more keys in the shared Prefs store. Most keys are "Editor" followed by the setting's name.
 * Several getters read through EditorPrefsAccessor, KeyboardPrefs, ColorPrefs or SyntaxTextPane,
 * while their setters write the key here directly, so both sides must use the same key string for
 * a saved value to show up. The colour methods for the other languages build their keys with
 * CodeSyntax.getColorPrefKey, so each getter and its setter meet on the same key. getDialogItems
 * passes two confirmation prompts to a preferences panel by key and default, and the codepad
 * methods store publishing options and turn them into the names a publish command takes.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme;

import java.awt.Color;
import java.awt.Font;

/**
 * Every member is static, and the private constructor below stops anyone from creating an
 * instance.
 */
public class EditorOptions {
    /**
     * Key suffixes. With the "Editor" prefix, several of them match keys written below: "Editor" +
     * "TabToSpaces" gives "EditorTabToSpaces", as setTabChangedToSpaces writes, and "Editor" +
     * "MRUSize" gives the key getMRUSize reads.
     */
    static final String TAB_TO_SPACE = "TabToSpaces";
    static final String EMACS_STYLE_TAB = "EmacsTab";
    static final String SPACES_PER_INDENT = "SpacesPerIndent";
    static final String MOSTRECENTLYUSED = "MRU";
    static final String UNREGISTERED_EDITOR = "Unregistered";
    static final String MRU_SIZE = "MRUSize";
    static final String NAMED_BUFFER_OPTION = "NamedBufferOption";
    static final String SHOW_NEW_FILE_PROMPT = "ShowNewFilePrompt";
    static final String PROMPT_BEFORE_EXITING_DEBUG = "PromptBeforeExitingDebugMode";
    static final String REG_TEXTFIELD_ENTRY = "OtherEditorTextFieldEntry";
    static final String MAX_COMMENT_WIDTH = "MaxCommentWidth";
    
    /**
     * Same suffix scheme: "Editor" + AUTO_WRAP_COMMENTS is the key isAutowrapComments reads, and
     * the other two match isAutoReloadFilesFromDisc and isAutoTerminateLastLine.
     */
    private static final String AUTO_WRAP_COMMENTS = "AutoWrapComments";
	private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";
	private static final String AUTO_TERMINATE_LAST_LINE = "AutoTerminateLastLine";
	
    static final int PRINTSTYLE_BW = 1;
    static final int PRINTSTYLE_COLOR = 2;
    static final int PRINTSTYLE_STYLED = 3;
    
    /**
     * The two named buffer choices. getNamedBufferOption returns NAMEDBUFFER_CREATE when nothing
     * has been stored.
     */
    public static final int NAMEDBUFFER_CREATE = 1;
    public static final int NAMEDBUFFER_DONTCREATE = 2;
    
    private EditorOptions() {}

    /**
     * Returns the user preference for integer that deals with
     * the behavior of named buffers.
     *
     */
    public static int getNamedBufferOption() {
        // The key equals "Editor" + NAMED_BUFFER_OPTION, and setNamedBufferOption writes the same
        // literal, so a rename must change both methods together.
        return Prefs.getIntegerPref("EditorNamedBufferOption",
                                    NAMEDBUFFER_CREATE);
    }

    /**
     * Sets the user preference integer that deals with
     * the behavior of named buffers.
     *
     */
    static void setNamedBufferOption(int option) {
        Prefs.setIntegerPref("EditorNamedBufferOption", option);
    }

    /**
     * The key and default sit in their own methods because getShowNewFilePrompt and getDialogItems
     * both use them, so the editor and the confirmation panel refer to one preference.
     */
    static String getShowNewFilePromptKey() {
        return "EditorShowNewFilePrompt";
    }

    static boolean getDefaultShowNewFilePromptValue() {
        return true;
    }

    public static boolean getShowNewFilePrompt() {
        return Prefs.getBooleanPref(getShowNewFilePromptKey(),
                                    getDefaultShowNewFilePromptValue());
    }

    private static void setShowNewFilePrompt(boolean show) {
        Prefs.setBooleanPref(getShowNewFilePromptKey(), show);
    }
    
    /**
     * Key and default for the debug-mode prompt. In this class only getDialogItems uses them,
     * passing them to the confirmation panel.
     */
    static String getPromptWhenSavingInDebugKey() {
        return "EditorPromptBeforeExitingDebugMode";
    }
    
    static boolean getDefaultPromptWhenSavingInDebug() {
        return true;
    }
    
    /**
     * Reads through EditorPrefsAccessor, but setPrintOptions writes "EditorPrintOptions" directly.
     * A saved value only comes back if both use that key.
     */
    static int getPrintOptions() {
        return EditorPrefsAccessor.getPrintOptions();
    }

    static void setPrintOptions(int options) {
        Prefs.setIntegerPref("EditorPrintOptions", options);
    }
    
    static int getMRUSize() {
        // The default is 4.
        return Prefs.getIntegerPref("EditorMRUSize", 4);
    }
    
    static void setMRUSize(int size) {
        // Only sizes 0 to 9 are stored. Any other value, such as 10 or -1, is dropped without
        // notice, and the earlier size stays in place.
        if(size >=0 && size <= 9)
            Prefs.setIntegerPref("EditorMRUSize", size);
    }

    static boolean getShowLineNumbers() {
        return EditorPrefsAccessor.getShowLineNumbers();
    }

    static void setShowLineNumbers(boolean show) {
        Prefs.setBooleanPref("EditorShowLineNumbers", show);
    }
    
    public static String getOtherEditor() {
        return Prefs.getStringPref("EditorOtherEditor", "");
    }

    static void setOtherEditor(String editor) {
        Prefs.setStringPref("EditorOtherEditor", editor);
    }

    public static String getOtherEditorTextFieldEntry() {
        return Prefs.getStringPref("EditorOtherEditorTextFieldEntry", "");
    }

    static void setOtherEditorTextFieldEntry(String entry) {
        Prefs.setStringPref("EditorOtherEditorTextFieldEntry", entry);
    }

    static void setGraphicalDebugging(boolean enabled) {
        Prefs.setBooleanPref("EditorGraphicalDebugging", enabled);
    }

    static boolean getDataTips() {
        // Data tips default to off.
        return Prefs.getBooleanPref("EditorEnableDataTips", false);
    }

    static void setDataTips(boolean enabled) {
        Prefs.setBooleanPref("EditorEnableDataTips", enabled);
    }
    
    static boolean isReopenFilesUponStart() {
        // Uses the key "EditorReloadFiles", which is separate from "EditorAutoReloadFiles" used by
        // isAutoReloadFilesFromDisc, so changing one of these switches has no effect on the other.
        return Prefs.getBooleanPref("EditorReloadFiles", true);
    }
    
    static void setReopenFilesUponStart(boolean reopen) {
        Prefs.setBooleanPref("EditorReloadFiles", reopen);
    }
    
    public static boolean getBuiltinEditor() {
        // Defaults to true, so the built-in editor stays selected until this key is set to false.
        return Prefs.getBooleanPref("EditorBuiltinEditor", true);
    }

    static void setBuiltinEditor(boolean builtin) {
        Prefs.setBooleanPref("EditorBuiltinEditor", builtin);
    }
    
    static boolean isTabCompletionEnabled() {
        // Tab completion is read from KeyboardPrefs, and this class has no setter for it.
        return KeyboardPrefs.isEditorTabCompletionEnabled();
    }

    /** The key bindings: 1 Windows, 2 Emacs, 3 Macintosh. */
    static int getKeyBindingScheme() {
        return EditorPrefsAccessor.getKeyBindingScheme();
    }

    static void setKeyBindingScheme(int scheme) {
        // Stores the scheme number exactly as given. The values are the ones listed for
        // getKeyBindingScheme.
        Prefs.setIntegerPref("EditorKeyBindingScheme", scheme);
    }

    /** The bracket matching choices, packed as SyntaxDelimiterOptions reads them. */
    static int getDelimiterMatchingOption() {
        // The default 3 is a packed value in the same form, so setDelimiterMatchingOption must
        // receive the whole packed int rather than a single choice.
        return Prefs.getIntegerPref("EditorDelimiterOptions", 3);
    }

    static void setDelimiterMatchingOption(int options) {
        Prefs.setIntegerPref("EditorDelimiterOptions", options);
    }

    public static int getSpacesPerTab() {
        return EditorPrefsAccessor.getSpacesPerTab();
    }
    
    public static void setSpacesPerTab(int spaces) {
        // Spaces per tab and spaces per indent are kept under separate keys, "EditorSpacesPerTab"
        // and "EditorSpacesPerIndent", so setting one leaves the other unchanged.
        Prefs.setIntegerPref("EditorSpacesPerTab", spaces);
    }
    
    static int getSpacesPerIndent() {
	return EditorPrefsAccessor.getSpacesPerIndent();
    }
	
    static void setSpacesPerIndent(int spaces) {
	Prefs.setIntegerPref("EditorSpacesPerIndent", spaces);
    }
    
    public static MatlabFunctionIndentingScheme getMatlabIndentingScheme() {
        return EditorPrefsAccessor.getMatlabIndentingScheme();
    }
    
    public static void setMatlabIndentingScheme(MatlabFunctionIndentingScheme scheme) {
        // Stores the scheme by its getInternalName string. A null scheme throws
        // NullPointerException here, before anything is written.
        Prefs.setStringPref("EditorMFunctionIndentType", scheme.getInternalName());
    }
    
    public static boolean isTabChangedToSpaces() {
        return EditorPrefsAccessor.isTabChangedToSpaces();
    }
    
    public static void setTabChangedToSpaces(boolean convert) {
        // Writes "EditorTabToSpaces", the key formed from TAB_TO_SPACE. isTabChangedToSpaces reads
        // it back through EditorPrefsAccessor.
        Prefs.setBooleanPref("EditorTabToSpaces", convert);
    }
    
    static boolean isEmacsStyleTab() {
        return EditorPrefsAccessor.isEmacsStyleTab();
    }
    
    static void setEmacsStyleTab(boolean enabled) {
	Prefs.setBooleanPref("EditorEmacsTab", enabled);
    }
    
    static Font getFont() {
        return EditorPrefsAccessor.getFont();
    }
    
    
    public static int getMaxCommentWidth() {
	// The default width is 75. Auto-wrapping of comments, read by isAutowrapComments, defaults to
	// true.
	return Prefs.getIntegerPref("EditorMaxCommentWidth", 75);
    }
    
    public static void setMaxCommentWidth(int width) {
	Prefs.setIntegerPref("EditorMaxCommentWidth", width);
    }

    public static boolean isAutowrapComments() {
	return Prefs.getBooleanPref("EditorAutoWrapComments", true);
    }

    public static void setAutoWrapComments(boolean enabled) {
	Prefs.setBooleanPref("EditorAutoWrapComments", enabled);
    }

    static boolean isCaretRowHighlightingOn() {
	return EditorPrefsAccessor.isHighlightCaretRow();
    }
	
    static Color getHighlightCaretRowColor() {
	return EditorPrefsAccessor.getHighlightCaretRowColor();
    }

    static void setCaretRowHighlightingOptions(boolean enabled, Color color) {
	// Writes two keys in order: the on/off switch under "Editorhighlight-caret-row-boolean", then
	// the colour under the same key with "-color" appended. The colour is written through PrefsAWT
	// rather than Prefs.
	Prefs.setBooleanPref("Editorhighlight-caret-row-boolean", 
	                     enabled);
	PrefsAWT.setColorPref("Editorhighlight-caret-row-boolean-color", color);
    }

    static boolean isTextLimitOn() {
        return EditorPrefsAccessor.isTextLimitOn();
    }

    static void setTextLimitOn(boolean enabled) {
        // The text limit setters write four keys ("EditorRightTextLineVisible",
        // "EditorRightTextLineLimit", "EditorRightTextLimitLineWidth" and
        // "EditorRightTextLimitLineColor"). Their getters read them back through
        // EditorPrefsAccessor.
        Prefs.setBooleanPref("EditorRightTextLineVisible", enabled);
    }

    static int getTextLimit() {
        return EditorPrefsAccessor.getTextLimit();
    }

    static void setTextLimit(int limit) {
        Prefs.setIntegerPref("EditorRightTextLineLimit", limit);
    }

    static void setTextLimitLineWidth(Integer width) {
        Prefs.setIntegerPref("EditorRightTextLimitLineWidth", width);
    }

    static int getTextLimitLineWidth() {
        return EditorPrefsAccessor.getTextLimitLineWidth();
    }
    
    static Color getTextLimitLineColor() {
        return EditorPrefsAccessor.getTextLimitLineColor();
    }

    static void setTextLimitLineColor(Color color) {
        Prefs.setColorPref("EditorRightTextLimitLineColor", color);
    }
    
	static boolean isAutoReloadFilesFromDisc() {
	    // Defaults to true. It is separate from isReopenFilesUponStart, which uses
	    // "EditorReloadFiles".
	    return Prefs.getBooleanPref("EditorAutoReloadFiles", true);
	}
	
	static void setAutoReloadFilesFromDisc(boolean enabled) {
	    Prefs.setBooleanPref("EditorAutoReloadFiles", enabled);
	}
	
	static boolean isAutoTerminateLastLine() {
	    // Defaults to false.
	    return Prefs.getBooleanPref("EditorAutoTerminateLastLine", false);
	}
	
	static void setAutoTerminateLastLine(boolean enabled) {
	    Prefs.setBooleanPref("EditorAutoTerminateLastLine", enabled);
	}
    
    static void setPrintingBodyCustomFont(Font font) {
        // The printing fonts are stored under "EditorTextFont" for the body and "EditorHeaderFont"
        // for the header. This class only writes them.
        Prefs.setFontPref("EditorTextFont", font);
    }

    static void setPrintingHeaderCustomFont(Font font) {
        Prefs.setFontPref("EditorHeaderFont", font);
    }
    
    public static ConfirmationDialogPrefsPanel.DialogItem [] getDialogItems() {
        // Builds a new two-item array on every call. Each item holds a looked-up message, a
        // preference key, the Editor group label and a default. The keys and defaults come from
        // the key methods above, so the panel and getShowNewFilePrompt refer to the same key and
        // default.
        return new ConfirmationDialogPrefsPanel.DialogItem [] {
            new ConfirmationDialogPrefsPanel.DialogItem(EditorUtils.lookup("msg.NewFilePrompt"), 
                           getShowNewFilePromptKey(),
                           EditorUtils.lookup("pref.general.Editor"), 
                           getDefaultShowNewFilePromptValue()),
                           
            new ConfirmationDialogPrefsPanel.DialogItem(EditorUtils.lookup("msg.PromptBeforeExitingDebug"), 
                           getPromptWhenSavingInDebugKey(),
                           EditorUtils.lookup("pref.general.Editor"), 
                           getDefaultPromptWhenSavingInDebug())
            };
    }

    // The other languages: colours by CodeSyntax's preferences, highlighting, method names, indenting.

    private static Color getCodeColor(String language, String token) {
        // Colours are read through ColorPrefs but written through Prefs.setColorPref. Both go by
        // the key that CodeSyntax.getColorPrefKey builds from a language and a token, such as
        // ("Java", "keyword").
        return com.mathworks.services.ColorPrefs.getColorPref(CodeSyntax.getColorPrefKey(language, token));
    }

    private static void setCodeColor(String language, String token, Color color) {
        Prefs.setColorPref(CodeSyntax.getColorPrefKey(language, token), color);
    }

    static Color getJavaKeywordsColor() { return getCodeColor("Java", "keyword"); }
    static Color getJavaCommentColor() { return getCodeColor("Java", "comment"); }
    static Color getJavaStringColor() { return getCodeColor("Java", "string"); }
    static Color getJavaCharColor() { return getCodeColor("Java", "char"); }
    static Color getJavaErrorsColor() { return getCodeColor("Java", "error"); }

    static void setJavaColors(Color comment, Color error, Color keyword, Color string, Color character) {
        // The argument order (comment, error, keyword, string, character) differs from the order
        // of the getters above, so callers must match arguments by position, not by the getter
        // order.
        setJavaLikeColors("Java", comment, error, keyword, string, character);
    }

    static Color getCKeywordsColor() { return getCodeColor("C", "keyword"); }
    static Color getCCommentColor() { return getCodeColor("C", "comment"); }
    static Color getCStringColor() { return getCodeColor("C", "string"); }
    static Color getCCharColor() { return getCodeColor("C", "char"); }
    static Color getCErrorsColor() { return getCodeColor("C", "error"); }
    static Color getCPreprocesorColor() { return getCodeColor("C", "preprocessor"); }

    static void setCColors(Color comment, Color error, Color keyword, Color string, Color character, Color preprocessor) {
        // C writes the five tokens it shares with Java first, then its sixth token,
        // "preprocessor".
        setJavaLikeColors("C", comment, error, keyword, string, character);
        setCodeColor("C", "preprocessor", preprocessor);
    }

    private static void setJavaLikeColors(String language, Color comment, Color error, Color keyword, Color string, Color character) {
        // Writes five keys one after another, each on its own. The token strings must match those
        // the getters read, such as "char" for the character colour, or a saved colour is never
        // read back.
        setCodeColor(language, "comment", comment);
        setCodeColor(language, "error", error);
        setCodeColor(language, "keyword", keyword);
        setCodeColor(language, "string", string);
        setCodeColor(language, "char", character);
    }

    static Color getHTMLTagColor() { return getCodeColor("HTML", "tag"); }
    static Color getHTMLCommentColor() { return getCodeColor("HTML", "comment"); }
    static Color getHTMLErrorsColor() { return getCodeColor("HTML", "error"); }
    static Color getHTMLValueColor() { return getCodeColor("HTML", "value"); }
    static Color getHTMLArgumentColor() { return getCodeColor("HTML", "argument"); }
    static Color getHTMLCharColor() { return getCodeColor("HTML", "char"); }
    static Color getHTMLDeclarationColor() { return getCodeColor("HTML", "declaration"); }

    static void setHTMLColors(Color tag, Color comment, Color error, Color value, Color argument, Color character, Color declaration) {
        // HTML writes its seven tokens directly, because its set (tag, value, argument,
        // declaration) differs from the five tokens Java and C share.
        setCodeColor("HTML", "tag", tag);
        setCodeColor("HTML", "comment", comment);
        setCodeColor("HTML", "error", error);
        setCodeColor("HTML", "value", value);
        setCodeColor("HTML", "argument", argument);
        setCodeColor("HTML", "char", character);
        setCodeColor("HTML", "declaration", declaration);
    }

    /**
     * M highlighting is read through EditorPrefsAccessor. Java, C and HTML read their own keys
     * here, and each defaults to true.
     */
    static boolean isMSyntaxHighlightingEnabled() { return EditorPrefsAccessor.isMSyntaxHighlightingEnabled(); }
    static void setMSyntaxHighlightingEnabled(boolean enabled) { Prefs.setBooleanPref("EditorMSyntaxHighlighting", enabled); }
    static boolean isJavaSyntaxHighlightingEnabled() { return Prefs.getBooleanPref("EditorJavaSyntaxHighlighting", true); }
    static void setJavaSyntaxHighlightingEnabled(boolean enabled) { Prefs.setBooleanPref("EditorJavaSyntaxHighlighting", enabled); }
    static boolean isCSyntaxHighlightingEnabled() { return Prefs.getBooleanPref("EditorCSyntaxHighlighting", true); }
    static void setCSyntaxHighlightingEnabled(boolean enabled) { Prefs.setBooleanPref("EditorCSyntaxHighlighting", enabled); }
    static boolean isHTMLSyntaxHighlightingEnabled() { return Prefs.getBooleanPref("EditorHTMLSyntaxHighlighting", true); }
    static void setHTMLSyntaxHighlightingEnabled(boolean enabled) { Prefs.setBooleanPref("EditorHTMLSyntaxHighlighting", enabled); }

    /** How method names are shown: "none", "italic" or "bold". */
    static String getJavaMethodType() { return Prefs.getStringPref("EditorJavaMethodType", "none"); }
    static void setJavaMethodType(String type) { Prefs.setStringPref("EditorJavaMethodType", type); }
    /**
     * C has its own key, separate from Java's, and both default to "none".
     */
    static String getCMethodType() { return Prefs.getStringPref("EditorCMethodType", "none"); }
    static void setCMethodType(String type) { Prefs.setStringPref("EditorCMethodType", type); }

    /** How lines are indented as they are typed: "NoIndent", "BlockIndent" or "SmartIndent". */
    static String getMIndentMode() { return Prefs.getStringPref("EditorMIndentMode", "SmartIndent"); }
    static void setMIndentMode(String mode) { Prefs.setStringPref("EditorMIndentMode", mode); }
    /**
     * Each language has its own indent mode key, and all three default to "SmartIndent".
     */
    static String getJavaIndentMode() { return Prefs.getStringPref("EditorJavaIndentMode", "SmartIndent"); }
    static void setJavaIndentMode(String mode) { Prefs.setStringPref("EditorJavaIndentMode", mode); }
    static String getCIndentMode() { return Prefs.getStringPref("EditorCIndentMode", "SmartIndent"); }
    static void setCIndentMode(String mode) { Prefs.setStringPref("EditorCIndentMode", mode); }

    /** How code inside M functions is indented: "ClassicFunctionIndent", "MixedFunctionIndent" or "AllFunctionIndent". */
    static String getMFunctionIndentMode() { return EditorPrefsAccessor.getMFunctionIndentMode(); }
    /**
     * Writes "EditorMFunctionIndentType", the same key setMatlabIndentingScheme writes, so
     * whichever of the two runs last sets the stored value.
     */
    static void setMFunctionIndentMode(String mode) { Prefs.setStringPref("EditorMFunctionIndentType", mode); }

    /** The extensions of a language's files, by the prefix of its content type (as "m-"). */
    static String[] getFileExtensions(String prefix) {
        // Extensions are read through SyntaxTextPane, while setFileExtensions writes the key
        // directly.
        return SyntaxTextPane.getFileExtensions(prefix);
    }

    static void setFileExtensions(String prefix, String[] extensions) {
        // Builds the key as "Editor" + prefix + "Extensions", so prefix "m-" gives
        // "Editorm-Extensions". The list is joined with semicolons, so {"m", "mdl"} is stored as
        // "m;mdl". A null array throws NullPointerException in String.join.
        Prefs.setStringPref("Editor" + prefix + "Extensions", String.join(";", extensions));
    }

    // Autosave: the backups of changed files, kept every so many minutes.

    static boolean isAutoSaveOn() { return Prefs.getBooleanPref("EditorAutoSaveOn", true); }
    /**
     * The autosave interval defaults to 5.
     */
    static int getAutoSaveInt() { return Prefs.getIntegerPref("EditorAutoSaveInt", 5); }
    static boolean isAutoSaveUntitledOn() { return Prefs.getBooleanPref("EditorAutoSaveUntitled", true); }
    static boolean isAutoSaveSameDirectory() { return Prefs.getBooleanPref("EditorAutoSaveSameDirectory", true); }
    /**
     * When no directory is stored, the default is the JVM's java.io.tmpdir property, read again on
     * each call.
     */
    static String getAutoSaveDirectory() { return Prefs.getStringPref("EditorAutoSaveDirectory", System.getProperty("java.io.tmpdir")); }
    /**
     * Chooses which extension preference applies: replace (the default) or append. Both extensions
     * default to "asv".
     */
    static boolean isAutoSaveExtensionReplaced() { return Prefs.getBooleanPref("EditorAutoSaveReplaceExtension", true); }
    static String getAutoSaveReplaceExt() { return Prefs.getStringPref("EditorAutoSaveReplaceExt", "asv"); }
    static String getAutoSaveAppendExt() { return Prefs.getStringPref("EditorAutoSaveAppendExt", "asv"); }
    static boolean isAutoSaveDeleteFilesOn() { return Prefs.getBooleanPref("EditorAutoSaveDeleteFiles", true); }

    /** Whether a file name is that of an autosave backup: it ends with the autosave extension. */
    public static boolean isAutoSaveFilename(String name) {
        // Picks the replace or append extension by the same switch that
        // isAutoSaveExtensionReplaced reads, so the check follows the current setting.
        String extension = isAutoSaveExtensionReplaced() ? getAutoSaveReplaceExt() : getAutoSaveAppendExt();
        // Compares in lower case with a leading dot. With "asv", both "Foo.ASV" and "foo.m.asv"
        // match, but "fooasv" does not because it has no dot. A null name throws
        // NullPointerException.
        return name.toLowerCase().endsWith("." + extension.toLowerCase());
    }

    // Cell mode (codepad) and publishing.

    static boolean isCodepadHighlightingOn() { return Prefs.getBooleanPref("EditorCodepadHighlighting", true); }
    /**
     * When no colour is stored, the default is new Color(0xFFFFE0), and a fresh Color object is
     * built on each call.
     */
    static Color getCodepadHighlightingColor() { return Prefs.getColorPref("EditorCodepadHighlightingColor", new Color(0xFFFFE0)); }
    static boolean isCodepadBoldTitlesOn() { return Prefs.getBooleanPref("EditorCodepadBoldTitles", true); }

    static void setCodepadDisplayOptions(boolean highlighting, Color color, boolean boldTitles) {
        // Writes the three display keys together. They are the same keys the three getters above
        // read.
        Prefs.setBooleanPref("EditorCodepadHighlighting", highlighting);
        Prefs.setColorPref("EditorCodepadHighlightingColor", color);
        Prefs.setBooleanPref("EditorCodepadBoldTitles", boldTitles);
    }

    static boolean isCodepadRestrictOutputOn() { return Prefs.getBooleanPref("EditorCodepadRestrictOutput", false); }
    /**
     * Defaults to 0. Restricting output defaults to off.
     */
    static int getCodepadMaxOutputLines() { return Prefs.getIntegerPref("EditorCodepadMaxOutputLines", 0); }

    static void setCodepadOptions(boolean evalCode, boolean newFigure, boolean displayCode, String format,
                                  boolean defaultStylesheet, String customStylesheet, boolean defaultOutputLocation,
                                  String customOutputLocation, boolean restrictOutput, Integer maxOutputLines) {
        // Writes ten keys in a fixed order, each matching a getter in this section, such as
        // "EditorCodepadEvalCode" for isCodepadEvalCodeOn.
        Prefs.setBooleanPref("EditorCodepadEvalCode", evalCode);
        Prefs.setBooleanPref("EditorCodepadNewFigure", newFigure);
        Prefs.setBooleanPref("EditorCodepadDisplayCode", displayCode);
        Prefs.setStringPref("EditorCodepadDefaultFormat", format);
        Prefs.setBooleanPref("EditorCodepadDefaultStylesheet", defaultStylesheet);
        Prefs.setStringPref("EditorCodepadCustomStylesheet", customStylesheet);
        Prefs.setBooleanPref("EditorCodepadDefaultOutputLocation", defaultOutputLocation);
        Prefs.setStringPref("EditorCodepadCustomOutputLocation", customOutputLocation);
        Prefs.setBooleanPref("EditorCodepadRestrictOutput", restrictOutput);
        // maxOutputLines is unboxed with intValue, so a null value throws NullPointerException
        // after the first nine keys have already been written.
        Prefs.setIntegerPref("EditorCodepadMaxOutputLines", maxOutputLines.intValue());
    }

    static boolean isCodepadDisplayCodeOn() { return Prefs.getBooleanPref("EditorCodepadDisplayCode", true); }
    static boolean isCodepadEvalCodeOn() { return Prefs.getBooleanPref("EditorCodepadEvalCode", true); }
    static boolean isCodepadNewFigureOn() { return Prefs.getBooleanPref("EditorCodepadNewFigure", true); }
    static boolean isCodepadDefaultStylesheetOn() { return Prefs.getBooleanPref("EditorCodepadDefaultStylesheet", true); }
    static String getCodepadCustomStylesheet() { return Prefs.getStringPref("EditorCodepadCustomStylesheet", ""); }
    static boolean isCodepadDefaultOutputLocation() { return Prefs.getBooleanPref("EditorCodepadDefaultOutputLocation", true); }
    static String getCodepadCustomOutputLocation() { return Prefs.getStringPref("EditorCodepadCustomOutputLocation", ""); }

    /** The publishing format, by its name in the preferences (as pref.codepad.FormatHTML gives it). */
    static String getCodepadDefaultFormat() {
        // The default is the localized display name from pref.codepad.FormatHTML, so the stored
        // format is a display name. convertCodepadDefaultFormat turns it back into a command name.
        return Prefs.getStringPref("EditorCodepadDefaultFormat", EditorApplication.intlString("pref.codepad.FormatHTML"));
    }

    /** The publish command's name of a format, from its name in the preferences: html, doc, ppt, xml or latex. */
    static String convertCodepadDefaultFormat(String format) {
        // Each pair holds a resource key and the command's name for that format. Display names are
        // looked up again on every call.
        String[][] formats = {{"pref.codepad.FormatHTML", "html"}, {"pref.codepad.FormatWord", "doc"}, {"pref.codepad.FormatPPT", "ppt"},
                              {"pref.codepad.FormatXML", "xml"}, {"pref.codepad.FormatLatex", "latex"}};
        for (String[] f : formats) {
            // The first display name equal to the stored one wins. A null format throws
            // NullPointerException here.
            if (format.equals(EditorApplication.intlString(f[0]))) {
                return f[1];
            }
        }
        // Names that match no pair fall back to "html". This includes a name stored while a
        // different display language was active, since it no longer equals any current lookup.
        return "html";
    }

    static String getCodepadImageFileType() { return Prefs.getStringPref("EditorCodepadImageFileType", "PNG"); }

    /** The publish command's name of an image type ("png" for PNG). */
    static String convertCodepadImageFileType(String type) {
        // Lower-cases using the default locale. A null type throws NullPointerException.
        return type.toLowerCase();
    }

    static boolean isCodepadScreenshotCaptureOn() { return Prefs.getBooleanPref("EditorCodepadScreenshotCapture", false); }
    static boolean isCodepadRestrictWidthOn() { return Prefs.getBooleanPref("EditorCodepadRestrictWidth", false); }
    /**
     * The width defaults to 600 and the height, below, to 400. Restricting width and restricting
     * height are each off by default.
     */
    static int getCodepadMaxImageWidth() { return Prefs.getIntegerPref("EditorCodepadMaxImageWidth", 600); }
    static boolean isCodepadRestrictHeightOn() { return Prefs.getBooleanPref("EditorCodepadRestrictHeight", false); }
    static int getCodepadMaxImageHeight() { return Prefs.getIntegerPref("EditorCodepadMaxImageHeight", 400); }
    static boolean isCodepadThumbnailOn() { return Prefs.getBooleanPref("EditorCodepadThumbnail", true); }

    static void setCodepadImageOptions(String type, boolean screenshot, boolean restrictWidth, int width,
                                       boolean restrictHeight, int height, boolean thumbnail) {
        // Writes seven keys in order, each matching a getter above, such as
        // "EditorCodepadMaxImageWidth" for getCodepadMaxImageWidth. Type strings are stored as
        // given, and convertCodepadImageFileType lower-cases them when they are read.
        Prefs.setStringPref("EditorCodepadImageFileType", type);
        Prefs.setBooleanPref("EditorCodepadScreenshotCapture", screenshot);
        Prefs.setBooleanPref("EditorCodepadRestrictWidth", restrictWidth);
        Prefs.setIntegerPref("EditorCodepadMaxImageWidth", width);
        Prefs.setBooleanPref("EditorCodepadRestrictHeight", restrictHeight);
        Prefs.setIntegerPref("EditorCodepadMaxImageHeight", height);
        Prefs.setBooleanPref("EditorCodepadThumbnail", thumbnail);
    }
}
