package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A parameter widget shown under an option combo box for the selected function (see
 * FunctionHandle). It tells its action listeners whenever its value changes.
 */
public abstract class CooperativeWidget {
    private String widgetIdentifier;
    private Vector<ActionListener> listeners = new Vector<ActionListener>();

    public CooperativeWidget(String widgetIdentifier) {
        this.widgetIdentifier = widgetIdentifier;
    }

    public String getWidgetIdentifier() {
        return widgetIdentifier;
    }

    public void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    // Tells the listeners that the value has changed.
    protected void fireAction() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, widgetIdentifier);
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public abstract void setDefault();

    public abstract void setEnabled(boolean b);

    // Adds the widget's rows to the panel from row on, and returns the next free row.
    public abstract int addToPanel(MJPanel panel, GridBagConstraints gbc, int row);

    public abstract void removeFromPanel(MJPanel panel);
}
