/*
 * Adds load and save actions to the Explorer context menu when exactly one non-folder document
 * whose name ends in ".mat" is selected. Both actions act on that document's file and go in the
 * MISC section, load first.
 */
package com.mathworks.mde.explorer.providers;

import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.actions.ContextMenuSections;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.util.MATFileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.DynamicMenuContext;
import com.mathworks.widgets.DynamicMenuContributor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

/**
 * Creates load/save items for MAT-files in the Explorer.
 * 
 * @see MATFileInfoProvider
 */
public class MATFileMenuContributor implements DynamicMenuContributor<Document> {

    public void contribute(DynamicMenuContext<Document> context) {

        Document[] nodes = context.getContext();

        // Multiple selections, folders and names not ending in ".mat" (case-sensitive) get no
        // items.
        if ((nodes.length == 1) &&
                // do not show menu items for folders
                !(nodes[0].isDirectory()) &&
                nodes[0].getName().endsWith(".mat")) {

            final File file = nodes[0].getFile();
            // Read once while the menu is built, so the save item's enabled state reflects the
            // workspace at that moment.
            final List workspaceVariables = MATFileUtils.getWorkspaceVariables();

            MJAbstractAction loadAction = new MJAbstractAction(ExplorerResources.getString("matmenu.load.simple")) {
                public void actionPerformed(final ActionEvent e) {
                    MATFileUtils.load(file);
                }
            };
            context.addAction(ContextMenuSections.MISC.getSection(), loadAction);

            MJAbstractAction saveAction = new MJAbstractAction(ExplorerResources.getString("matmenu.save.simple")) {
                public void actionPerformed(final ActionEvent e) {
                    MATFileUtils.save(file);
                }
            };
            // Save is disabled when the workspace has no variables, since there would be nothing
            // to write.
            saveAction.setEnabled(workspaceVariables.size() > 0);
            context.addAction(ContextMenuSections.MISC.getSection(), saveAction);
        }
    }
}
