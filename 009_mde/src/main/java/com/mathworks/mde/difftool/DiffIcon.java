package com.mathworks.mde.difftool;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

/**
 * <code>DiffIcon</code> is an enumeration of Difference Tool-related icons.
 */
public enum DiffIcon implements IconContainer {
////////////////////////////////////////////////////////////////////////////////////////////////
    // Instances
    ///////////////
    /** Button used to run a comparison and display a new file difference report. */
    NEW_FILE_DIFF("new_file_diff.png"), //$NON-NLS-1$
    /** Button used to run a comparison and display a new directory difference report. */
    NEW_DIR_DIFF("new_dir_diff.png"), //$NON-NLS-1$
    /** Button used to swap the right file with the left file and update the difference report. */
    SWAP_SIDES("swap_sides.gif"); //$NON-NLS-1$
    
////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////
    // This is the location where all icons can be found.
    private final static String ICON_LOCATION = "/com/mathworks/mde/difftool/resources/"; //$NON-NLS-1$

////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    /////////////
    /** The filename of the icon. */
    private final String fName;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////
    /**
     * Create a new icon in the enumeration.
     * @param name The partial URL of the icon. The full URL will be some prefix followed by 
     *             this URL.
     */
    private DiffIcon(String name) {
        // The name is a file name with its extension, relative to ICON_LOCATION. Both .png and
        // .gif names occur in this enum.
        fName = name;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // IconContainer
    ///////////////
    /**
     * Return the icon associated with an enumerated icon.
     * @return The icon object.
     */
    public ImageIcon getIcon() {
        // The icon is looked up from the shared resource folder on each call; the enum constant
        // itself holds only the file name.
        return IconEnumerationUtils.getIcon(ICON_LOCATION, fName);
    }
}
