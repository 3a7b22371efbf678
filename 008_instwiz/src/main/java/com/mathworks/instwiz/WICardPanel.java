package com.mathworks.instwiz;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * Holds the wizard's panels as cards and shows one at a time. A panel becomes a card the first
 * time it is selected.
 */
public class WICardPanel extends JPanel {

    private final CardLayout fLayout = new CardLayout();
    private WIPanel fCurrentPanel;

    public WICardPanel() {
        setLayout(fLayout);
        setOpaque(false);
    }

    public void selectPanel(WIPanel panel) {
        String key = Integer.toHexString(System.identityHashCode(panel));
        if (panel.getParent() != this) {
            add(panel, key);
        }
        fLayout.show(this, key);
        fCurrentPanel = panel;
        revalidate();
        repaint();
    }

    /**
     * The panel shown last, or null before any panel was selected.
     */
    public WIPanel getCurrentPanel() {
        return fCurrentPanel;
    }
}
