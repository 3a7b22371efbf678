package com.mathworks.widgets.text.matlab;

/**
 * How the code inside M functions is indented, stored by its internal name.
 */
public enum MatlabFunctionIndentingScheme {
    CLASSIC("ClassicFunctionIndent", "Indent nested functions only"),
    MIXED("MixedFunctionIndent", "Indent all functions except the first"),
    ALL("AllFunctionIndent", "Indent all functions");

    private final String fInternalName;
    private final String fDisplayName;

    MatlabFunctionIndentingScheme(String internalName, String displayName) {
        fInternalName = internalName;
        fDisplayName = displayName;
    }

    public String getInternalName() {
        return fInternalName;
    }

    /** The scheme of an internal name; MIXED for a name that is none of them. */
    public static MatlabFunctionIndentingScheme fromInternalName(String internalName) {
        for (MatlabFunctionIndentingScheme scheme : values()) {
            if (scheme.fInternalName.equals(internalName)) {
                return scheme;
            }
        }
        return MIXED;
    }

    public String toString() {
        return fDisplayName;
    }
}
