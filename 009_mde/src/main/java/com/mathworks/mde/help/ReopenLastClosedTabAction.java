package com.mathworks.mde.help;

import com.mathworks.html.Url;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

/**
 * Reopens the most recently closed help browser page in a new browser.
 */
class ReopenLastClosedTabAction extends MJAbstractAction
{
    ReopenLastClosedTabAction(final MLHelpBrowser helpBrowser)
    {
        super();
        setUpKeyBindings(helpBrowser);
    }

    private void setUpKeyBindings(final MLHelpBrowser helpBrowser)
    {
        // Puts a new map between the browser and its existing ancestor map. Bindings added here
        // win, and the old ones are still reached through the parent.
        MInputMap newParentMap = new MInputMap();
        InputMap currentParentMap = helpBrowser.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        newParentMap.setParent(currentParentMap);
        helpBrowser.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, newParentMap);
        //Add the new action using the bindings and action recorders
        //Register the action info first, then the default key bindings
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "reopen-last-closed-tab", this);    // String not localized
        MatlabKeyBindings.getManager().addKeyBindings("HelpBrowser", "reopen-last-closed-tab", newParentMap);        // String not localized
        //Add the action itself to the actionMap
        final ActionMap am = helpBrowser.getActionMap();
        MatlabKeyBindings.getManager().addToActionMap(this, am);
    }

    public void actionPerformed(ActionEvent e){
      // Popping removes the URL, so each call reopens a different page. Null means nothing is left
      // to reopen, and the action does nothing.
      Url url = MLHelpBrowserActiveTab.popLastClosedHelpBrowserUrl();
      if (url != null) {
        HelpBrowserBridge.getInstance().openInNewBrowser(url, true);
      }
    }

}
