/*
 * Swing action, labeled from the find-files resource bundle, that asks the given view to remove
 * all of its result tabs when it fires.
 */
package com.mathworks.mde.find;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseTabsAction extends AbstractAction
{
    private FindFilesViewJavaImpl findFiles;

    CloseTabsAction(FindFilesViewJavaImpl findFiles)
    {
        super(FindFilesViewJavaImpl.sRes.getString("button.CloseResults"));
        this.findFiles = findFiles;
    }

    public void actionPerformed(ActionEvent event)
    {
        findFiles.removeAllTabs();
    }
}
