/*
 * Supplies the help browser UI with its Swing parts: a toolbar, buttons built from actions that
 * show no text, and an icon for each standard HTML action ID. The helper keeps no state, so its
 * methods can be called in any order.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.help.helpui.ComponentHelper;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Implementation of helpui.ComponentHelper interface.
 */
public class MLHelpBrowserComponentHelper implements ComponentHelper
{
    public MLHelpBrowserComponentHelper()
    {
    }

    public JToolBar createToolbar()
    {
        return new MJToolBar();
    }

    public JButton createButton(Action actionToPerform)
    {
        final MJButton button = new MJButton(actionToPerform);
        // Hiding the action text keeps the button to its icon alone; without this the action's
        // name would show beside the icon.
        button.setHideActionText(true);
        return button;
    }

    public Icon getIcon(StandardHtmlActionId actionId, String altText)
    //
    // Returns the icon corresponding to the action ID provided.
    //
    {
        // Most IDs map to an icon from the shared set, while VIEW_SOURCE takes one from the
        // miscellaneous set.
        switch (actionId) {
            case COPY:
                return CommonIcon.COPY.getIcon();
            case FIND:
                return CommonIcon.FIND.getIcon();
            case GO_BACK:
                return CommonIcon.BACKWARD.getIcon();
            case GO_FORWARD:
                return CommonIcon.FORWARD.getIcon();
            case HOME:
                return CommonIcon.HOME.getIcon();
            case PRINT:
                return CommonIcon.PRINT.getIcon();
            case RELOAD:
                return CommonIcon.REFRESH.getIcon();
            case SAVE_AS:
                return CommonIcon.SAVE_AS.getIcon();
            case VIEW_SOURCE:
                return MiscellaneousIcon.VIEW_XML.getIcon();
            // Any ID not listed gets null, so a caller must be ready to get no icon.
            default:
                return null;
        }
    }
}
