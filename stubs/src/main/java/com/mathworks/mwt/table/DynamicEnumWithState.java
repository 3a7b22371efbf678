// Stand-in for the maker's older toolkit: the value of a table cell that is one of a list of choices, chosen
// in the cell from a drop-down list.
package com.mathworks.mwt.table;

public class DynamicEnumWithState {
    private final String[] fChoices;
    private String fCurrent;
    private boolean fEditable = true;

    public DynamicEnumWithState(String[] choices) {
        fChoices = choices.clone();
        fCurrent = choices.length > 0 ? choices[0] : "";
    }

    public String[] getChoices() {
        return fChoices.clone();
    }

    /** Whether the choice can be changed in the cell. */
    public boolean isEditable() {
        return fEditable;
    }

    public void setEditable(boolean editable) {
        fEditable = editable;
    }

    public String getCurrentString() {
        return fCurrent;
    }

    public void setCurrentString(String current) {
        fCurrent = current;
    }

    @Override
    public String toString() {
        return fCurrent;
    }
}
