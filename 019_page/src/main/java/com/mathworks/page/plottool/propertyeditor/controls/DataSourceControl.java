package com.mathworks.page.plottool.propertyeditor.controls;

import javax.swing.event.CellEditorListener;

/**
 * A control that edits the name of the workspace variable a plot takes its data from. A source
 * that has a mode property (such as XDataMode) gets its name; the engine switches that mode when
 * the source is set.
 */
public class DataSourceControl extends TextControl {
    private final boolean fHasMode;
    private String fModePropertyName;

    public DataSourceControl(String propertyName, CellEditorListener editorListener, boolean hasMode) {
        super(propertyName, editorListener);
        fHasMode = hasMode;
    }

    public void setModePropertyName(String modePropertyName) {
        fModePropertyName = fHasMode ? modePropertyName : null;
    }
}
