package com.mathworks.instwiz;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * An option pane look whose inner panels are see-through, so the wizard's painted background shows
 * behind the message and the buttons.
 */
public class WIOptionPaneUI extends BasicOptionPaneUI {

    @Override
    protected void installComponents() {
        super.installComponents();
        clearPanels(optionPane);
    }

    private static void clearPanels(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JPanel) {
                ((JPanel) child).setOpaque(false);
                clearPanels((JPanel) child);
            }
        }
    }
}
