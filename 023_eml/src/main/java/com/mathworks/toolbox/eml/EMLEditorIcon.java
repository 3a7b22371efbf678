/*
 * Lists the start, stop and pause icons; getIcon loads each one by its file name from the
 * package's resources folder.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

public enum EMLEditorIcon implements IconContainer
{

    START("start.gif"),
    STOP("stop.gif"),
    PAUSE("pause.gif");
    
    private final String fName;

    EMLEditorIcon(String name)
    {
        fName = name;
    }

    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.getIcon("/com/mathworks/toolbox/eml/resources/", fName);
    }
};
