/*
 * Holds one desktop shortcut: its label, the callback text, an editable flag and an icon that is
 * resolved once, in the constructor. The icon value is compared with localized names read from the
 * resource bundle, and a match picks a bundled image. Otherwise an existing file is loaded and
 * scaled, and anything else gets the generic shortcut image.
 */
package com.mathworks.mde.shortcuts;

import java.awt.Image;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Holder class for the shortcut definitions.
 */
public class Shortcut {

    //--- Class fields
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.shortcuts.resources.RES_Shortcuts");
    /**
     * These are classpath resource paths, loaded through getClass().getResource rather than from
     * the file system.
     */
    private static final String sEditorImagePath = "/com/mathworks/mwswing/resources/editor16.gif";
    private static final String sHelpImagePath = "/com/mathworks/mde/desk/resources/help_shortcut.gif";
    private static final String sMLImagePath = "/com/mathworks/mwswing/resources/matlabicon16.gif";
    private static final String sGeneralImagePath = "/com/mathworks/mde/desk/resources/shortcut.gif";
    private static final String sSimulinkImagePath = "/com/mathworks/mde/desk/resources/SimulinkIcon1Color16.gif";

    //--- Instance fields
    private ImageIcon fIcon;
    /**
     * Keeps the raw icon value, whether a resource name or a custom path, next to the icon already
     * resolved from it.
     */
    private String fIconPath;
    private String fCallback;
    private String fLabel;
    private boolean fEditable;

      /**
     * @param label the string to appear next to the icon.
     * @param scriptFunction the string containing either the MATLAB callback or command to execute.
     * @param iconValue can be the resource name for predefined shortcuts
     *                  or the path for custom icons.
     */
    Shortcut(String label, String scriptFunction, String iconValue, boolean editable) {
        fLabel = label;
        fCallback = scriptFunction;
        fEditable = editable;
        fIconPath = iconValue;

        // iconValue must not be null, since equals is called on it; the match is exact and
        // case-sensitive against the bundle's text.
        if (iconValue.equals(sRes.getString("icon.Help"))) {
            fIcon = new ImageIcon(getClass().getResource(sHelpImagePath));
        }
        else if (iconValue.equals(sRes.getString("icon.Matlab"))) {
            fIcon = new ImageIcon(getClass().getResource(sMLImagePath));
        }
        else if (iconValue.equals(sRes.getString("icon.Editor"))) {
            fIcon = new ImageIcon(getClass().getResource(sEditorImagePath));
        }
        else if (iconValue.equals(sRes.getString("icon.Simulink"))) {
            fIcon = new ImageIcon(getClass().getResource(sSimulinkImagePath));
        }
        else if (new File(iconValue).exists()){
            Image imageCurrent = new ImageIcon(iconValue).getImage();
            // Any size is forced to 16x16 without keeping the aspect ratio, so a 32x64 image
            // becomes 16x16.
            Image image =  imageCurrent.getScaledInstance(16,16, Image.SCALE_DEFAULT);
            fIcon = new ImageIcon(image);
        }
        else {
            // Reached for a custom path whose file no longer exists, as well as for unknown names.
            fIcon = new ImageIcon(getClass().getResource(sGeneralImagePath));
        }
    }

    public String getLabel() { return fLabel; }

    public String getIconPath() { return fIconPath; }

    public ImageIcon getIcon() { return fIcon; }

    public String getCallback() { return fCallback; }

    public boolean isEditable() { return fEditable; }
}
