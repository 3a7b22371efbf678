/*
 * Base for list-valued widgets. It keeps one ListTextField and forwards enablement, the Swing
 * component and validation display to it, while edits in the field fire the change listeners
 * inherited from AbstractParamWidget.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.matlab.api.deploytool.ValidationMessage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * The implementation for a widget around the ListTextField component.
 * Used for {@link FileListWidget} and {@link DirListWidget}
 */
public abstract class AbstractListWidget<T> extends AbstractParamWidget<List<T>> {
    private final ListTextField fField;

    protected AbstractListWidget(String paramName,
                                 String tooltip,
                                 ListTextFieldStyle style) {
        // With no filters given, the field receives an empty, modifiable list.
        this(paramName, tooltip, style, new ArrayList<FileFilter>());
    }

    protected AbstractListWidget(String paramName,
                                 String tooltip,
                                 ListTextFieldStyle style,
                                 List<FileFilter> filters) {
        this.fField = new ListTextField(paramName, style, filters);
        // Every insert, remove or attribute change in the field's document notifies all registered
        // change listeners.
        fField.addDocumentListener(createDocumentListener());
        if (tooltip!=null) {
            fField.setToolTipText(tooltip);
        }
    }

    /**
     * Subclasses convert between the field and their value type through this accessor.
     */
    protected ListTextField getField() {
        return fField;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        fField.setEnabled(isEnabled);
    }

    @Override
    public Component getComponent() {
        return fField.getComponent();
    }

    @Override
    public void showValidationMessage(ValidationMessage error) {
        this.fField.showValidationMessage(error);
    }

    @Override
    public void clearValidationMessage() {
        this.fField.clearValidationMessage();
    }
}
