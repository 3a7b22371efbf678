/*
 * An integer parameter editor backed by a spinner whose model starts at min, is bounded by min and
 * max, and steps by 1. Each spinner change is forwarded to this widget's own listeners with the
 * widget, not the spinner, as the event source. Validation messages are ignored because a bounded
 * spinner has nothing to show.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.matlab.api.deploytool.ParamWidget;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mwswing.MJSpinner;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IntWidget implements ParamWidget<Integer> {
    private final MJSpinner fComponent;
    private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();

    public IntWidget(String id, String tooltip, int min, int max) {
        fComponent = new MJSpinner();
        fComponent.setName(id + ".spinner");
        if (tooltip != null) fComponent.setToolTipText(tooltip);
        // The initial value is min, so a range of 1..100 starts at 1.
        fComponent.setModel(new SpinnerNumberModel(min, min, max, 1));
        fComponent.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // A fresh event is built for each listener, and every one names this widget as its
                // source.
                for (Iterator it = fListeners.iterator(); it.hasNext(); ) {
                    ChangeListener listener = (ChangeListener)it.next();
                    listener.stateChanged(new ChangeEvent(IntWidget.this));
                }
            }
        });
    }

    public void setData(Integer data) {
        // A null value is rejected by SpinnerNumberModel with an IllegalArgumentException; a real
        // change fires the forwarding listener above.
        fComponent.setValue(data);
    }

    public Integer getData() {
        // The cast holds because the model was built from int arguments, so it stores Integer
        // values.
        return (Integer)fComponent.getValue();
    }

    public void setEnabled(boolean enable) {
        fComponent.setEnabled(enable);
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    public Component getComponent() {
        return fComponent;
    }
    
    public boolean isExternalLabelRequired() {
        return true;
    }

    public void showValidationMessage(ValidationMessage message) {
        //No Op: Doesn't make sense for this type of component.
    }
    
    public void clearValidationMessage() {
        // No Op
    }
}
