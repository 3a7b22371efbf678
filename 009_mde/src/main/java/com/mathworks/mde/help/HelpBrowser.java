package com.mathworks.mde.help;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.ClassicHelpPanel;
import com.mathworks.mlwidgets.help.HelpPanelAddressNavigation;
import com.mathworks.mlwidgets.help.HelpPanelBreadCrumbTrail;
import com.mathworks.mlwidgets.help.HelpPanelSyncEvent;
import com.mathworks.mlwidgets.help.HelpSyncListener;
import com.mathworks.mlwidgets.help.HelpSynchronizer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.MatlabHtmlActionId;
import com.mathworks.mlwidgets.shortcuts.Shortcut;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsOrganizer;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Main top-level class for the Help Browser.
 */
public class HelpBrowser extends DTClientBase {

    /**
     * The single instance of the <code>HelpBrowser</code>. There can
     * be only one <code>HelpBrowser</code> per MATLAB session.
     */
    private static HelpBrowser sHelpBrowser;

    /**
     * Below this width the narrow, vertical layout is always used. Between this value and 585 it
     * is used only when the browser is taller than it is wide.
     */
    private static final int NARROW_DISPLAY_WIDTH = 450;

    /**
     * The client name used to show and hide the browser.
     */
    static final String CLASSIC_HELP_BROWSER_NAME = "Help";

    /**
     * The title used for the <code>HelpBrowser</code>.
     */
    static final String
            CLASSIC_HELP_BROWSER_TITLE = HelpUtils.getLocalizedString("hb.classic.title");

    /**
     * The navigator window present in the left hand side of the
     * HelpBrowser.
     */
    private HelpNavigator fNavigator;

    /**
     * The ClassicHelpPanel comprising the main of the HelpBrowser,
     * used to display the documentation pages.
     */
    private ClassicHelpPanel fHelpPanel;

    /**
     * The toolbar for the HelpBrowser.
     */
    private HelpBrowserToolBar fBrowserToolBar;

    /**
     * The status bar
     */
    private MJStatusBar fStatusBar;

    /**
     * The split pane containing the help contents navigator and
     * help html panel
     */
    private MJSplitPane fSplitPane;

    /**
     * Menu item for showing help navigator.
     */
    private MJCheckBoxMenuItem fShowHelpNavMenuItem;

    /**
     * The location of the divider location between the HelpNavigator
     * and HelpPanel
     */
    private int fPrevDividerLocation = -1;

    private MJMenu fFavMenu;
    private MJMenuBar fMenu;
    private MJAbstractAction fNewFavAction;
    private MJAbstractAction fOrgFavAction;
    private ShowHelpNavigatorAction fShowNavAction;

    /**
     * Keeps the table of contents, the help panel and the navigator
     * in sync with each other.
     */
    private HelpSynchronizer fHelpSynchronizer;

    /**
     * Variable used for the HelpBrowser context.
     */
    public static final String HELP_BROWSER_CONTEXT = "HelpBrowser";

    /**
     * State variable for whether the help panel has been configured.
     */
    private boolean fConfigured = false;

    /**
     * The search toolbar shown at the top of the browser when it
     * is in the narrow mode.
     */
    private MJToolBar fSearchToolbar = null;

    /**
     * Listener listening to TableOfContent panel for sync events.
     */
    private BreadCrumbHelpSyncListener fBreadCrumbHelpSyncListener;
    
    /**
     * The UI callback required by HelpSynchronizer. Used to communicate
     * with the BreadCrumb.
     */
    private BreadCrumbUICallback fBreadCrumbUICallback;
    
    /**
     * Remembered divider positions for the wide (width) and narrow (height) layouts. Zero means
     * none yet, and configureSplitPane then uses proportional defaults.
     */
    private int fNavigatorWidth = 0;
    private int fNavigatorHeight = 0;

    /**
     * HelpBrowser constructor.  It is private, to make it a
     * singleton.
     */
    private HelpBrowser(final boolean selectFirstEntry) {
        setLayout(new BorderLayout());
        setName("Help Browser");
        setClientName(CLASSIC_HELP_BROWSER_NAME);
        setTitle(CLASSIC_HELP_BROWSER_TITLE);
        // Shown while the browser is assembled. AddComponentsToUIThread restores the default
        // cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The singleton is published here, before construction finishes. Any getInstance call made
        // while the rest of the constructor runs finds this instance and does not start creating a
        // second one.
        sHelpBrowser = this;

        if (PlatformInfo.isWindows()) {
            setIcon(IconUtils.createBadgedIcon(CommonIcon.HELP_32x32.getIcon(),
                                               ApplicationIcon.MATLAB.getIcon(),
                                               15, 15, 18, 18));
        } else {
            setIcon(IconUtils.createBadgedIcon(CommonIcon.HELP_48x48.getIcon(),
                                               ApplicationIcon.MATLAB_32x32.getIcon(),
                                               18, 20));
        }
        setSmallIcon(IconUtils.createBadgedIcon(CommonIcon.HELP.getIcon(),
                                                ApplicationIcon.MATLAB.getIcon(),
                                                5, 6, 11, 11));

        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Help Browser Status Bar");
        setStatusBar(fStatusBar);
        setOnTopWhenUndocked(false);

        setIsGuest(true);

        // Turn off DTClientBase's toolbar buttons, not used
        setOfferToolBarToggles(false);

        fNavigator = new HelpNavigator();
        fHelpPanel = new ClassicHelpPanel();

        // Create the HelpSynchronizer before the objects that use it.
        fHelpSynchronizer = new HelpSynchronizer(fHelpPanel);

        // Let the HelpPanel know about it's PageChangedListener
        PageChangedListener pageChangedListener =
                fHelpSynchronizer.getPageChangedListener();
        // Registered in the constructor so that a page load triggered by selectFirstProduct below
        // already reaches the synchronizer.
        fHelpPanel.addPageChangedListener(pageChangedListener);
        
        // Give the navigator a reference to the synchronized objects
        fNavigator.setHelpSynchronizer(fHelpSynchronizer);

        // When true, finishSetup is deferred to addNotify, which runs it only while fSplitPane is
        // still null. When false, it runs here, fSplitPane is set, and the later addNotify skips
        // it. Either way finishSetup runs exactly once.
        if (selectFirstEntry) {
            // Gets the TOC and selects the first node in the first tree
            fHelpSynchronizer.selectFirstProduct();
        } else {
            // Finish the setup for the GUI instead of loading a default product page
            finishSetup();

            // Initially contents tree is not sync to page.
            // We need to call this explicitly.
            fHelpSynchronizer.syncTOC();
        }
    }

