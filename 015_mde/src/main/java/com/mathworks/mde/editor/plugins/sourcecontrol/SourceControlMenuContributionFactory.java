/*
 * Adds a source-control submenu to each editor's File menu. For an editor backed by a file, the
 * submenu is requested for that file's path. For an in-memory buffer, the editor's short name is
 * turned into an absolute pathname and used as the key instead. When the source-control manager
 * returns a menu, a dedicated group is inserted right after the save group and the menu is placed
 * in it; otherwise the File menu is left unchanged.
 */
package com.mathworks.mde.editor.plugins.sourcecontrol;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContribution;
import com.mathworks.matlab.api.menus.MenuContributionFactory;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.InMemoryStorageLocation;
import com.mathworks.widgets.menus.DefaultMenuGroupID;

public class SourceControlMenuContributionFactory implements MenuContributionFactory<Editor> {
    /**
     * Shared group identifier: every contribution inserts and fills this same group in the File
     * menu.
     */
    private static final DefaultMenuGroupID SOURCE_CONTROL_MENU_GROUP = new DefaultMenuGroupID("SourceControlGroup");
    
    @Override
    public Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    @Override
    public MenuContribution<Editor> createNewContribution(final Editor editor, MenuContext context) {
        return new MenuContribution<Editor>() {
            @Override
            public void contribute() {
                MJMenu sccMenu = null;
                // Storage locations of any other type leave sccMenu null, so nothing is added.
                if (editor.getStorageLocation() instanceof FileStorageLocation) {
                    FileStorageLocation fileStorageLocation = (FileStorageLocation) editor.getStorageLocation();
                    sccMenu = MWSccManager.getSccMenu(EditorUtils.getSccFileProvider(), fileStorageLocation.getFile().getPath());
                }
                else if (editor.getStorageLocation() instanceof InMemoryStorageLocation) {
                    // An unsaved buffer has no file, so its short name is resolved to an absolute
                    // pathname for the lookup.
                    sccMenu = MWSccManager.getSccMenu(EditorUtils.getSccFileProvider(), FileUtils.absolutePathname(editor.getShortName()));
                }
                if (sccMenu != null) {
                    MenuBuilder fileMenuBuilder = context.getBuilder(EditorMenuID.FILE);
                    // The group must be inserted before add is called, because the menu is added
                    // to it by identifier.
                    fileMenuBuilder.insertGroupAfter(EditorMenuGroupID.FILE_SAVE_GROUP, SOURCE_CONTROL_MENU_GROUP);
                    fileMenuBuilder.add(SOURCE_CONTROL_MENU_GROUP, sccMenu);
                }
            }

            @Override
            public void cleanup() {}
        };
    }
}
