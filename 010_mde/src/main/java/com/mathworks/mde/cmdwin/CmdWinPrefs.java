/*
 * Caches Command Window and general display preferences in static fields, loaded once from Prefs
 * with defaults when the class is first used. Each setter updates its cached field and writes the
 * same key back to Prefs, and the getters return the cache. Print options are the exception: they
 * are read from Prefs on each call. The print-font getters test bits of that print word to choose
 * between the view's current font and stored font preferences. Delimiter matching is kept as one
 * packed int and decoded by SyntaxDelimiterOptions.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxDelimiterOptions;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Font;

/**
 * This maintains persistent information about the Command Window
 * preferences.  It loads and stores the Prefs.
 */
public class CmdWinPrefs
{
    /**
     * Values for the keybinding scheme; the stored scheme defaults to 0, which is EMACS_KEYS.
     */
    final static int EMACS_KEYS = 0;
    final static int WINDOWS_KEYS = 1;
    final static int MAC_KEYS = 2;
    
    // Setting names.
    private final static String ARROWS_NAVIGATE = "ArrowsNavigate";
    private final static String SHOW_CLEAR_CONFIRM = "ClearConfirmation";
    
    /**
     * Cached preference values filled by the static initializer. After that, only the setters
     * below change them.
     */
    private static int sKeybindingScheme;
    private static int sTabSize;
    private static boolean sTabCompleting;
    private static int sSessionSize;
    private static boolean sWrapLines;
    private static boolean sShowClearWindowConfirm;
    private static String sNumericFormat;
    private static String sNumericDisplay;
    private static boolean sEightyColumnLimit;
    private static boolean sArrowsMeanNavigate;
    private static int sDelimOptions;

    static
    {
        sKeybindingScheme = Prefs.getIntegerPref("CommandWindowKeyBindingScheme", 0);
        // Tab width defaults to 8 spaces on Unix and 4 elsewhere when no preference is stored.
        sTabSize = Prefs.getIntegerPref("CommandWindowSpacesPerTab", PlatformInfo.isUnix() ? 8 : 4);
        sTabCompleting = Prefs.getBooleanPref("CommandWindowTabCompletion", true);
        sSessionSize = Prefs.getIntegerPref("CommandWindowMinSessionSize", 5000);
        sWrapLines = Prefs.getBooleanPref("CommandWindowWrapLines", false);
        sNumericFormat = Prefs.getStringPref("GeneralNumFormat", "short");
        sNumericDisplay = Prefs.getStringPref("GeneralNumDisplay", "loose");
        sEightyColumnLimit = Prefs.getBooleanPref("GeneralEightyColumns", true);
        sArrowsMeanNavigate = Prefs.getBooleanPref("CommandWindowArrowsNavigate", false);
        // The delimiter options default to 3 and are held as a single packed int.
        sDelimOptions = Prefs.getIntegerPref("CommandWindowDelimiterOptions", 3);
        sShowClearWindowConfirm = Prefs.getBooleanPref("CommandWindowClearConfirmation", true);
    }

    public static int  getKeybindingScheme()
    {
        return sKeybindingScheme;
    }
    
    /**
     * Package-private write-through setter. The cache changes first, then Prefs is written under
     * the key the initializer reads, so the next load restores the value.
     */
    static void setKeybindingScheme(int style)
    {
        sKeybindingScheme = style;
        Prefs.setIntegerPref("CommandWindowKeyBindingScheme", style);
    }

    public static int getTabSize()
    {
        return sTabSize;
    }

    static void setTabSize(int size)
    {
        sTabSize = size;
        Prefs.setIntegerPref("CommandWindowSpacesPerTab", size);
    }

    public static boolean isTabCompleting()
    {
        return sTabCompleting;
    }

    static void setTabCompleting(boolean tabCompleting)
    {
        sTabCompleting = tabCompleting;
        Prefs.setBooleanPref("CommandWindowTabCompletion", tabCompleting);
    }

    /** Whether the function browser button shows beside the prompt. */
    static void setShowFunctionBrowser(boolean show)
    {
        // Writes straight to Prefs; this class keeps no cached field or getter for this setting.
        Prefs.setBooleanPref("CommandWindowShowFunctionBrowser", show);
    }

    public static int getSessionSize()
    {
        return sSessionSize;
    }

    static void setSessionSize(int sessionSize)
    {
        sSessionSize = sessionSize;
        Prefs.setIntegerPref("CommandWindowMinSessionSize", sessionSize);
    }

    public static boolean isWrapLines()
    {
        return sWrapLines;
    }

    static void setWrapLines(boolean wrapLines)
    {
        sWrapLines = wrapLines;
        Prefs.setBooleanPref("CommandWindowWrapLines", wrapLines);
    }

    public static boolean shouldShowClearConfirmation()
    {
        return sShowClearWindowConfirm;
    }

    public static void setShowClearConfirmation(boolean show)
    {
        sShowClearWindowConfirm = show;
        Prefs.setBooleanPref("CommandWindowClearConfirmation", sShowClearWindowConfirm);
    }

    public static String getNumericFormat()
    {
        return sNumericFormat;
    }

    static void setNumericFormat(String numericFormat)
    {
        sNumericFormat = numericFormat;
        Prefs.setStringPref("GeneralNumFormat", numericFormat);
    }

    public static String getNumericDisplay()
    {
        return sNumericDisplay;
    }

    static void setNumericDisplay(String numericDisplay)
    {
        sNumericDisplay = numericDisplay;
        Prefs.setStringPref("GeneralNumDisplay", numericDisplay);
    }

    public static boolean isEightyColumnLimit()
    {
        return sEightyColumnLimit;
    }

