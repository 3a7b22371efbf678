package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme;

import java.awt.Color;
import java.awt.Font;

/**
 * Static access to the editor's stored preferences; each setting is read and written under a key
 * that starts with "Editor".
 */
public class EditorOptions {
    /**
     * Each of these values, prefixed with "Editor", matches a key used below: "TabToSpaces"
     * becomes "EditorTabToSpaces".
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
    
    private static final String AUTO_WRAP_COMMENTS = "AutoWrapComments";
	private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";
	private static final String AUTO_TERMINATE_LAST_LINE = "AutoTerminateLastLine";
	
    static final int PRINTSTYLE_BW = 1;
    static final int PRINTSTYLE_COLOR = 2;
    static final int PRINTSTYLE_STYLED = 3;
    
    public static final int NAMEDBUFFER_CREATE = 1;
    public static final int NAMEDBUFFER_DONTCREATE = 2;
    
    /**
     * Only static members, so no instances are created.
     */
    private EditorOptions() {}

    /**
     * Returns the user preference for integer that deals with
     * the behavior of named buffers.
     *
     */
    public static int getNamedBufferOption() {
        // Gives NAMEDBUFFER_CREATE until the user has stored another choice.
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
     * The key and default live in their own methods so that getShowNewFilePrompt and the
     * confirmation dialog item in getDialogItems read the same preference the same way.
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
     * Shared with getDialogItems for the same reason as the new-file prompt key.
     */
    static String getPromptWhenSavingInDebugKey() {
        return "EditorPromptBeforeExitingDebugMode";
    }
    
    static boolean getDefaultPromptWhenSavingInDebug() {
        return true;
    }
    
    static int getPrintOptions() {
        return EditorPrefsAccessor.getPrintOptions();
    }

    static void setPrintOptions(int options) {
        Prefs.setIntegerPref("EditorPrintOptions", options);
    }
    
    static int getMRUSize() {
        // Four entries until the user stores a size.
        return Prefs.getIntegerPref("EditorMRUSize", 4);
    }
    
    static void setMRUSize(int size) {
        // Sizes outside 0 to 9 are dropped without an error: setMRUSize(10) leaves the stored size
        // as it was.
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
        // An empty string means no other editor has been stored.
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
        // Data tips are off until turned on.
        return Prefs.getBooleanPref("EditorEnableDataTips", false);
    }

    static void setDataTips(boolean enabled) {
        Prefs.setBooleanPref("EditorEnableDataTips", enabled);
    }
    
    static boolean isReopenFilesUponStart() {
        return Prefs.getBooleanPref("EditorReloadFiles", true);
    }
    
    static void setReopenFilesUponStart(boolean reopen) {
        Prefs.setBooleanPref("EditorReloadFiles", reopen);
    }
    
    public static boolean getBuiltinEditor() {
        return Prefs.getBooleanPref("EditorBuiltinEditor", true);
    }

    static void setBuiltinEditor(boolean builtin) {
        Prefs.setBooleanPref("EditorBuiltinEditor", builtin);
    }
    
    static boolean isTabCompletionEnabled() {
        return KeyboardPrefs.isEditorTabCompletionEnabled();
    }

    public static int getSpacesPerTab() {
        return EditorPrefsAccessor.getSpacesPerTab();
    }
    
    public static void setSpacesPerTab(int spaces) {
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
        // Stores the scheme's internal name rather than the object; a null scheme throws
        // NullPointerException before anything is written.
        Prefs.setStringPref("EditorMFunctionIndentType", scheme.getInternalName());
    }
    
    public static boolean isTabChangedToSpaces() {
        return EditorPrefsAccessor.isTabChangedToSpaces();
    }
    
    public static void setTabChangedToSpaces(boolean convert) {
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
	// Comment width is 75 columns until the user stores another value.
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

    /**
     * Writes the flag and the color as two separate preferences; the color key is the flag key
     * with "-color" appended.
     */
    static void setCaretRowHighlightingOptions(boolean enabled, Color color) {
	Prefs.setBooleanPref("Editorhighlight-caret-row-boolean", 
	                     enabled);
	PrefsAWT.setColorPref("Editorhighlight-caret-row-boolean-color", color);
    }

    static boolean isTextLimitOn() {
        return EditorPrefsAccessor.isTextLimitOn();
    }

    static void setTextLimitOn(boolean enabled) {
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
	    return Prefs.getBooleanPref("EditorAutoReloadFiles", true);
	}
	
	static void setAutoReloadFilesFromDisc(boolean enabled) {
	    Prefs.setBooleanPref("EditorAutoReloadFiles", enabled);
	}
	
	static boolean isAutoTerminateLastLine() {
	    // Off by default, unlike the other boolean editor options here that default to true.
	    return Prefs.getBooleanPref("EditorAutoTerminateLastLine", false);
	}
	
	static void setAutoTerminateLastLine(boolean enabled) {
	    Prefs.setBooleanPref("EditorAutoTerminateLastLine", enabled);
	}
    
    static void setPrintingBodyCustomFont(Font font) {
        Prefs.setFontPref("EditorTextFont", font);
    }

    static void setPrintingHeaderCustomFont(Font font) {
        Prefs.setFontPref("EditorHeaderFont", font);
    }
    
    /**
     * Builds a new array on each call. Both items belong to the Editor group and reuse the keys
     * and defaults from the key and default methods above, so the dialog panel and the editor
     * agree.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem [] getDialogItems() {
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
}
