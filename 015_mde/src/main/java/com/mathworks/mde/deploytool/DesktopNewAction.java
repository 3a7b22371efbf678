/*
 * Menu action labelled with the built-in resource string for the desktop-new action; performing it
 * calls NewOrOpenDialog.invoke with false.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class DesktopNewAction extends MJAbstractAction
{
    public DesktopNewAction()
    {
        super(BuiltInResources.getString("action.desktopNew"));
    }
    
    public void actionPerformed(ActionEvent e)
    {
        NewOrOpenDialog.invoke(false);
    }
}
