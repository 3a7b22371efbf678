/*
 * Lists the diff tool's toolbar and menu icons; each constant holds an image file name that
 * getIcon resolves under the difftool resources folder.
 */
package com.mathworks.mde.difftool;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

/**
 * Enumeration of icons for the diff toolset.
 */
public enum DiffIcon implements IconContainer{
    
    NEW_FILE_DIFF("new_file_diff.png"), //NOI18N
    NEW_DIR_DIFF("new_dir_diff.png"), //NOI18N

    SWAP_SIDES("swap_sides.gif"), //NOI18N

    PREVIOUS("previous.gif"), //NOI18N
    NEXT("next.gif"); //NOI18N

    /**
     * Holds only the file name; getIcon supplies the folder.
     */
    private final String fName;
    
    //==========================================================================
    private DiffIcon(String name) {
        fName = name;
    }
    
    //==========================================================================
    public ImageIcon getIcon(){
        // Looks the stored name up under the fixed difftool resource path.
        return IconEnumerationUtils.getIcon("/com/mathworks/mde/difftool/resources/", fName); //NOI18N
    }
    
}
