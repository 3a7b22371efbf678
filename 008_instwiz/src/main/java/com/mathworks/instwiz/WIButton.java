package com.mathworks.instwiz;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * Basic extension of JButton that sets text, mnemonic and accessible name,
 * and adjusts opacity depending on the platform.
 */
public class WIButton extends JButton {

    public WIButton(final InstWizard app, final String label, final int mnemonic, final String panelDesc, final Action command) {
        super(command);
        this.setText(label);

        //    On Mac the button is never opaque. Elsewhere it is only made non-opaque
        //    when it has an empty border, and the mnemonic is set.

        if (app.isMacintosh()) {
            this.setOpaque(false);
        } else {
            // Checked after super(command), so only a border the look and feel installed during
            // construction counts.
            if (this.getBorder() instanceof EmptyBorder) {
                this.setOpaque(false);
            }
            this.setMnemonic(mnemonic);
        }

        // The accessible name is panelDesc, which may differ from the visible label.
        this.getAccessibleContext().setAccessibleName(panelDesc);

    }


}
