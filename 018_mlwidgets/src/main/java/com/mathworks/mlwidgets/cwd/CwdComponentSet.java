package com.mathworks.mlwidgets.cwd;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The pieces of the current-folder box (the folder combo box, the browse button and the go-up button), each
 * on its own with its label and icon, for a tool bar that places them one by one.
 */
public class CwdComponentSet
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.cwd.resources.RES_Cwd");

    /** The folder box whose pieces these are; its actions keep working on them. */
    private final CwdDisplayPanel fPanel = new CwdDisplayPanel(false);

    /** The folder box's go-up button, or (goUp false) its browse button. */
    private AbstractButton button(boolean goUp)
    {
        for (Component c : fPanel.getComponents()) {
            if (c instanceof AbstractButton && goUp == ((AbstractButton) c).getAction() instanceof CwdDisplayPanel.GoUpAction) {
                return (AbstractButton) c;
            }
        }
        return null;
    }

    public String getDirectoryLabel()
    {
        return sRes.getString("CurrentDirectoryTitle");
    }

    public JComponent getDirectoryCombo()
    {
        return fPanel.getCwdDisplay();
    }

    public String getBrowseLabel()
    {
        return sRes.getString("BrowseforFolder");
    }

    public JComponent getBrowseButton()
    {
        return button(false);
    }

    public Icon getBrowseIcon()
    {
        return null;
    }

    public String getUpOneLabel()
    {
        return sRes.getString("GoUpaDirectory");
    }

    public JComponent getUpOneButton()
    {
        return button(true);
    }

    public Icon getUpOneIcon()
    {
        return (Icon) button(true).getAction().getValue(MJAbstractAction.BUTTON_ONLY_ICON);
    }

    /** Empties the folder history of every current-folder box. */
    public static void clearHistory()
    {
        CwdDisplay.clearCwdDisplays();
    }
}
