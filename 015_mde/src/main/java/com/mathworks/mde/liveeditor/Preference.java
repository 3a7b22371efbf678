/*
 * Live editor preference keys, each pairing a stored name with a value class and a default. Every
 * entry is Boolean. Two defaults depend on the machine: the animation throttle on processor count
 * and smooth scrolling on the platform.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.util.PlatformInfo;

/**
 * Liveeditor preferences.
 */
public enum Preference {

    LINE_NUMBERS("LineNumbers", Boolean.class, false),
    DATATIPS("DataTips", Boolean.class, true),
    SMART_FORMATTING("SmartFormatting", Boolean.class, true),
    SMART_FORMATTING_EQUATION("SmartFormattingEquation", Boolean.class, true),
    SMART_FORMATTING_HYPERLINK_AUTOMATIC("SmartFormattingHyperlink", Boolean.class, true),
    SMART_FORMATTING_HYPERLINK_URLTAG("SmartFormattingHyperlinkUrltag", Boolean.class, true),
    SMART_FORMATTING_HYPERLINK_LABELURL("SmartFormattingHyperlinkLabelurl", Boolean.class, true),
    SMART_FORMATTING_ITALICBOLDSTAR("SmartFormattingItalicBoldStar", Boolean.class, true),
    SMART_FORMATTING_ITALICBOLDUNDERSCORE("SmartFormattingItalicBoldUnderscore", Boolean.class, true),
    SMART_FORMATTING_MONOSPACE("SmartFormattingMonospace", Boolean.class, true),
    SMART_FORMATTING_TITLE("SmartFormattingTitle", Boolean.class, true),
    SMART_FORMATTING_HEADING("SmartFormattingHeading", Boolean.class, true),
    SMART_FORMATTING_BULLETEDLIST("SmartFormattingBulletedlist", Boolean.class, true),
    SMART_FORMATTING_NUMBEREDLIST("SmartFormattingNumberedlist", Boolean.class, true),
    SMART_FORMATTING_SECTIONBREAK_SEPARATOR("SmartFormattingSectionBreakSeparator", Boolean.class, true),
    SMART_FORMATTING_SECTIONBREAK_HEADING("SmartFormattingSectionBreakHeading", Boolean.class, true),
    /**
     * The default is taken from the processor count when the enum is loaded. For example, 2
     * processors gives true, so throttling is on, and 4 gives false.
     */
    EMBEDDEDOUTPUTS_ANIMATION_THROTTLE("EmbeddedOutputsThrottleFrameRate", Boolean.class, Runtime.getRuntime().availableProcessors() <= 2),
    /**
     * Smooth scrolling defaults to off on Macintosh and on everywhere else.
     */
    SMOOTH_SCROLLING("SmoothScrolling", Boolean.class, !PlatformInfo.isMacintosh());

    private final String fName;
    /**
     * The value class is held as Object, so callers must cast it to Class themselves.
     */
    private final Object fValueClass;
    private final Object fDefaultValue;

    /**
     * Arguments are stored unchanged; the name is the key under which the value is looked up.
     */
    Preference(String name,
               Object valueClass,
               Object defaultValue) {
        fName = name;
        fValueClass = valueClass;
        fDefaultValue = defaultValue;
    }

    /**
     * Return the preference name.
     */
    String getName() {
        return fName;
    }

    /**
     * Return the preference value class.
     */
    Object getValueClass() {
        return fValueClass;
    }

    /**
     * Return the preference default value.
     */
    Object getDefaultValue() {
        return fDefaultValue;
    }
}
