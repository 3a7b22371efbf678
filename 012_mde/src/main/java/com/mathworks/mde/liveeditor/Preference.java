/*
 * Lists the Live Editor preferences as enum constants. Each constant carries its stored name, its
 * value class and its default, and all of them here use Boolean. The accessors are
 * package-private, so only classes in this package can read them. Callers such as the auto-coding
 * panel find constants through valueOf by their Java constant name, not by the stored name.
 * Renaming a constant therefore breaks those lookups, even when the stored name stays the same.
 */
package com.mathworks.mde.liveeditor;

/**
 * Live Editor preferences, each with its stored name, value type and
 * default value.
 */
public enum Preference {
    /**
     * The Java constant name is what valueOf matches, and the quoted string is the stored name;
     * the two are separate, so either can change without the other.
     */
    DATATIPS("DataTips", Boolean.class, true),
    AUTOMATIC_CODING("AutomaticCoding", Boolean.class, true),
    AUTOMATIC_CODING_CURLY_PARENTHESES("AutomaticCodingCurlyParentheses",
        Boolean.class, true),
    AUTOMATIC_CODING_DOUBLE_QUOTES("AutomaticCodingDoubleQuotes", Boolean.class,
        true), AUTOMATIC_CODING_ROUND_PARENTHESES(
        "AutomaticCodingRoundParentheses", Boolean.class, true),
    AUTOMATIC_CODING_SINGLE_QUOTES("AutomaticCodingSingleQuotes", Boolean.class,
        true), AUTOMATIC_CODING_SPLIT_COMMENT(
        "AutomaticCodingSplitComment", Boolean.class, true),
    AUTOMATIC_CODING_SPLIT_DOUBLE_QUOTE_STRING(
        "AutomaticCodingSplitDoubleQuoteString", Boolean.class, true),
    AUTOMATIC_CODING_SPLIT_SINGLE_QUOTE_STRING(
        "AutomaticCodingSplitSingleQuoteString", Boolean.class, true),
    AUTOMATIC_CODING_SPLIT_PARENTHESES(
        "AutomaticCodingSplitParentheses", Boolean.class, true),
    AUTOMATIC_CODING_SQUARE_PARENTHESES(
        "AutomaticCodingSquareParentheses", Boolean.class, true),
    AUTOMATIC_CODING_COMPLETE_CONTROL_FLOWS(
        "AutomaticCodingCompleteControlFlows", Boolean.class, true),
    AUTOMATIC_CODING_COMPLETE_DEFINITIONS(
        "AutomaticCodingCompleteDefinitions", Boolean.class, true),
    SMART_FORMATTING(
        "SmartFormatting", Boolean.class, true),
    SMART_FORMATTING_EQUATION(
        "SmartFormattingEquation", Boolean.class, true),
    SMART_FORMATTING_HYPERLINK_AUTOMATIC(
        "SmartFormattingHyperlink", Boolean.class, true),
    SMART_FORMATTING_HYPERLINK_URLTAG(
        "SmartFormattingHyperlinkUrltag", Boolean.class, true),
    SMART_FORMATTING_HYPERLINK_LABELURL(
        "SmartFormattingHyperlinkLabelurl", Boolean.class, true),
    SMART_FORMATTING_SYMBOL_TRADEMARKCOPYRIGHT(
        "SmartFormattingSymbolTrademarkCopyright", Boolean.class, true),
    SMART_FORMATTING_ITALICBOLDSTAR(
        "SmartFormattingItalicBoldStar", Boolean.class, true),
    SMART_FORMATTING_ITALICBOLDUNDERSCORE(
        "SmartFormattingItalicBoldUnderscore", Boolean.class, true),
    SMART_FORMATTING_MONOSPACE(
        "SmartFormattingMonospace", Boolean.class, true),
    SMART_FORMATTING_TITLE(
        "SmartFormattingTitle", Boolean.class, true),
    SMART_FORMATTING_HEADING(
        "SmartFormattingHeading", Boolean.class, true),
    SMART_FORMATTING_BULLETEDLIST(
        "SmartFormattingBulletedlist", Boolean.class, true),
    SMART_FORMATTING_NUMBEREDLIST(
        "SmartFormattingNumberedlist", Boolean.class, true),
    SMART_FORMATTING_SECTIONBREAK_SEPARATOR(
        "SmartFormattingSectionBreakSeparator", Boolean.class, true),
    SMART_FORMATTING_SECTIONBREAK_HEADING(
        "SmartFormattingSectionBreakHeading", Boolean.class, true),
    /* The default depends on the machine: animation frame rate throttling is
     * on by default only when at most 4 processors are available.
     */
    EMBEDDEDOUTPUTS_ANIMATION_THROTTLE(
        "EmbeddedOutputsThrottleFrameRate", Boolean.class,
        Runtime.getRuntime().availableProcessors() <= 4),

    /**
     * This is the only constant whose shown default is false; every other one is true, apart from
     * the throttle default that depends on the machine.
     */
    SMOOTH_SCROLLING("SmoothScrolling", Boolean.class, false),

    DEBUGGING_STEP_IN_ENABLED("EnableInlineStepInButtons", Boolean.class, true),
    DEBUGGING_STEP_IN_USER_ONLY("StepIntoUserFunctionsOnly", Boolean.class, true),

    /* Automatic Code Completion */
    SHOW_AUTOMATICALLY("ShowAutomatically", Boolean.class, true),
    SHOW_ON_TAB("ShowOnTab", Boolean.class, true),
    ACCEPT_ON_RIGHT_ARROW("AcceptOnRightArrow", Boolean.class, true),;

    /**
     * The stored name, kept apart from the Java constant name.
     */
    private final String fName;
    /**
     * Holds the Class object passed in, typed as Object; each constant shown passes Boolean.class.
     */
    private final Object fValueClass;
    /**
     * Set once per constant when the enum class is initialized. The throttle default is therefore
     * fixed at that moment and does not follow later changes to the processor count.
     */
    private final Object fDefaultValue;

    /**
     * Enum constructors run only while the constants are being created, so these three values
     * cannot change afterwards.
     */
    Preference(final String pName, final Object pValueClass, final Object pDefaultValue) {
        fName = pName;
        fValueClass = pValueClass;
        fDefaultValue = pDefaultValue;
    }

    /**
     * Package-private, so code outside com.mathworks.mde.liveeditor cannot read the stored name.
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
