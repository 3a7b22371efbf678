package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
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

    // Puts the widget's first component (its label or button) in the first column of the row,
    // indented under the option it belongs to.
    protected static void addFirstColumn(MJPanel panel, GridBagConstraints gbc, int row, Component first) {
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 28, 5, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        panel.add(first, gbc);
    }
}
