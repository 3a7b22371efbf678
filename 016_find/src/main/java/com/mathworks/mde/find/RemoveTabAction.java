/*
 * An icon-only action that closes the current tab of the given FindFilesViewJavaImpl when it is
 * fired.
 */
package com.mathworks.mde.find;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 *  Class implementing custom removal of tabs
 */
class RemoveTabAction extends MJAbstractAction
{
    private FindFilesViewJavaImpl findFiles;

    RemoveTabAction(FindFilesViewJavaImpl ff) {
        this.findFiles = ff;

        // The icon path is absolute, so it resolves from the classpath root and does not depend on
        // the view class's package.
        this.setButtonOnlyIcon(new ImageIcon(this.findFiles.getClass().getResource("/com/mathworks/mwswing/resources/closebox.gif")));
        this.setTip(FindFilesViewJavaImpl.sRes.getString("button.ClosePanel"));
    }

    public void actionPerformed(ActionEvent evt) {
        // The view decides which tab is current, so this action holds no tab state of its own.
        this.findFiles.removeCurrentTab();
    }
}
