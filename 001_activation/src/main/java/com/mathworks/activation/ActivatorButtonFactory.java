/*
 * Builds the wizard's buttons: Cancel always carries an ActivatorCancelAction for this activator,
 * and createPrintButton makes a labelled button for a given action, which PrintPanel reaches by
 * casting the factory.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;

import javax.swing.Action;

/**
 * The activation wizard's buttons: Cancel goes through ActivatorCancelAction, and there is a Print
 * button.
 */
final class ActivatorButtonFactory extends WIButtonFactory {
    private final StudentActivator fActivator;

    ActivatorButtonFactory(StudentActivator activator) {
        super(activator);
        fActivator = activator;
    }

    @Override
    public WIButton createCancelButton() {
        return createCancelButton(new ActivatorCancelAction(fActivator));
    }

    WIButton createPrintButton(Action action) {
        // The mnemonic is the resource string's hashCode; for a one-character string that is the
        // character's code, so "P" gives 80.
        return createButton(fActivator.getResources().getString("button.print"),
                            fActivator.getResources().getString("button.print.mnemonic").hashCode(), action);
    }
}
