package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * The parameter of the "user-supplied" Hessian choice: it shows the HessFcn option widget (a
 * function or a multiply function) under the Hessian combo. That widget writes its own options,
 * so the value is the text of its field.
 */
public class HessianFunction extends CooperativeWidget {
    private OptimGUIOptionWidgets optionWidgets;
    private MJPanel shownOn;

    public HessianFunction(OptimGUIOptionWidgets optionWidgets) {
        super("HessFcn");
        this.optionWidgets = optionWidgets;
    }

    private OptimGUIOptionWidgets.InteriorPointHessFunction widget() {
        return (OptimGUIOptionWidgets.InteriorPointHessFunction) optionWidgets.getOption("HessFcn");
    }

    public String getValue() {
        return widget().getTextField().getText().trim();
    }

    public void setValue(String value) {
        widget().getTextField().setText(value);
    }

    public void setDefault() {
        widget().getTextField().setText("");
        widget().getFcnRB().setSelected(true);
    }

    public void setEnabled(boolean b) {
        widget().getFcnRB().setEnabled(b);
        widget().getMultRB().setEnabled(b);
        widget().getTextField().setEnabled(b);
    }

    // The two radios on one row, the function name field on the next.
    public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) {
        shownOn = panel;
        addFirstColumn(panel, gbc, row, widget().getFcnRB());
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(0, 5, 5, 10);
        panel.add(widget().getMultRB(), gbc);
        gbc.gridx = 0;
        gbc.gridy = row + 1;
        gbc.gridwidth = 4;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 28, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(widget().getTextField(), gbc);
        return row + 2;
    }

    public void removeFromPanel(MJPanel panel) {
        if (shownOn == panel) {
            panel.remove(widget().getFcnRB());
            panel.remove(widget().getMultRB());
            panel.remove(widget().getTextField());
            shownOn = null;
        }
    }
}
