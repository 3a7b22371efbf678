package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.matlab.api.deploytool.ParamWidget;
import com.mathworks.matlab.api.deploytool.ValidationMessage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Abstract implementation of all of the non-value related methods for a widget referenced 
 * in a BaseParam implementation
 */
public abstract class AbstractParamWidget<T> implements ParamWidget<T> {
    /**
     * Listeners are notified in registration order. One added twice is notified twice, and remove
     * drops only the first occurrence.
     */
    private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();
    protected AbstractParamWidget() {}

    @Override
    public void addChangeListener(ChangeListener l) {
        fListeners.add(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        fListeners.remove(l);
    }

    @Override
    public boolean isExternalLabelRequired() {
        // Widgets that render their own label, such as checkboxes, override this to return false.
        return true;
    }

    @Override
    public void showValidationMessage(ValidationMessage error) {
        //The empty/default implementation is to do nothing. Subclasses with more user
        //interactivity will naturally want to implement more interesting functionality.
    }

    @Override
    public void clearValidationMessage() {
        //See showValidationMessage above
    }

    /**
     * Utility method for notifying all of the listeners of a change
     */
    protected void fireListeners() {
        // Each listener gets its own event with this widget as source. A listener must not add or
        // remove listeners here, or the for-each throws ConcurrentModificationException.
        for (ChangeListener l : fListeners) {
            l.stateChanged(new ChangeEvent(this));
        }
    }

    /********************************************************************************************
     * Convenience methods for a few useful semantics regarding listener registration.
     */
    /**
     * Creates (does not install) an ItemListener which notifies all of the listeners
     * with an reasonable event for a checkbox or combo/list item having its value updated
     */
    protected ItemListener createItemListener() {
        return new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    fireListeners();
                }
            };
    }

    /**
     * Creates (does not install) a DocumentListener which notifies all of the listeners
     * with an reasonable event for a text field having its value updated
     */
    protected DocumentListener createDocumentListener() {
        // Replacing text fires a remove followed by an insert, so listeners can see two
        // notifications for one edit.
        return new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    fireListeners();
                }
                @Override
                public void removeUpdate(DocumentEvent e) {
                    fireListeners();
                }
                @Override
                public void changedUpdate(DocumentEvent e) {
                    fireListeners();
                }
            };
    }
}
