/*
 * The action for the Stop button, labelled from the "button.StopFind" resource. When fired, it
 * resets the mouse cursor, stops the search through FindFilesController, and puts the find action
 * back on the same button, so that button can start a new search.
 */
package com.mathworks.mde.find;

import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StopAction extends AbstractAction
{
    private FindFilesViewJavaImpl findFiles;
    private MJButton findButton;
    private FindFilesViewJavaImpl.FindAction startFindAction;

    StopAction(FindFilesViewJavaImpl ff, MJButton button, FindFilesViewJavaImpl.FindAction findAction) {
        super(FindFilesViewJavaImpl.sRes.getString("button.StopFind"));
        this.findFiles = ff;
        this.findButton = button;
        this.startFindAction = findAction;
    }

    public void actionPerformed(ActionEvent evt) {
        this.findFiles.setMouseCursorToDefault();
        FindFilesController.stop();
        // Restoring the find action turns the button back into the Find button and replaces this
        // action on it.
        this.findButton.setAction(this.startFindAction);
    }
}