    /**
     * Invoke the help browser. To be called from all callbacks where
     * the help browser should be shown.
     */
    static void invoke() {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            // Order matters. The contents tab and first product are selected before the client is
            // shown. Focus is requested last because requestFocusInWindow only succeeds for a
            // component that is showing.
            @Override
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Bring the contents tab forward
                browser.fNavigator.showContents();

                // Select first entry in TOC panel
                browser.getHelpSynchronizer().selectFirstProduct();

                getDesktop().showClient(browser, null, true);

                // We want the navigator to have focus when the HelpBrowser
                // is opened with the Help menu
                browser.fNavigator.requestFocusInWindow();
            }
        }).doHelpBrowserAction();
    }

    /**
     * Show the help browser.
     */
    static void showHelpBrowser() {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            @Override
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                getDesktop().showClient(browser, null, true);
            }
        }).doHelpBrowserAction();
    }

    /**
     * @return The HelpPanel
     */
    ClassicHelpPanel getHelpPanel() {
        return fHelpPanel;
    }

    /**
     * @return The HelpSynchronizer
     */
    public HelpSynchronizer getHelpSynchronizer() {
        return fHelpSynchronizer;
    }

    /**
     * Helper method to encapsulate manager class for getting the desktop.
     *
     * @return The Desktop to add the HelpBrowser to
     */
    private static Desktop getDesktop() {
        return MLDesktop.getInstance();
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // Finish constructing the help browser after it has been
        // added to the desktop.
        if (fSplitPane == null) {
            // fSplitPane is assigned inside finishSetup, so a non-null split pane means setup
            // already ran. Repeated addNotify calls, for example after undocking, then do not
            // rebuild the UI.
            finishSetup();
        }
    }

    /**
     * Method to finish the construction of the help browser.
     */
    private void finishSetup() {
        // Create the UI callback.
        fBreadCrumbHelpSyncListener = new BreadCrumbHelpSyncListener();
        fBreadCrumbUICallback = new BreadCrumbUICallback();
        
        // Contents panel will be synced to Bread Crumb using a sync listener
        // added to the synchronizer.
        ContentsTree tree = new ContentsTree(fBreadCrumbUICallback);
        // The callback needs the tree before the tree's listeners start delivering events.
        fBreadCrumbUICallback.setTree(tree);
        tree.setHelpSynchronizer(fHelpSynchronizer);
        tree.addListeners();      // For tree listeners, to clear selections, etc.

        // Create the bread crumb and its toolbar.
        HelpPanelAddressNavigation addressNavigation = 
              new HelpPanelBreadCrumbTrail(fHelpPanel, tree);
        // fBrowserToolBar must exist before configureSplitPane below, because configureSplitPane
        // calls configureToolBar, which uses it.
        fBrowserToolBar = new HelpBrowserToolBar(addressNavigation.getToolBar());

        
        // Give the contents the two panels it needs to sync with
        fBreadCrumbUICallback.setHelpPanelAddressNavigation(addressNavigation); 

        // Construct the split pane, store it in a member variable so that
        // we can decide to show it or not
        fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        fSplitPane.setLeftComponent(fNavigator);
        // Placeholder only. showOrHideNavigator later puts fHelpPanel on the right, or shows it
        // alone without the split pane.
        fSplitPane.setRightComponent(new MJPanel());
        fSplitPane.setFocusable(true);

        // Setup the layout of the help browser
        configureSplitPane();

        // Need to set up the initial values before one is read out
        saveDividerLocation();

        // Add ability to listen to component events
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent componentEvent) {
                // Reconfigure only if the first configuration has not happened yet (an earlier
                // call may have returned early at zero width) or if the orientation must flip.
                // Ordinary resizes keep the divider the user set.
                if (!fConfigured || shouldChangeLayout()) {
                    configureSplitPane();
                }
            }
        });

        // Listen to changes in the divider location
        fSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                             new PropertyChangeListener() {
                                                 public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
                                                     if (shouldSaveDividerLocation()) {
                                                         saveDividerLocation();
                                                     }
                                                 }

                                                 private boolean shouldSaveDividerLocation() {
                                                     // Ignore divider events before the first
                                                     // configuration and while the orientation is wrong
                                                     // for the current size. The slot for the old
                                                     // orientation then keeps the user's value and is not
                                                     // overwritten by a position produced during the
                                                     // flip.
                                                     return fConfigured && !shouldChangeLayout();
                                                 }
                                             });

        // Setup several threads to complete setting up the help browser in the background
        new FinishSetupThread().start();
    }

    private void saveDividerLocation() {
        // Each orientation keeps its own remembered divider. The slot is chosen by the current
        // orientation, so this must run after any setOrientation call.
        if (isUsingNarrowLayout()) {
            fNavigatorHeight = fSplitPane.getDividerLocation();
        } else {
            fNavigatorWidth = fSplitPane.getDividerLocation();
        }
    }

    /**
     * Configures the component that holds the navigator and
     * content panes based on the width of the browser.
     */
    private void configureSplitPane() {
        // If the width of the splitpane is zero, the getDividerLocation method will
        // return negative, which will make the configuration backwards.
        // So, skip it. We'll be called correctly again when the width is set.
        if (this.getWidth() <= 0) {
            return;
        }

        final boolean shouldUseNarrowLayout = shouldUseNarrowLayout();

        final int newOrientation = shouldUseNarrowLayout
                                   ? JSplitPane.VERTICAL_SPLIT
                                   : JSplitPane.HORIZONTAL_SPLIT;

        // Pick the remembered position that matches the orientation about to be set. A width is
        // never applied to a vertical split, and a height never to a horizontal one.
        final int desiredDividerLocation = shouldUseNarrowLayout ? fNavigatorHeight : fNavigatorWidth;

        // Set this new orientation on the SplitPane
        fSplitPane.setOrientation(newOrientation);

        // Set the divider location
        if (desiredDividerLocation > 0) {
            fSplitPane.setDividerLocation(desiredDividerLocation);
        } else {
            // Default divider proportions
            if (shouldUseNarrowLayout) {
                fSplitPane.setDividerLocation(0.4);
            } else {
                fSplitPane.setDividerLocation(0.33);
            }
        }

        // Configure the toolbar for the appropriate layout
        configureToolBar();

        // Note that we have now configured this component
        fConfigured = true;
    }

    private boolean isUsingNarrowLayout() {
        return fSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT;
    }

    private boolean shouldUseNarrowLayout() {
        final int width = this.getWidth();
        final int height = this.getHeight();

        // Use a narrow layout under any of the following circumstances:
        // - width is really narrow (splits too narrow to use widgets within)
        // - width is moderately narrow and the height exceeds the width
        return (width < NARROW_DISPLAY_WIDTH) || (width < 585 && height > width);
    }

    /**
     * True when the current orientation disagrees with what the current size calls for.
     */
    private boolean shouldChangeLayout() {
        return isUsingNarrowLayout() != shouldUseNarrowLayout();
    }

    /**
     * Thread to finish the construction of the help browser GUI.
     */
    private class FinishSetupThread extends Thread {
        public FinishSetupThread() {
            super("FinishSetupThread");
        }

        public void run() {
            // This thread populates the navigator panel with the TOC
            new PopulateNavigatorThread().start();

            // This finishes the setup of the browser on the event dispatch thread
            SwingUtilities.invokeLater(new AddComponentsToUIThread());
        }
    }

    /**
     * Runnable triggered when done constructing the help browser object
     * to add the components, set listeners, and otherwise
     * complete the configuration of the help browser.  It is run
     * on the event dispatch thread.
     */
    private class AddComponentsToUIThread implements Runnable {
        public void run() {
            fHelpPanel.setName("Help Panel");

            // Add our mouse over URL listener, in order to show the status bar
            // message as the mouse scrolls over links
            fHelpPanel.addMouseOverLinkListener(new MouseOverLinkListener());

            // Show the help navigator, which adds the panels to this component.
            showOrHideNavigator(true);

            // Listens to changes to the help navigator
            MLHelpServices.addNavigatorListener(new NavigatorListener());

            // Create the menu, no merging if MATLAB is not present
            if (!Matlab.isMatlabAvailable()) {
                setDontMergeMenu(true);
            }
            final MJMenuBar menuBar = createMenuBar();
            setMenuBar(menuBar);

            // Lay out the components now that the setup is complete.
            validate();

            // Listen to changes in the HelpPanel to update the favorites action
            fHelpPanel.addPageChangedListener(new MyPageChangedListener());

            // Clears the wait cursor set in the constructor, now that the UI is assembled.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Thread for populating the HelpNavigator with the TOC data.
     */
    private class PopulateNavigatorThread extends Thread {
        public PopulateNavigatorThread() {
            super("Populate Navigator");
        }

        public void run() {
            // Runs on its own thread, in no guaranteed order relative to AddComponentsToUIThread
            // on the event dispatch thread.
            fNavigator.populate();
        }
    }

    /**
     * Listener for page changes.  Enables or disables the
     * add to favorites menu item when the help panel page
     * changes.
     */
    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(PageChangedEvent event) {

            // Enable or disable the new favorite button
            Url newUrl = event.getNewUrl();
            if (newUrl != null) {
                String urlString = newUrl.toString();

                if (urlString.startsWith("text://")) {
                    String currentLocation = getCurrentLocation();
                    if (currentLocation != null) {
                        urlString = currentLocation;
                    }
                }

                // fNewFavAction is null until the menu bar is built, and it stays null when MATLAB
                // is not available, because it is only created together with the Favorites menu.
                if (fNewFavAction != null) {
                    fNewFavAction.setEnabled(!urlString.startsWith("text://"));
                }
            } else {
                if (fNewFavAction != null) {
                    fNewFavAction.setEnabled(false);
                }
            }

            // Clear the status text
            setStatusBar("");
        }
    }

    /**
     * Shows or hides the help navigator, and resets the display
     * accordingly.
     *
     * @param initializing If we're initializing the browser (true)
     *                     or we're just showing or hiding the
     *                     help navigator (false)
     */
    private void showOrHideNavigator(boolean initializing) {
        // Clear the updatable toolbar if one exists
        fHelpPanel.removeToolbar();

        if (MLHelpServices.isNavigatorShowing()) {
            // From "No Navigator" to "Nav Showing"
            if (!initializing) {
                // Remove the help panel that was shown on its own
                remove(fHelpPanel);
            }

            // Add the help panel to the right side of the split panel.
            fSplitPane.setRightComponent(fHelpPanel);

            // Add the split pane with the navigator and help panel showing
            add(fSplitPane, BorderLayout.CENTER);

            // Set the divider location between the nav and help panels
            fSplitPane.setDividerLocation(fPrevDividerLocation);

            // Let the HelpNavigator select the current document in the contents
            fNavigator.scrollToSelectedContentsTreeNode();

        } else {
            // From "Nav Showing" to "No Navigator"
            fPrevDividerLocation = fSplitPane.getDividerLocation();

            // remove the splitpane with the navigator from its spot
            if (!initializing) {
                remove(fSplitPane);
            }

            // Add the help panel so there is something to display
            add(fHelpPanel);

        }

        // Update the state of the menu items
        if (fShowHelpNavMenuItem != null) {
            fShowHelpNavMenuItem.setSelected(
                    MLHelpServices.isNavigatorShowing());
        }

        // Configure the toolbar for the show/hide case
        configureToolBar();

        // Have to use this to get the window to reset itself properly
        revalidate();
        repaint();
    }

    /**
     * Configure the toolbar in the HelpBrowser.  If the navigator tab
     * is shown, use a different toolbar than when the navigator is hidden.
     */
    private void configureToolBar() {
        // Remove the existing toolbar
        if (fSearchToolbar != null) {
            remove(fSearchToolbar);
            fSearchToolbar = null;
        }

        // Three arrangements. Navigator shown: the standalone browser toolbar sits in the help
        // panel. Navigator hidden and wide: search, the navigator button and the browser toolbar
        // share one toolbar inside the help panel. Navigator hidden and narrow: the search toolbar
        // goes at the top of the browser, and the standalone browser toolbar goes in the help
        // panel.
        if (MLHelpServices.isNavigatorShowing()) {
            // Display the toolbar that shows Back, Forward, etc
            // without search stuff.
            fBrowserToolBar.configureAsStandalone();

            fHelpPanel.addToolbar(fBrowserToolBar.getComponent());
        } else {
            // Display the search toolbar, with search results and
            // optionally navigation buttons
            MJToolBar searchToolBar = new MJToolBar();
            searchToolBar.setFloatable(false);

            // Add the search box and help nav button to the toolbar
            SearchInputPanel searchInputPanel = new SearchInputPanel(fNavigator);
            searchInputPanel.setBackground(searchToolBar.getBackground());
            // Carries over any search text already typed in the navigator, because this toolbar is
            // rebuilt on every call.
            searchInputPanel.setText(fNavigator.getSearchFieldText());
            searchToolBar.add(searchInputPanel);
            searchToolBar.add(new ShowHelpNavigatorAction());

            // Add the back, forward toolbar if space permits
            if (!shouldUseNarrowLayout()) {
                searchInputPanel.configureForToolBar();

                // Add the back, forward, and home buttons to the toolbar
                searchToolBar.addSeparator();
                fBrowserToolBar.configureAsSubToolBar();
                searchToolBar.add(fBrowserToolBar.getComponent());
                fHelpPanel.addToolbar(searchToolBar);
            } else {
                fSearchToolbar = searchToolBar;
                add(searchToolBar, BorderLayout.NORTH);

                fBrowserToolBar.configureAsStandalone();

                fHelpPanel.addToolbar(fBrowserToolBar.getComponent());
            }
        }
    }

    private MJMenuBar createMenuBar() {
        fMenu = new MJMenuBar();
        MJMenu fileMenu = new MJMenu(Desktop.getString(null, "menu.File"));

        fMenu.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);

        HtmlActions actions = fHelpPanel.getActions();
        Map basicActions = actions.getBasicActions();

        MJMenuItem printItem = new MJMenuItem((Action)basicActions.get(StandardHtmlActionId.PRINT));

        DTMenuMergeTag.PRINT.setTag(printItem);
        fileMenu.add(printItem);

        MJMenu editMenu = new MJMenu(Desktop.getString(null, "menu.Edit"));

        DTMenuMergeTag.EDIT.setTag(editMenu);
        fMenu.add(editMenu);

        MJMenuItem copyItem = new MJMenuItem( (Action)basicActions.get(StandardHtmlActionId.COPY));
        DTMenuMergeTag.COPY.setTag(copyItem);
        editMenu.add(copyItem);

        MJMenuItem findItem = new MJMenuItem( (Action)basicActions.get(StandardHtmlActionId.FIND));
        MLMenuMergeTag.FIND.setTag(findItem);
        editMenu.add(findItem);

        MJMenu viewMenu = new MJMenu(MJUtilities.intlString("menu.View"));

        // Assign a name
        viewMenu.setName("HelpViewMenu");
        fMenu.add(viewMenu);

        fShowNavAction = new ShowHelpNavigatorAction();

        fShowHelpNavMenuItem = new MJCheckBoxMenuItem(fShowNavAction);

        fShowHelpNavMenuItem.setSelected(MLHelpServices.isNavigatorShowing());

        viewMenu.add(fShowHelpNavMenuItem);
        viewMenu.addSeparator();

        viewMenu.add(new MJMenuItem(
                (Action)basicActions.get(StandardHtmlActionId.VIEW_SOURCE)));

        MJMenu goMenu = new MJMenu(HelpUtils.getLocalizedString("menu.go"));

        // Assign a name
        goMenu.setName("HelpGoMenu");
        fMenu.add(goMenu);

        goMenu.add(new MJMenuItem(
                (Action)basicActions.get(StandardHtmlActionId.GO_BACK)));

        goMenu.add(new MJMenuItem(
                (Action)basicActions.get(StandardHtmlActionId.GO_FORWARD)));

        goMenu.add(new MJMenuItem(
                (Action)basicActions.get(StandardHtmlActionId.RELOAD)));

        // Add to the "Go" menu, if MATLAB is there
        if (Matlab.isMatlabAvailable()) {
            // Get the action instance for the html panel action id.
            Action action = MatlabHtmlActionId.EVALUATE_SELECTION.getAction(actions);

            // The evaluate-selection action may be absent. In that case neither the separator nor
            // the item is added.
            if (action != null) {
                goMenu.addSeparator();
                goMenu.add(new MJMenuItem(action));
            }
        }

        // Create the favorite menu if MATLAB is available
        if (Matlab.isMatlabAvailable()) {
            // The Favorites menu and its two actions exist only when MATLAB is available. Without
            // it, fFavMenu and fNewFavAction stay null.
            fFavMenu = new MJMenu(HelpUtils.getLocalizedString("menu.favorite"));
            fNewFavAction = new NewFavoriteAction();
            fOrgFavAction = new OrganizeFavoritesAction();
            addFavoritesToMenu();

            // Update the favorite menu on changes.
            ShortcutUtils.addFavoritesListener(new ShortcutsListener());

            fMenu.add(fFavMenu);
        }

        return fMenu;
    }

    private void addFavoritesToMenu() {
        // Fixed order: New, Organize, a separator, then one item per stored help favorite. The
        // same two action instances are reused on every rebuild.
        fFavMenu.add(fNewFavAction);
        fFavMenu.add(fOrgFavAction);

        fFavMenu.addSeparator();

        Vector helpFavorites = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());

        // A null list leaves only the two fixed entries and the separator.
        if (helpFavorites != null) {
            for (int i = 0; i < helpFavorites.size(); i++) {
                Shortcut fav = (Shortcut)helpFavorites.elementAt(i);
                // Create a Shortcut MJMenuItem object using the
                // menu label, and icon stored in the shortcut.
                MJMenuItem shortcutMenuItem = new MJMenuItem(
                        new FavMenuAction(fav.getLabel(),
                                          fav.getCallback(),
                                          fav.getIcon()));
                fFavMenu.add(shortcutMenuItem);
            }
        }
    }

    /**
     * Get the singleton <code>HelpBrowser</code> instance.  If the instance
     * does not already exist this method will create it and add it to the Desktop.
     *
     * @return The singleton <code>HelpBrowser</code> for this MATLAB session.
     */
    public static HelpBrowser getInstance() {
        // Unlike HelpBrowserRunnable, this path creates the browser with selectFirstEntry true.
        return getInstance(true, true);
    }

    /**
     * Get the singleton <code>HelpBrowser</code> instance.  The create parameter
     * determines if the <code>HelpBrowser</code> is created and added to the 
     * Desktop, or if <code>null</code> is returned when the browser does not already
     * exist.
     *
     * @param create If the <code>HelpBrowser</code> should be created and added to the
     *   Desktop if it does not already exist.
     * @param selectFirstEntry determines if the first entry in the navigator should
     *   be populated and selected.  Selecting the first entry will cause the help
     *   panel to load the HTML for the selected page.  This argument is ignored if the
     *   help browser already exists.
     *
     * @return The singleton <code>HelpBrowser</code> for this MATLAB session, or <code>
     *   null</code> if the browser is not found and <code>create==false</code>
     */
    private static HelpBrowser getInstance(final boolean create,
                                           final boolean selectFirstEntry) {
        // With create false, this never creates the browser and may return null.
        if (sHelpBrowser == null && create) {
            createHelpBrowser(selectFirstEntry);
        }
        return sHelpBrowser;
    }

    /**
     * Method to create the singleton help browser. Handles adding it to the Desktop
     * and configuring it to only appear once.
     *
     * @param selectFirstEntry determines if the first entry in the navigator should
     *   be populated and selected.  Selecting the first entry will cause the help
     *   panel to load the HTML for the selected page.
     *
     * @return The help browser
     */
    private static synchronized HelpBrowser createHelpBrowser(final boolean selectFirstEntry) {
        // Must run on the event dispatch thread. The constructor builds Swing components, and the
        // check at the top of getInstance is not synchronized.
        assert SwingUtilities.isEventDispatchThread() :
                "The help browser should always be created on the EDT.";
        
        // Checked again inside the synchronized method, so two callers that both saw null still
        // produce only one browser.
        if (sHelpBrowser == null) {
            sHelpBrowser = new HelpBrowser(selectFirstEntry);
        }

        sHelpBrowser.putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        // Add the help browser to the desktop, undocked
        Desktop desktop = getDesktop();
        DTLocation location;
        // With a main frame, a null location lets the desktop choose the placement. Without one,
        // the browser opens as an external 800 by 600 window at 10,10.
        if (desktop.hasMainFrame()) {
            location = null;
        } else {
            location = DTLocation.createExternal(10, 10, 800, 600);
        }
        desktop.addClient(sHelpBrowser,
                          CLASSIC_HELP_BROWSER_NAME,
                          true,
                          location,
                          true, null);
        desktop.setClientDocked(CLASSIC_HELP_BROWSER_NAME, false);

        // Listen to client closed event to reset the help browser
        desktop.addClientListener(sHelpBrowser, new DTClientAdapter() {
            public void clientClosed(final DTClientEvent event) {
                // Only the contents are reset on close. sHelpBrowser is kept, so reopening reuses
                // the same instance.
                sHelpBrowser.reset();
            }

            public void clientOpened(final DTClientEvent event) {
                // Tell the HelpSynchronizer that it is being opened
                HelpSynchronizer helpSynchronizer = HelpBrowser.getInstance().getHelpSynchronizer();
                if (helpSynchronizer != null) {
                    helpSynchronizer.helpOpened(selectFirstEntry);
                }

                // We want the navigator to have focus when the HelpBrowser
                // is opened
                if (sHelpBrowser.fNavigator != null) {
                    sHelpBrowser.fNavigator.requestFocusInWindow();
                }
            }
        });

        return sHelpBrowser;
    }

    /**
     * Reset the help browser's table of contents and the navigator
     * pane.
     */
    private void reset() {
        // Save the help browser state
        HelpBrowserStateManager.getInstance().saveHelpBrowserState(fNavigator.getSearchHistory());

        // Reset the table of contents
        if (fHelpSynchronizer != null) {
            fHelpSynchronizer.resetTOC();
        }

        // Reset the Navigator
        if (fNavigator != null) {
            fNavigator.reset();
        }

        // Clear the help panel
        sHelpBrowser.fHelpPanel.clearBrowser();
    }

    /**
     * Shows the specified help page in the help browser.
     *
     * @param shortProductName    The short name of the product containing the
     *                            page to be shown. For example, MATLAB
     * @param relativePath        The absolute or relative path to the page within
     *                            the product
     * @param bringContentsTabForward if want to bring the content tab forward
     */
    static void showHelpPage(final String shortProductName,
                             final String relativePath, final boolean bringContentsTabForward) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                browser.fHelpPanel.showHelpPage(shortProductName,
                                                relativePath);
                // Bring the contents tab forward
                if (bringContentsTabForward) {
                    browser.fNavigator.showContents();
                }
            }
        }).doHelpBrowserAction();
    }

    /**
     * Shows the desired documentation page within the help browser. This
     * method will find the page according to the specified full
     * product name.
     *
     * @param productName         The full product name of the product containing the
     *                            page to be shown.
     * @param relativePath        The absolute or relative path to the page within
     *                            the product
     * @param bringContentsTabForward if want to bring the content tab forward
     */
    static void showHelpPageForFullProductName(final String productName,
                                               final String relativePath, final boolean bringContentsTabForward) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Uses sHelpBrowser, which is the same instance passed in as browser.
                sHelpBrowser.fHelpPanel.showHelpPageForFullProductName(productName,
                                                                       relativePath);

                // Bring the contents tab forward
                if (bringContentsTabForward) {
                    sHelpBrowser.fNavigator.showContents();
                }
            }
        }).doHelpBrowserAction();
    }

    static void setCurrentLocation(final String url,
                                   final boolean bringContentsTabForward) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Bring the contents tab forward
                if (bringContentsTabForward) {
                    browser.fNavigator.showContents();
                }
                browser.getHelpPanel().setCurrentLocation(url);
            }
        }).doHelpBrowserAction();
    }

    /**
     * Sets the current location to the specified URL.  Also highlights the
     * specified keywords.
     *
     * @param url            The URL to view
     * @param keywords       The keywords to highlight
     * @param bringContentsTabForward if want to bring the content tab forward
     */
    public static void setCurrentLocationAndHighlightKeywords(final String url,
                                                              final String[] keywords, final boolean bringContentsTabForward) {
        setCurrentLocationAndHighlightKeywords(url,
                                               CharsetDetectionStrategy.getDefaultCharsetStrategy(),
                                               keywords,
                                               bringContentsTabForward);
    }

    /**
     * Sets the current location to the specified URL.  Also highlights the
     * specified keywords.
     *
     * @param url            The URL to view
     * @param keywords       The keywords to highlight
     * @param bringContentsTabForward if want to bring the content tab forward
     * @param detector       Charset detection strategy
     */
    public static void setCurrentLocationAndHighlightKeywords(final String url,
                                                              final CharsetDetectionStrategy detector,
                                                              final String[] keywords,
                                                              final boolean bringContentsTabForward) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Bring the contents tab forward
                if (bringContentsTabForward) {
                    browser.fNavigator.showContents();
                }
                browser.fHelpPanel.setCurrentLocationAndHighlightKeywords(url,
                                                                          detector,
                                                                          keywords);
            }
        }).doHelpBrowserAction();
    }

    /**
     * Show the help page at the specified location and also highlights the
     * specified keywords.
     *
     * @param productShortName shortName of the product containing the page to
     *                         be shown
     * @param relativePath     The relative path to the page to be shown
     * @param keywords         The keywords to highlight
     * @param bringContentsTabForward if want to bring the content tab forward
     */
    public static void showHelpPageAndHighlightKeywords(final String productShortName,
                                                         final String relativePath, final String[] keywords, final boolean bringContentsTabForward) {
        showHelpPageAndHighlightKeywords(productShortName,
                                         relativePath,
                                         CharsetDetectionStrategy.getDefaultCharsetStrategy(),
                                         keywords,
                                         bringContentsTabForward);
    }

    /**
     * Show the help page at the specified location and also highlights the
     * specified keywords.
     *
     * @param productShortName shortName of the product containing the page to
     *                         be shown
     * @param relativePath     The relative path to the page to be shown
     * @param detector         Charset detection strategy
     * @param keywords         The keywords to highlight
     * @param bringContentsTabForward if want to bring the content tab forward
     */
    public static void showHelpPageAndHighlightKeywords(final String productShortName,
                                                        final String relativePath,
                                                        final CharsetDetectionStrategy detector,
                                                        final String[] keywords,
                                                        final boolean bringContentsTabForward) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Bring the contents tab forward
                if (bringContentsTabForward) {
                    browser.fNavigator.showContents();
                }
                browser.fHelpPanel.showHelpPageAndHighlightKeywords(
                        productShortName,
                        relativePath,
                        detector,
                        keywords);
            }
        }).doHelpBrowserAction();
    }

    /**
     * Shows a reference page in the Help Browser.
     *
     * @param funcName         The name of the function/method/property
     * @param methodOrProperty true for method or property;
     *                         false for function
     */
    static void showReferencePage(final String funcName,
                                  final boolean methodOrProperty) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Bring the contents tab forward
                browser.fNavigator.showContents();
                browser.fHelpPanel.showReferencePage(funcName, methodOrProperty);
            }
        }).doHelpBrowserAction();
    }

    /**
     * A utility function returning the full path of the
     * current location in the help panel.
     *
     * @return The full path of the current location in the help panel,
     *         or <code>null</code> if the browser does not exist.
     */
    static String getCurrentLocation() {
        // Never creates the browser. Returns null if it does not exist or has no help panel.
        HelpBrowser instance = getInstance(false, false);
        if (instance != null && instance.fHelpPanel != null) {
            return instance.fHelpPanel.getCurrentLocation();
        }
        return null;
    }

    /**
     * Gets the title of the current page being displayed.
     *
     * @return The title of the current page displayed in the help browser.
     */
    private static String getPageTitle() {
        HelpBrowser browser = HelpBrowser.getInstance(false, false);
        if (browser != null && browser.fHelpPanel != null) {
            return browser.fHelpPanel.getTitle();
        }
        return null;
    }

    /**
     * A utility function for setting the text of the current
     * location in to specified HTML <CODE>text</CODE>.
     *
     * @param text the text to be set
     */
    static void setHtmlText(final String text) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                browser.fHelpPanel.setHtmlText(text);
            }
        }).doHelpBrowserAction();
    }

    /**
     * Sets the text of the current location in to specified HTML
     * <CODE>text</CODE>, the same way as {@link #setHtmlText(String)}.
     *
     * @param text the text to be set
     */
    static void setDemoText(final String text) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Already on the event dispatch thread here, so the runnable inside setHtmlText
                // runs immediately rather than being queued.
                setHtmlText(text);
            }
        }).doHelpBrowserAction();
    }

    /**
     * Set the text of the current location in to specified HTML
     * <code>text</code> and highlight the provided keywords.
     *
     * @param text     HTML text to be set as the current text
     * @param keywords Keywords to highlight in the text
     */
    static void setHtmlTextAndHighlightKeywords(final String text,
                                                final String[] keywords) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                browser.fHelpPanel.setHtmlTextAndHighlightKeywords(text, keywords);
            }
        }).doHelpBrowserAction();
    }

    /**
     * A utility function to get the HTML text of the current page
     * in the help panel.
     *
     * @return The HTML text of the current page in the help panel,
     *         or <code>null</code> if the browser does not exist.
     */
    static String getHtmlText() {
        HelpBrowser instance = getInstance(false, false);
        if (instance != null && instance.fHelpPanel != null) {
            return instance.fHelpPanel.getHtmlText();
        }
        return null;
    }

    /**
     * Sets the current demo Id
     *
     * @param demoId the demo Id to set
     */
    static void setCurrentDemoId(final String demoId) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                browser.getHelpSynchronizer().setCurrentDemoId(demoId);
            }
        }).doHelpBrowserAction();
    }

    /**
     * Get the current demo Id used in the help browser.
     *
     * @return The current demo Id used in the help browser or null if
     *         none is set.
     */
    static String getCurrentDemoId() {
        HelpBrowser instance = getInstance(false, false);
        if (instance != null && instance.getHelpSynchronizer() != null) {
            return instance.getHelpSynchronizer().getCurrentDemoId();
        }
        return null;
    }

    /**
     * Shows the navigator with the contents and the demos tab for the
     * given category and product.
     *
     * @param categoryName the demo category to show
     * @param productName  the product whose demos are shown
     */
    static void showDemos(final String categoryName, final String productName) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // The navigator is shown first so that the contents and the demos tab have a
                // visible navigator to appear in.
                MLHelpServices.showNavigator();
                browser.fNavigator.showContents();
                browser.fNavigator.showDemosTab(categoryName, productName);
            }
        }).doHelpBrowserAction();
    }

    /**
     * Shows all of the available demos.
     */
    static void showDemos() {
        // Empty strings are passed through for both the category and the product.
        showDemos("", "");
    }

    /**
     * Shows the demos for the given product.
     *
     * @param productName the product whose demos are shown
     */
    static void showDemos(final String productName) {
        showDemos("", productName);
    }

    /**
     * Executes the provided search in the help navigator.
     *
     * @param searchString the search String
     */
    static void docSearch(final String searchString) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Already on the event dispatch thread, but the search is queued to run after the
                // events already pending there.
                SwingUtilities.invokeLater(new DocSearchThread(searchString));
            }
        }).doHelpBrowserAction();
    }

    /**
     * Runnable performing the documentation search on the event dispatch thread.
     */
    private static class DocSearchThread
            implements Runnable {
        private String fSearchString;

        private DocSearchThread(final String searchString) {
            fSearchString = searchString;
        }

        public void run() {
            // Creates the browser if it no longer exists by the time the queued search runs.
            HelpBrowser browser = getInstance(true, false);
            browser.fNavigator.docSearch(fSearchString, null);
        }
    }

    /**
     * Shows the help browser and opens the specified map topic by a map key topic tag
     *
     * @param mapPath          The path of the map
     * @param mapKey           The map tag identifier of the topic to open
     * @param bringContentsTabForward if want to bring the content tab forward
     */
    public static void displayTopic(final String mapPath,
                                    final String mapKey, final boolean bringContentsTabForward) {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                browser.fHelpPanel.displayTopic(mapPath, mapKey);
                // Bring the contents tab forward
                if (bringContentsTabForward) {
                    browser.fNavigator.showContents();
                }
            }
        }).doHelpBrowserAction();
    }

    /**
     * Shows the first page for the first product.
     */
    static void showFirstProductPage() {
        ((HelpBrowserRunnable) new HelpBrowserRunnable() {
            protected void whenHelpBrowserExists(final HelpBrowser browser) {
                // Does nothing if there is no synchronizer.
                if (browser.getHelpSynchronizer() != null) {
                    browser.getHelpSynchronizer().selectFirstProduct();
                }
            }
        }).doHelpBrowserAction();
    }

    /**
     * Set the specified text in the status bar of the Help Browser.
     *
     * @param statusText the text to put in the status bar
     */
    void setStatusBar(final String statusText) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // An empty string clears the bar rather than setting empty text. statusText must
                // be non-null. The update is queued onto the event dispatch thread, so this may be
                // called from any thread.
                if (statusText.length() == 0) {
                    fStatusBar.clearText();
                } else {
                    fStatusBar.setText(statusText);
                }
            }
        });
    }

    /**
     * Listens for mouse over events on links within the help documents.
     * Reacts by updating the status bar with information about the link.
     */
    private class MouseOverLinkListener implements StatusTextListener {
        /**
         * The mouse has moved over a new link, display some information in the status bar
         *
         * @param event StatusTextChangedEvent object with the link information
         */
        public void statusChanged(StatusTextChangedEvent event) {
            if (fStatusBar != null) {
                String statusText = event.getStatusText();

                // "Done" messages are dropped, leaving the current status text in place.
                if (!statusText.equals("Done")) {
                    setStatusBar(statusText);
                }
            }
        }
    }

    /**
     * Action for showing/hiding the help nav pane
     */
    private class ShowHelpNavigatorAction
            extends MJAbstractAction {

        ShowHelpNavigatorAction() {
            super(true);

            // Add AcceleratorInfo and KeyBindingInfo for shortcut keys
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                    HELP_BROWSER_CONTEXT,
                    "show-help-navigator",
                    this);
        }

        public void actionPerformed(ActionEvent e) {
            // Toggle the state of the Help Navigator
            MLHelpServices.toggleNavigator();
        }
    }

    /**
     * Action invoked when the MLHelpServices signifies that the Navigator
     * has been shown or hidden.
     */
    private class NavigatorListener implements ActionListener {
        /**
         * Reacts to the help navigator being shown or hidden, and adds or removes
         * the navigator as appropriate
         */
        public void actionPerformed(ActionEvent e) {
            showOrHideNavigator(false);
        }
    }

    /**
     * Action performed when menu item with shortcut label is selected
     */
    private static class FavMenuAction
            extends MJAbstractAction {
        private String fCallback;

        // Shared MatlabMCR instance, created on first use
        private static MatlabMCR sMatlab;

        FavMenuAction(final String name, final String callbackStr, final Icon icon) {
            super(name, icon);
            fCallback = callbackStr;
        }

        /**
         * Evaluates the favorite menu callback in the command window.
         */
        public void actionPerformed(ActionEvent e) {
            // Created on first use and shared by all favorite items. There is no locking, so it
            // relies on menu actions arriving on the event dispatch thread.
            if (sMatlab == null) {
                sMatlab = new MatlabMCR();
            }
            // The stored callback string is evaluated as a MATLAB command, with output going to
            // the console.
            sMatlab.evalConsoleOutput(fCallback);
        }
    }

    /**
     * Action performed when "New Favorite..." is selected in the Favorites menu in
     * the Help Browser
     */
    private class NewFavoriteAction
            extends MJAbstractAction {
        NewFavoriteAction() {
            super();
            // Add AcceleratorInfo and KeyBindingInfo for shortcut keys
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                    HELP_BROWSER_CONTEXT,
                    "create-new-favorite",
                    this);
        }

        public void actionPerformed(ActionEvent e) {
            // Invoke the dialog used for editing the properties of a shortcut object
            // Pre-populate the editor fields for this new shortcut being added.
            // Single quotes are doubled so the filename stays inside the MATLAB string.
            final String callbackText = "web('" + String.valueOf(getCurrentFilename()).replace("'", "''")
                    + "', '-helpbrowser')";

            // Get the current page title to use as the default label for the new favorite
            final String label = getPageTitle();

            // Invoke the editor to create a new shortcut
            ShortcutEditor.invoke(
                    HelpUtils.getLocalizedString("favorites.editor"),
                    label, callbackText,
                    ShortcutUtils.getHelpIconString(),
                    ShortcutUtils.getDefaultHelpCategoryName(),
                    true);
        }

        /**
         * Obtains the filename of the currently loaded page.
         */
        public String getCurrentFilename() {
            // Get the current location and reduce it to its filename
            String filename = getCurrentLocation();
            // A null or empty location is returned unchanged.
            if (filename != null && filename.length() != 0) {
                filename = HTMLUtils.getFilenameFromURL(filename);
            }
            return filename;
        }
    }

    /**
     * Action performed when "Organize Favorites..." is selected in the Favorites menu in
     * the Help Browser
     */
    private class OrganizeFavoritesAction
            extends MJAbstractAction {
        OrganizeFavoritesAction() {
            super();
            // Add AcceleratorInfo and KeyBindingInfo for shortcut keys
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                    HELP_BROWSER_CONTEXT,
                    "organize-favorites",
                    this);
        }

        public void actionPerformed(ActionEvent e) {
            // Invoke the window used for reorganizing the help shortcuts
            new Thread(new Runnable() {
                public void run() {
                    // The organizer is opened on a separate thread named "HelpBrowser", not on the
                    // event dispatch thread.
                    ShortcutsOrganizer.invoke((Frame)SwingUtilities.windowForComponent(HelpBrowser.this));
                }
            }, "HelpBrowser").start();
        }
    }

    /**
     * Listens for changes to the shortcuts that are used to populate the
     * Favorites menu. When a change to the list of shortcuts is detected,
     * the Favorites menu is rebuilt.
     */
    private class ShortcutsListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Rebuild the Favorites menu when the list of shortcuts changes
            fFavMenu.removeAll();
            addFavoritesToMenu();

            // update the menu bar
            setMenuBar(fMenu);
        }
    }

    /**
     * Request keyboard focus to move to the browser. If focus is already
     * in the browser nothing changes. Otherwise focus is moved to the
     * navigator if it is visible, or else to the help panel.
     *
     * @return true requesting focus succeeds; false otherwise.
     * @see java.awt.Component#requestFocusInWindow
     */
    public boolean requestFocusInWindow() {
        // If focus is already somewhere inside the browser, it is left where it is. Otherwise try
        // the visible navigator, then the help panel, then the browser itself.
        if (isFocusInBrowser()) {
            return true;
        }

        // Move focus to the navigator if it is currently visible
        if (fNavigator != null
            && fNavigator.isVisible()) {
            return fNavigator.requestFocusInWindow();
        }

        // Otherwise move focus to the help panel, or else just focus on help browser
        if (fHelpPanel != null) {
            return fHelpPanel.requestFocusInWindow();
        }

        return super.requestFocusInWindow();
    }

    public void requestFocus() {
        // Routes plain focus requests through the same redirection to a child component.
        requestFocusInWindow();
    }

    /**
     * Returns whether the current keyboard focus is on a component inside the
     * help browser.
     *
     * @return true if the keyboard focus is inside of the browser; false otherwise.
     */
    boolean isFocusInBrowser() {
        // Get current keyboard focused component
        Component component = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // With no focus owner at all, the browser counts as focused when the desktop has it
        // selected.
        if (component == null) {
            // Since no component has focus, verify that the help browser is selected on the Desktop
            return Desktop.getContainingDesktop(this).isClientSelected(this);
        }

        // Determine if the component is a descendant of the help browser
        return isAncestorOf(component);
    }

    // Private runnable for performing actions related to the help browser
    private static abstract class HelpBrowserRunnable
            implements Runnable {
        /**
         * Runs the action now if on the Swing event dispatch thread,
         * otherwise later on that thread.
         */
        private void doHelpBrowserAction() {
            // On the event dispatch thread the action runs synchronously. From any other thread it
            // is queued, so the caller returns before the action has happened.
            if (SwingUtilities.isEventDispatchThread()) {
                run();
            } else {
                SwingUtilities.invokeLater(this);
            }
        }

        public void run() {
            // Creates the browser if needed with selectFirstEntry false, so a browser created
            // through these actions does not load the first product page on its own.
            whenHelpBrowserExists(getInstance(true, false));
        }

        /**
         * Subclasses should implement this to do some action knowing that
         * they will have a valid instance of the help browser.
         *
         * @param browser The instance of the help browser to use. This
         *                instance of the help browser is created if needed.
         */
        protected abstract void whenHelpBrowserExists(final HelpBrowser browser);
    }
    
    private void addBreadCrumbHelpSyncListenerToHelpSynchronizer() {
        assert fHelpSynchronizer != null
                : "sHelpSynchronizer is null, cannot add HelpSyncListener.";
        assert fBreadCrumbHelpSyncListener != null
                : "fBreadCrumbHelpSyncListener is null, cannot add to HelpSynchronizer.";

        // Added only after the contents tree has finished populating, through
        // updateAfterTreePopulated.
        fHelpSynchronizer.addHelpSyncListener(fBreadCrumbHelpSyncListener, true);
    }
    
    private void removeBreadCrumbHelpSyncListenerFromHelpSynchronizer() {
        assert fHelpSynchronizer != null
                : "sHelpSynchronizer is null, cannot remove HelpSyncListener.";
        assert fBreadCrumbHelpSyncListener != null
                : "fBreadCrumbHelpSyncListener is null, cannot remove from HelpSynchronizer.";

        // Removed when the tree clears, so sync events reach the bread crumb only while the tree
        // is populated.
        fHelpSynchronizer.removeHelpSyncListener(fBreadCrumbHelpSyncListener);
    }
    
    /**
     * Receives sync events from the HelpSynchronizer and
     * forwards them to the UI callback.
     */
    private class BreadCrumbHelpSyncListener implements HelpSyncListener {
       
        /**
         * When the Help Panel is synced, the table of contents must be updated to
         * correspond to the change.
         *
         * @param event Contains details of the help panel sync event
         */
        public void syncToHelpPanelSyncEvent(HelpPanelSyncEvent event) {
            fBreadCrumbUICallback.syncToHelpPanelSyncEvent(event); 
        }
    }
    
    private class BreadCrumbUICallback extends ContentsTreeUICallback {  
        
         /**
          * The help panel address navigation class.  This is the bread crumb.
          */
        private HelpPanelAddressNavigation fAddressNavigation;
        
         /**
          * Set the bread crumb.
          *
          * @param addressNavigation the bread crumb.
          */
         public void setHelpPanelAddressNavigation(HelpPanelAddressNavigation addressNavigation) {
             fAddressNavigation = addressNavigation;
             
         }
         
         @Override
         public void updateForSelectFirstProduct() {
             // Nothing to do here.
         }

         @Override
         public void updateAfterTreeCleared() {
             // At this point the TOC is clearing itself. We need to remove
             // its associated sync listener.
             removeBreadCrumbHelpSyncListenerFromHelpSynchronizer();
         }

         @Override
         public void updateAfterTreePopulated() {
             // The TOC has finished populating itself. We can safely add
             // its associated sync listener.
             addBreadCrumbHelpSyncListenerToHelpSynchronizer();
         }
         
         @Override
         public void updateAfterTreeSelectionChanged(TreePath treePath) {
             // Nothing to do here.
         }
         
         /**
          * When the HelpPanel is synced with the contents tree, the Bread Crumb shown above
          * in the help panel must also be updated.
          *
          * @param event Contains details of the help panel sync event
          */
         public void syncToHelpPanelSyncEvent(HelpPanelSyncEvent event) {
             // A null event is ignored.
             if (event == null) { return; }

             if (event.isContentsItem()) {
                 getTree().syncTocToItem(event.getHelpTreeItem());
             }
             else if (event.isOtherItem()) {
                 getTree().clearSelection();
                 getTree().setCurrentItem(null);


                 String urlString = event.getUnigueIdentifier();
                 String pageTitle = event.getTitle();

                 // If either value is null, the tree selection is still cleared but nothing is
                 // added to the bread crumb.
                 if (urlString == null || pageTitle == null) {
                     return;
                 }

                 // Strip the trailing / from the url if it exists
                 if (urlString.length() > 0 && urlString.charAt(urlString.length() - 1) == '/') {
                     urlString = urlString.substring(0, urlString.length() - 1);
                 }

                 // The item is not in the contents tree, so add it to the
                 // address navigation
                 if (fAddressNavigation != null) {
                     fAddressNavigation.addUrlToAddressNavigation(pageTitle, urlString);
                 }
             }
             else if (event.isHelpOpenedSelectFirstProduct() || event.isSelectFirstProduct()) {
                 // The tree may not be set yet, so the selection is skipped then.
                 if (getTree() != null) {
                     getTree().selectFirstProduct();
                 }
             }
             else if (event.isResetTOC()) {
                 // The TOC was reset, so clear the selection in the tree.
                 if (getTree() != null) {
                     getTree().clearSelection();
                     getTree().setCurrentItem(null);
                 }
             }

         }
        
    }
}
