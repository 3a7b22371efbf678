// Stand-in for the maker's project and code-structure icons: each is a blank 16 by 16 placeholder made in code.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum ProjectIcon {
    CELL, FUNCTION, PROPERTY, WORKFLOW_STEP, WORKFLOW_STEP_FAILED, WORKFLOW_STEP_PASSED, WORKFLOW_STEP_WARNING,
    PROJECT, PROJECT_SETTINGS, FILES_NODE, BREAKPOINTS_NODE, FOLDER_OPEN, FOLDER_CLOSED, PLAY_OVERLAY_11x11;

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
