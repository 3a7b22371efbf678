/*
 * Reads one region's fields from a map of struct fields, with keys fixed by the sender, into final
 * typed fields.
 */
package com.mathworks.mde.embeddedoutputs;

import java.util.Map;

public final class RegionData {
    private final int fRegionLineNumber;
    private final String fRegionString;
    private final int fRegionNumber;
    private final String fRegionUid;
    private final boolean fSectionBreak;
    private final int fSectionNumber;

    public RegionData(Map<String, Object> dataStructFields) {
        // Numbers arrive as Double and are truncated to int, so 12.0 becomes 12. A missing key
        // makes the unboxing throw NullPointerException, and a value of another type throws
        // ClassCastException.
        fRegionLineNumber = (int) (double) ((Double) dataStructFields.get("regionLineNumber"));
        fRegionString = ((String) dataStructFields.get("regionString"));
        fRegionNumber = (int) (double) ((Double) dataStructFields.get("regionNumber"));
        fRegionUid = ((String) dataStructFields.get("regionUid"));
        // The "endOfSection" key fills the section-break flag, and it must be present, because
        // null cannot be unboxed to boolean.
        fSectionBreak = ((Boolean) dataStructFields.get("endOfSection"));
        fSectionNumber = (int) (double) ((Double) dataStructFields.get("sectionNumber"));
    }

    public int getRegionLineNumber() {
        return fRegionLineNumber;
    }

    public String getRegionString() {
        return fRegionString;
    }

    public int getRegionNumber() {
        return fRegionNumber;
    }

    public String getRegionUid() {
        return fRegionUid;
    }

    public boolean isSectionBreak() {
        return fSectionBreak;
    }

    public int getSectionNumber() {
        return fSectionNumber;
    }
}
