/*
 * Adds a source control submenu to the editor's File menu for the file open in that editor,
 * placing it in its own group just after the save group; when no menu is returned for the file,
 * the File menu is left unchanged.
 */
package com.mathworks.mde.editor.plugins.sourcecontrol;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.widgets.menus.DefaultMenuGroupID;

public class SourceControlMenuContributor implements MenuContributor<Editor> {

    private static final DefaultMenuGroupID SOURCE_CONTROL_MENU_GROUP = new DefaultMenuGroupID("SourceControlGroup");

    public void contribute(final Editor context, final MenuContext menuContext) {
        final MJMenu menu = MWSccManager.getSccMenu(EditorUtils.getSccFileProvider(), context.getPath());
        // A null menu means no source control menu applies to this path, so no group is created.
        if (menu != null) {
            final MenuBuilder fileMenuBuilder = menuContext.getBuilder(EditorMenuID.FILE);
            // The group is inserted first so the following add has a slot right after the save
            // items.
            fileMenuBuilder.insertGroupAfter(EditorMenuGroupID.FILE_SAVE_GROUP, SOURCE_CONTROL_MENU_GROUP);
            fileMenuBuilder.add(SOURCE_CONTROL_MENU_GROUP, menu);
        }
    }

    public void cleanup() {
    }
}
