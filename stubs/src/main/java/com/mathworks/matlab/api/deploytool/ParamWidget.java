// Stand-in for the maker's deployment-tool API: the editor of one project parameter's value.
package com.mathworks.matlab.api.deploytool;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public interface ParamWidget<T> {
    Component getComponent();

    void setData(T data);

    T getData();

    void setEnabled(boolean enabled);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    /** Whether the settings show the parameter's name beside the widget. */
    boolean isExternalLabelRequired();

    void showValidationMessage(ValidationMessage message);

    void clearValidationMessage();

    default void dispose() {
    }
}
