package com.mathworks.instwiz;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * Moves a wizard that runs without a user on: after the wizard's wait timeout, the default button
 * of the shown panel is pressed, unless the run was cancelled.
 */
public class WISilentTimer {

    public WISilentTimer(final InstWizard app) {
        Timer timer = new Timer(app.getTimeout(), e -> {
            JButton button = app.getRootPane().getDefaultButton();
            if (!app.isCancelled() && button != null && button.isEnabled()) {
                button.doClick();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }
}
