/*
 * Menu action labelled from the "action.newDeploymentProject" resource; performing it calls
 * NewOrOpenDialog.invoke(false), the same call the code-generation action makes.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class NewDeploymentProjectAction extends MJAbstractAction {
    public NewDeploymentProjectAction() {
        super(BuiltInResources.getString("action.newDeploymentProject"));
    }

    public void actionPerformed(final ActionEvent e) {
        NewOrOpenDialog.invoke(false);
    }
}