    static void setEightyColumnLimit(boolean eightyColumnLimit)
    {
        sEightyColumnLimit = eightyColumnLimit;
        Prefs.setBooleanPref("GeneralEightyColumns", eightyColumnLimit);
    }

    /**
     * Fixed names and tags that are never read from Prefs.
     */
    public static String getDisplayName()
    {
        return "Command Window";
    }

    public static String getFontPrefsTagName()
    {
        return "CommandWindow";
    }

    public static String getDefaultFont()
    {
        return "CodeFont";
    }

    public static int getPrintOptions()
    {
        // Unlike the other getters, this reads Prefs on each call, defaulting to
        // sDefaultPrintOptions. The word passes through EditorPrefsAccessor.correctPrintOptions
        // before it is returned.
        return EditorPrefsAccessor.correctPrintOptions(Prefs.getIntegerPref("CommandWindowPrintOptions", sDefaultPrintOptions));
    }

    public static boolean getNavigateWithArrows()
    {
        return sArrowsMeanNavigate;
    }

    static void setNavigateWithArrows(boolean arrowsMeanNavigate)
    {
        sArrowsMeanNavigate = arrowsMeanNavigate;
        Prefs.setBooleanPref("CommandWindowArrowsNavigate", sArrowsMeanNavigate);
    }

    // Printing Bits
    public static final int PRINT_HEADER = 0x00000001;

    public static final int PRINT_LINE_NUMBERS = 0x00000004;
	public static final int PRINT_LINE_WRAP = 0x00000008;

    public static final int PRINT_HEADER1_STYLE = 0x00100000;
    public static final int PRINT_PAGENUM2_STYLE = 0x20000000;
    public static final int PRINT_DOUBLE_LINE = 0x02000000;

	public static final int SYNTAX_BW     = 0x00001000; // Black and white printing
    public static final int SYNTAX_COLOR  = 0x00000800; // Color printing

	/**
	 * Both syntax bits together; masking the options with this selects the print-colour mode.
	 */
	public static final int SYNTAX_STYLE          = SYNTAX_BW | SYNTAX_COLOR;
    public static final int SYNTAX_OPTIONS_MASK   = SYNTAX_STYLE;

    public static final int TEXT_FONT            = 0x00008000;  // use text font
    /**
     * A distinct bit (0x4000) from TEXT_FONT (0x8000). Only getPrintingHeaderFont tests it, while
     * getPrintingBodyFont tests TEXT_FONT.
     */
    public static final int HEADER_FONT          = 0x00004000;  // Same as TEXT_FONT

	/**
	 * ORs to 0x2210D009. As a constant expression it is fixed at compile time, so getPrintOptions
	 * can use it even though it is declared after the static block.
	 */
	private static final int sDefaultPrintOptions = SYNTAX_BW |
													PRINT_HEADER |
													TEXT_FONT | HEADER_FONT |
													PRINT_LINE_WRAP |
                                                    PRINT_HEADER1_STYLE | 
                                                    PRINT_PAGENUM2_STYLE | 
                                                    PRINT_DOUBLE_LINE;

	/**
	 *  The font used for printing the body text.
	 */
	public static Font getPrintingBodyFont()
	{
		// Use the Command Window font unless a separate printing font is chosen.
		int printOptions = getPrintOptions();

        // With TEXT_FONT set, the body font is the view's current font converted to points.
        // Otherwise it is the stored body-font preference, falling back to that same view font.
        if ((printOptions & TEXT_FONT) != 0)
		{
			return FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont());
		}
		else
		{
			return Prefs.getFontPref("CommandWindowTextFont",
									 FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont()));
		}
	}

	/**
	 *  The font used for printing the header.
	 */
	public static Font getPrintingHeaderFont()
	{
		int printOptions = getPrintOptions();

		// With HEADER_FONT set, the header matches the body font; otherwise it is the stored
		// header font, falling back to the body font. Both bits are in the defaults, so both fonts
		// come from the view unless correctPrintOptions or a stored word clears them.
		if ((printOptions & HEADER_FONT) != 0)
		{
			return getPrintingBodyFont();
		}
		else
		{
			return Prefs.getFontPref("CommandWindowHeaderFont",
									 getPrintingBodyFont());
		}
	}

    static int getDelimiterMatchingOptions()
    {
        return sDelimOptions;
    }

    static void setDelimiterMatchingOption(int newOptions)
    {
        sDelimOptions = newOptions;
        Prefs.setIntegerPref("CommandWindowDelimiterOptions", newOptions);
    }

    public static boolean isDelimMatchingWhileTyping()
    {
        // Each delimiter query decodes the cached packed word on every call; none of them reads
        // Prefs.
        return SyntaxDelimiterOptions.isDelimMatchingWhileTyping(getDelimiterMatchingOptions());
    }

    public static boolean isDelimMatchingWhileMousing()
    {
        return SyntaxDelimiterOptions.isDelimMatchingWhileMousing(getDelimiterMatchingOptions());
    }

    public static int getDelimMatchTypeWhileTyping()
    {
        return SyntaxDelimiterOptions.getDelimMatchTypeWhileTyping(getDelimiterMatchingOptions());
    }

    public static int getDelimMismatchTypeWhileTyping()
    {
        return SyntaxDelimiterOptions.getDelimMismatchTypeWhileTyping(getDelimiterMatchingOptions());
    }

    public static int getDelimMatchTypeWhileMousing()
    {
        return SyntaxDelimiterOptions.getDelimMatchTypeWhileMousing(getDelimiterMatchingOptions());
    }

    public static int getDelimMismatchTypeWhileMousing()
    {
        return SyntaxDelimiterOptions.getDelimMismatchTypeWhileMousing(getDelimiterMatchingOptions());
    }
}
/* end CmdWinPrefs */
