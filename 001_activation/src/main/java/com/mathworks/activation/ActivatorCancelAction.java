package com.mathworks.activation;

import com.mathworks.instwiz.DefaultCancelAction;

import java.awt.event.ActionEvent;

/**
 * Cancel and the window's close box. Once cancelling is no longer allowed (the final page), closing
 * the window ends the wizard as Finish does; before that, the user is asked to confirm.
 */
final class ActivatorCancelAction extends DefaultCancelAction {
    private final StudentActivator fActivator;

    ActivatorCancelAction(StudentActivator activator) {
        super(activator);
        fActivator = activator;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (StudentActivator.isCancelEnabled()) {
            super.actionPerformed(e);
        } else {
            fActivator.done();
        }
    }
}
