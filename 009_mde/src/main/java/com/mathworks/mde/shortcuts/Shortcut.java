/*
 * Holds a shortcut's label, callback text, icon path and editable flag, and lazily builds its
 * icon. getIcon maps four icon names taken from a resource bundle to built-in images. Any other
 * non-null path is loaded as an image file and scaled to 16x16. The result is cached until
 * setIconPath clears it.
 */
package com.mathworks.mde.shortcuts;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class Shortcut
{

    /**
     * Supplies the icon names that getIcon compares against fIconPath. If the bundle cannot be
     * found, getBundle throws and class initialization fails.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.shortcuts.resources.RES_Shortcuts");
    private static final String sEditorImagePath = "/com/mathworks/mwswing/resources/editor16.gif";
    private static final String sHelpImagePath = "/com/mathworks/mde/desk/resources/help_shortcut.gif";
    private static final String sMLImagePath = "/com/mathworks/mwswing/resources/matlabicon16.gif";
    private static final String sGeneralImagePath = "/com/mathworks/mde/desk/resources/shortcut.gif";
    private static final String sSimulinkImagePath = "/com/mathworks/mde/desk/resources/SimulinkIcon1Color16.gif";
    /**
     * Cached icon: null means not built yet. getIcon sets it and setIconPath clears it.
     */
    private ImageIcon fIcon;
    private String fIconPath;
    private String fCallback;
    private String fLabel;
    private boolean fEditable;

    Shortcut(String label, String callback, String iconPath, boolean editable)
    {
        fLabel = label;
        fCallback = callback;
        fEditable = editable;
        fIconPath = iconPath;
    }

    public String getLabel()
    {
        return fLabel;
    }

    public String getIconPath()
    {
        return fIconPath;
    }

    public ImageIcon getIcon()
    {
        if(fIcon == null) {
			// Each branch tests for null first, because calling equals on a null path would throw.
			// A null path matches no branch and leaves fIcon null, so getIcon returns null and
			// tries again on the next call.
			if(fIconPath != null && fIconPath.equals(sRes.getString("icon.Help")))
				fIcon = new ImageIcon(this.getClass().getResource(sHelpImagePath));
			else if (fIconPath != null && fIconPath.equals(sRes.getString("icon.Matlab")))
				fIcon = new ImageIcon(this.getClass().getResource(sMLImagePath));
			else if (fIconPath != null && fIconPath.equals(sRes.getString("icon.Editor")))
				fIcon = new ImageIcon(this.getClass().getResource(sEditorImagePath));
			else if (fIconPath != null && fIconPath.equals(sRes.getString("icon.Simulink")))
				fIcon = new ImageIcon(this.getClass().getResource(sSimulinkImagePath));
			else if (fIconPath != null){
				// Custom icon file: scale to 16x16, fall back to the general shortcut icon
				ImageIcon shortcutIcon = new ImageIcon(fIconPath);
				// Any status other than COMPLETE, such as for a missing or unreadable file, falls
				// back to the general shortcut image.
				if (shortcutIcon.getImageLoadStatus() == MediaTracker.COMPLETE) {
					Image i = shortcutIcon.getImage().getScaledInstance(16,16,Image.SCALE_DEFAULT);
					fIcon =  new ImageIcon(i);
					// The scaled copy gets its own status check, and it also falls back to the
					// general image if it did not load completely.
					if (fIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
						fIcon = new ImageIcon(this.getClass().getResource(sGeneralImagePath));
				}
				else
					fIcon = new ImageIcon(this.getClass().getResource(sGeneralImagePath));
			 }
		}
        return fIcon;
    }

    public String getCallback()
    {
        return fCallback;
    }

    public boolean isEditable()
    {
        return fEditable;
    }

    boolean isCategory()
    {
        return false;
    }

    void setIconPath(String iconPath)
    {
        fIconPath = iconPath;
        // Clearing the cache makes the next getIcon call rebuild the icon from the new path.
        fIcon = null;
    }

    void setCallback(String callback)
    {
        fCallback = callback;
    }

    void setLabel(String label)
    {
        fLabel = label;
    }

    void setEditable(boolean editable)
    {
        fEditable = editable;
    }
}
