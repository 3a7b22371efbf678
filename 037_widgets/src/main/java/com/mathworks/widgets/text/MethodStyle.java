package com.mathworks.widgets.text;

/**
 * How the editor shows method names: plain, in italics or in bold, by the value of the preference that keeps it.
 */
public enum MethodStyle {
    NONE("none", "None"), ITALIC("italic", "Italic"), BOLD("bold", "Bold");

    private final String fPrefValue;
    private final String fText;

    MethodStyle(String prefValue, String text) {
        fPrefValue = prefValue;
        fText = text;
    }

    public String getPrefValue() {
        return fPrefValue;
    }

    /** The style of a preference value; NONE for any other value. */
    public static MethodStyle fromPrefValue(String value) {
        for (MethodStyle style : values()) {
            if (style.fPrefValue.equals(value)) {
                return style;
            }
        }
        return NONE;
    }

    public String toString() {
        return fText;
    }
}
