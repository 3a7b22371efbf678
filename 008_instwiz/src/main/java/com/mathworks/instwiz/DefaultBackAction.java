package com.mathworks.instwiz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The wizard's Back button: returns from the panel to the one it was reached from.
 */
public class DefaultBackAction extends AbstractAction {

    private final WIPanel fPanel;

    public DefaultBackAction(WIPanel panel) {
        fPanel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        fPanel.back();
    }
}
