/*
 * Runs the single desktop group that holds the Doc Center help browser tabs. getInstance creates
 * it lazily, and the constructor then sets the group's look and behavior, installs the action that
 * opens a new tab, and registers a desktop client listener. That listener forwards tab activation
 * and tab closing to MLHelpBrowserActiveTab, which tracks the open tabs, the active tab and the
 * stack of closed URLs. After a closed tab is removed there, the listener disposes it.
 * getNextClientNum supplies increasing client numbers and must only be called on the event
 * dispatch thread.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.html.Url;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.PlatformInfo;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class MLHelpBrowserGroup extends DTGroupBase
{
    /**
     * The desktop uses this name as the key for the client listener and the shrink-to-fit setting,
     * so both apply to this group only.
     */
    static final String ML_DOC_CENTER_BROWSER_GROUP_NAME = "Doc Center";
    static final String NEW_ML_DOC_CENTER_ACTION_NAME = "New Doc Center";

    private static MLHelpBrowserGroup sInstance = null;
    /**
     * Pre-incremented in getNextClientNum, so the first number handed out is 1.
     */
    private static int sNextClientNum = 0;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance, and the
     * listener is therefore registered only once.
     */
    public static synchronized MLHelpBrowserGroup getInstance()
    {
        if (sInstance == null) {
            sInstance = new MLHelpBrowserGroup();
        }
        return sInstance;
    }

    /**
     * Private constructor so that other classes cannot obtain an instance except thru the
     * getInstance method. Sets up the basics and adds desktop listeners for the group.
     */
    private MLHelpBrowserGroup()
    {
        setGroupName(ML_DOC_CENTER_BROWSER_GROUP_NAME);
        setAppendDocumentTitle(false);
        setTitle(HelpBrowserUtils.getString("helpbrowser.dtgroup.title"));
        setOfferToolBarToggles(false);
        setDontMergeMenu(true);
        // The group never reopens when empty, so closing the last tab closes it until a new tab is
        // created.
        setNeverReopenEmpty(true);
        setShowSingleEntryDocumentBar(true);
        setWillSupplyToolstripTabs(false);
        setPlaceToolBarsWithDocumentBar(true);

        // Add action to create a new Help Browser tab
        final NewTabAction newAction = new NewTabAction();
        setNewAction(newAction);

        // Set the icon for the Help Browser
        if (PlatformInfo.isWindows()){
            setIcon(IconUtils.createBadgedIcon(CommonIcon.HELP_32x32.getIcon(), ApplicationIcon.MATLAB.getIcon(),
                15, 15, 18, 18));
        } else {
            setIcon(IconUtils.createBadgedIcon(CommonIcon.HELP_48x48.getIcon(), ApplicationIcon.MATLAB_32x32.getIcon(),
                18, 20));
        }

        // Set the smallIcon to a smaller badged help icon
        setSmallIcon(IconUtils.createBadgedIcon(CommonIcon.HELP.getIcon(), ApplicationIcon.MATLAB.getIcon(),
            5,  6, 11, 11));

        // Runs from the constructor, which getInstance calls at most once, so the listener is
        // never added twice.
        addDesktopListeners();
    }

    @Override
    protected void setParentDesktop(final Desktop desktop)
    {
        // Lets the base class attach the desktop first. The null check skips the tab setting when
        // the group is detached.
        super.setParentDesktop(desktop);

        if (desktop != null){
            // Shrink the tabs so that their titles fit in the document bar
            desktop.setShrinkTabsToFit(ML_DOC_CENTER_BROWSER_GROUP_NAME, true);
        }
    }

    /**
     * Adds desktop listeners to listen for activation/closing of tabs.
     */
    private static void addDesktopListeners()
    {
        ((Desktop)MLDesktop.getInstance()).addClientListener(
            MLHelpBrowserGroup.ML_DOC_CENTER_BROWSER_GROUP_NAME, new DTClientAdapter() {
                @Override
                public void clientActivated(final DTClientEvent clientEvent)
                {
                    // The cast assumes every client in this group is an MLHelpBrowser.
                    final MLHelpBrowser nextTab = (MLHelpBrowser) clientEvent.getClient();
                    // MLHelpBrowserActiveTab only replaces the active tab and notifies its
                    // listeners when the name differs, so reactivating the same tab fires no
                    // change.
                    MLHelpBrowserGroup.setActiveHelpBrowserTab(nextTab);
                }

                @Override
                public void clientClosed(final DTClientEvent clientEvent)
                {
                    // Remove tab from the set of HelpBrowser tabs
                    final MLHelpBrowser removeTab = (MLHelpBrowser) clientEvent.getClient();
                    // Removal must come before dispose because it reads the tab's current location
                    // and pushes it onto the closed-URL stack.
                    MLHelpBrowserGroup.removeHelpBrowserTab(removeTab);

                    // Cleanup the closed handle
                    MLHelpBrowserGroup.disposeHelpBrowser(removeTab);
                }
            });
    }

    private static void setActiveHelpBrowserTab(final MLHelpBrowser helpBrowser)
    {
        MLHelpBrowserActiveTab.setActiveHelpBrowserTab(helpBrowser);
    }

    private static void removeHelpBrowserTab(final MLHelpBrowser browser)
    {
        MLHelpBrowserActiveTab.removeHelpBrowserTab(browser);
    }

    private static void disposeHelpBrowser(final MLHelpBrowser helpBrowser)
    {
        helpBrowser.dispose();
    }

    private static class NewTabAction extends MJAbstractAction
    {
        NewTabAction()
        {
            // The same resource string serves as both the action name and its tooltip.
            super(HelpBrowserUtils.getString("helpbrowser.dtgroup.newaction.tooltiptext"));

            setButtonOnlyIcon(MiscellaneousIcon.ADD_ENTRY.getIcon());
            setTip(HelpBrowserUtils.getString("helpbrowser.dtgroup.newaction.tooltiptext"));
            setComponentName(NEW_ML_DOC_CENTER_ACTION_NAME);
        }

        public void actionPerformed(final ActionEvent event)
        {
            // A new tab always starts at the global landing page built from the Doc Center doc
            // root.
            final Url parentDocRoot = DocCenterDocConfig.getInstance().getDocRoot().buildGlobalLandingPageUrl();
            HelpBrowserBridge.getInstance().openInNewBrowser(parentDocRoot);
        }
    }

    /**
     * Get the next client name number
     */
    static int getNextClientNum()
    {
        // The increment has no lock of its own. This assertion states the EDT-only rule but is
        // checked only when assertions are enabled.
        assert(SwingUtilities.isEventDispatchThread()) : "MLHelpBrowserGroup.getNextClientNum must be called on the EDT.";
        return ++sNextClientNum;
    }
}
