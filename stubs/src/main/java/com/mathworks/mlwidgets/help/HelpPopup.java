// Stand-in for the maker's help widgets: help on a selection, shown in a small pop-up window over the text
// (the function's reference page) or, as the preference asks, in the help browser.
package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.Prefs;

import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class HelpPopup {
    private static final String SHOW_HELP_BROWSER = "HelpOnSelectionUseHelpBrowser";

    public static boolean isShowingHelpBrowser() {
        return Prefs.getBooleanPref(SHOW_HELP_BROWSER, false);
    }

    public static void setShowHelpBrowserPreference(boolean useHelpBrowser) {
        Prefs.setBooleanPref(SHOW_HELP_BROWSER, useHelpBrowser);
    }

    /** Shows the reference page of the function, in the bounds given (screen coordinates) or the help browser. */
    public static void showHelp(JTextComponent text, KeyStrokeList closeKeys, Rectangle bounds, String function) {
        show(text, bounds, HelpInfo.getReferencePageUrl(function));
    }

    /** The same, for what launches the help (its parent component owns the pop-up). */
    public static void showHelp(com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher launcher, KeyStrokeList closeKeys,
                                Rectangle bounds, String function) {
        show(launcher instanceof java.awt.Component ? (java.awt.Component) launcher : launcher.getParentComponent(), bounds,
             HelpInfo.getReferencePageUrl(function));
    }

    /** The page itself, in the pop-up or the help browser. */
    public static void showHelp(com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher launcher, KeyStrokeList closeKeys,
                                Rectangle bounds, java.net.URL page) {
        show(launcher instanceof java.awt.Component ? (java.awt.Component) launcher : launcher.getParentComponent(), bounds,
             page.toString());
    }

    private static void show(java.awt.Component component, Rectangle bounds, String page) {
        if (page == null) {
            return;
        }
        if (isShowingHelpBrowser()) {
            MLHelpServices.setCurrentLocation(page);
            return;
        }
        Window owner = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        JWindow popup = new JWindow(owner);
        HelpPanel panel = new HelpPanel();
        panel.setCurrentLocation(page);
        popup.getContentPane().add(panel);
        popup.setBounds(bounds);
        popup.setName("HelpPopup");
        popup.setVisible(true);
    }
}
