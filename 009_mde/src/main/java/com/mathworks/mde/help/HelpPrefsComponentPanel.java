package com.mathworks.mde.help;

import javax.swing.JComponent;

/**
 * A panel of the help preferences: its component, and what it does when the preferences are saved, reset,
 * checked and closed.
 */
interface HelpPrefsComponentPanel {
    JComponent getComponent();

    void savePrefs();

    void resetPrefs();

    boolean validateOptions();

    void dispose();
}
