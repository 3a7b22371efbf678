/*
 * Lists the Live Editor preferences, each pairing a stored preference name with the class of its
 * value and a default value. They are grouped into data tips, automatic coding, smart formatting,
 * embedded output, programming aids and debugging, and every one is a Boolean switch except
 * PROGRAMMING_AIDS, an Integer defaulting to 0. Defaults are computed once, when the enum is
 * initialized. Two of them depend on the machine: the animation frame-rate throttle defaults to
 * true only with two or fewer processors (true on 2 cores, false on 8), and smooth scrolling
 * defaults to false on Macintosh. Code in this package reads the three values through the getters.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.util.PlatformInfo;

/**
 * Enumeration of preferences provided for the Live Script Editor
 */
public enum Preference {

    ///////////////////////////////////////
    //  Data Tips                        //
    ///////////////////////////////////////
    
    // Preference                           (preference name,                        class,      default value                   )
    DATATIPS                               ("DataTips",                              Boolean.class, true                            ),
    
    ///////////////////////////////////////
    //  Automatic Coding                 //
    ///////////////////////////////////////
    
    // Preference                           (preference name,                        class,      default value                   )
    AUTOMATIC_CODING                       ("AutomaticCoding",                       Boolean.class, true                            ),
    /**
     * These sub-options sit alongside AUTOMATIC_CODING, but nothing in this enum links them to it,
     * so any dependency on the master switch lives in the code that reads them.
     */
    AUTOMATIC_CODING_CURLY_PARENTHESES     ("AutomaticCodingCurlyParentheses",       Boolean.class, true                            ),
    AUTOMATIC_CODING_DOUBLE_QUOTES         ("AutomaticCodingDoubleQuotes",           Boolean.class, true                            ),
    AUTOMATIC_CODING_ROUND_PARENTHESES     ("AutomaticCodingRoundParentheses",       Boolean.class, true                            ),
    AUTOMATIC_CODING_SINGLE_QUOTES         ("AutomaticCodingSingleQuotes",           Boolean.class, true                            ),
    AUTOMATIC_CODING_SPLIT_COMMENT         ("AutomaticCodingSplitComment",           Boolean.class, true                            ),
    AUTOMATIC_CODING_SPLIT_DOUBLE_QUOTE_STRING ("AutomaticCodingSplitDoubleQuoteString", Boolean.class, true                        ),
    AUTOMATIC_CODING_SPLIT_SINGLE_QUOTE_STRING ("AutomaticCodingSplitSingleQuoteString", Boolean.class, true                        ),
    AUTOMATIC_CODING_SQUARE_PARENTHESES    ("AutomaticCodingSquareParentheses",      Boolean.class, true                            ),
    AUTOMATIC_CODING_COMPLETE_CONTROL_FLOWS("AutomaticCodingCompleteControlFlows",   Boolean.class, true                            ),
    AUTOMATIC_CODING_COMPLETE_DEFINITIONS  ("AutomaticCodingCompleteDefinitions",    Boolean.class, true                            ),

    ///////////////////////////////////////
    //  Smart Formatting                 //
    ///////////////////////////////////////

