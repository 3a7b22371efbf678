package com.mathworks.mde.help;

import javax.swing.JComponent;

/**
 * The content of an information bar that a help browser shows above its page, and what it does when the bar
 * is closed.
 */
interface HelpInfoBarComponent {
    JComponent getComponent();

    String getMessageBarName();

    void infoBarRemoved();
}
