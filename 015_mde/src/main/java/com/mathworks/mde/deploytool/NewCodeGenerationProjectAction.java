/*
 * Menu action labelled from the "action.newCodeGenerationProject" resource; performing it calls
 * NewOrOpenDialog.invoke with false.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class NewCodeGenerationProjectAction extends MJAbstractAction {

    public NewCodeGenerationProjectAction() {
        super(BuiltInResources.getString("action.newCodeGenerationProject"));
    }

    public void actionPerformed(final ActionEvent e) {
        NewOrOpenDialog.invoke(false);
    }
}
