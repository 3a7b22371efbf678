/*
 * Builds a source control submenu for the file an editor holds and adds it to the editor's File
 * menu, in a new group placed right after the save group. The file path comes from the storage
 * location: the file's own path when one exists, or the editor's short name resolved through
 * FileUtils.absolutePathname for a file not yet written. Any other storage location, or a null
 * menu from MWSccManager, leaves the File menu unchanged, and the context menu hook adds nothing.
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
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.FutureFileStorageLocation;
import com.mathworks.widgets.menus.DefaultMenuGroupID;

/**
 * Adds the source control menu items to the "File" menu in the
 * editor.
 */
public class SourceControlMenuContributor implements MenuContributor<Editor>{
    
    // The new group to add the source control menu items to.
    private final static DefaultMenuGroupID SOURCE_CONTROL_MENU_GROUP = new DefaultMenuGroupID("SourceControlGroup");
    
    @Override
    public Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    /**
     * Adds the source control menu to this editor.
     */
    @Override
    public void contribute(Editor editor, MenuContext context) {
        
        // Stays null unless one of the two storage location cases below yields a menu.
        MJMenu sccMenu = null;
        
        if (editor.getStorageLocation() instanceof FileStorageLocation){
            String fileName = ((FileStorageLocation) editor.getStorageLocation()).getFile().getPath();
            sccMenu = MWSccManager.getSccMenu(EditorUtils.getSccFileProvider(), fileName);
        } else if (editor.getStorageLocation() instanceof FutureFileStorageLocation){
            String fileName = FileUtils.absolutePathname(editor.getShortName());
            sccMenu = MWSccManager.getSccMenu(EditorUtils.getSccFileProvider(), fileName);
        }
        
        if (sccMenu != null){
            MenuBuilder fileMenu = context.getBuilder(EditorMenuID.FILE);
            
            // The group is created first and the submenu then goes into it, so source control
            // items appear directly below the save items.
            fileMenu.insertGroupAfter(EditorMenuGroupID.FILE_SAVE_GROUP, SOURCE_CONTROL_MENU_GROUP);
            fileMenu.add(SOURCE_CONTROL_MENU_GROUP, sccMenu);
        }
    }
    
    @Override
    public void contributeToContextMenu(Editor editor, MenuBuilder builder) {
    }
}