    // Preference                           (preference name,                        class,      default value                   )
    SMART_FORMATTING                       ("SmartFormatting",                       Boolean.class, true                            ),
    /**
     * All smart-formatting sub-options default to true. Constant names do not always match their
     * strings: SMART_FORMATTING_HYPERLINK_AUTOMATIC is stored as "SmartFormattingHyperlink". Look
     * preferences up by getName rather than by deriving the name from the constant.
     */
    SMART_FORMATTING_EQUATION           ("SmartFormattingEquation",                  Boolean.class, true                            ),
    SMART_FORMATTING_HYPERLINK_AUTOMATIC ("SmartFormattingHyperlink",               Boolean.class, true                            ),
    SMART_FORMATTING_HYPERLINK_URLTAG   ("SmartFormattingHyperlinkUrltag",          Boolean.class, true                            ),
    SMART_FORMATTING_HYPERLINK_LABELURL ("SmartFormattingHyperlinkLabelurl",        Boolean.class, true                            ),
    SMART_FORMATTING_SYMBOL_TRADEMARKCOPYRIGHT ("SmartFormattingSymbolTrademarkCopyright",Boolean.class, true                            ),
    SMART_FORMATTING_ITALICBOLDSTAR    ("SmartFormattingItalicBoldStar",            Boolean.class, true                            ),
    SMART_FORMATTING_ITALICBOLDUNDERSCORE ("SmartFormattingItalicBoldUnderscore",    Boolean.class, true                            ),
    SMART_FORMATTING_MONOSPACE         ("SmartFormattingMonospace",                 Boolean.class, true                            ),
    SMART_FORMATTING_TITLE             ("SmartFormattingTitle",                     Boolean.class, true                            ),
    SMART_FORMATTING_HEADING           ("SmartFormattingHeading",                   Boolean.class, true                            ),
    SMART_FORMATTING_BULLETEDLIST      ("SmartFormattingBulletedlist",              Boolean.class, true                            ),
    SMART_FORMATTING_NUMBEREDLIST      ("SmartFormattingNumberedlist",              Boolean.class, true                            ),
    SMART_FORMATTING_SECTIONBREAK_SEPARATOR ("SmartFormattingSectionBreakSeparator", Boolean.class, true                            ),
    SMART_FORMATTING_SECTIONBREAK_HEADING ("SmartFormattingSectionBreakHeading",    Boolean.class, true                            ),

    ///////////////////////////////////////
    //  Embedded Output and Animation    //
    ///////////////////////////////////////

    // Preference                           (preference name,                        class,      default value                   )
    EMBEDDEDOUTPUTS_ANIMATION_THROTTLE     ("EmbeddedOutputsThrottleFrameRate",      Boolean.class, Runtime.getRuntime().availableProcessors() <= 2   ),
    /**
     * PlatformInfo is consulted once, at class initialization, so this default is false on
     * Macintosh, true elsewhere, and fixed for the session.
     */
    SMOOTH_SCROLLING                       ("SmoothScrolling",                       Boolean.class, !PlatformInfo.isMacintosh()     ),

    ///////////////////////////////////////
    //  Programming Aids                 //
    ///////////////////////////////////////

    // Preference                           (preference name,                        class,      default value                   )
    PROGRAMMING_AIDS("ProgrammingAids", Integer.class, 0),

    ///////////////////////////////////////
    //  Debugging                        //
    ///////////////////////////////////////
    
    // Preference                          (preference name,                        class,      default value                   )
    DEBUGGING_STEP_IN_USER_ONLY ("StepIntoUserFunctionsOnly",                       Boolean.class,    true ),
    /**
     * The lone semicolon ends the constant list, so a new constant with a trailing comma can be
     * added above it without editing the previous line.
     */
    ;

    /**
     * This is the name string from the first column, for example "DataTips" for DATATIPS.
     */
    private final String fName;
    /**
     * Holds a Class object such as Boolean.class, but it is typed as Object, so callers must cast
     * it before using it as a Class.
     */
    private final Object fValueClass;
    /**
     * This is a boxed value of the type in fValueClass: a Boolean for every constant except
     * PROGRAMMING_AIDS, whose default is Integer 0.
     */
    private final Object fDefaultValue;
    
    /**
     * Enum constructors are implicitly private, and all three final fields are assigned only here.
     */
    private Preference(final String name, final Object valueClass, final Object defaultValue) {
        fName = name;
        fValueClass = valueClass;
        fDefaultValue = defaultValue;
    }
    
    /**
     * The getters are package-private, so only code in this package can read a preference's name,
     * class or default.
     */
    String getName() {
        return fName;
    }
    
    Object getValueClass() {
        return fValueClass;
    }

    Object getDefaultValue() {
        return fDefaultValue;
    }
}
