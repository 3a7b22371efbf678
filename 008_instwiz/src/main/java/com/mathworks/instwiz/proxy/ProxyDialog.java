/*
 * Lists what the wizard uses from a proxy dialog: visibility, command-line entry, the OK and
 * Cancel buttons, and its owning wizard.
 */
package com.mathworks.instwiz.proxy;

import com.mathworks.instwiz.InstWizard;

import javax.swing.JButton;

public interface ProxyDialog {

    //
    // Public methods
    //

    void setVisible(boolean vis);

    void doCommandLine();


    //
    // Getters/setters
    //

    JButton getOkButton();


    JButton getCancelButton();


    InstWizard getWizard();
}
