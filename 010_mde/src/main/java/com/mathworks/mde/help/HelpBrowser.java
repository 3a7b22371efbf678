/*
 * Builds a single help window that sits in the MATLAB desktop: a split pane with a navigator on
 * the left and an HTML help panel on the right, plus a status bar and a menu bar. Static methods
 * share the one instance in sHelpBrowser, creating it on first use through showHelpBrowser,
 * getInstance or createHelpBrowser, and pass each request to the help panel or the navigator.
 * Setup happens in stages. The constructor builds the shell and registers it with the desktop, and
 * finishSetup runs either in the constructor or later in addNotify. A background thread then
 * configures the panel and fills the navigator, and a runnable on the event thread swaps the panel
 * in, installs the menu bar and listeners, and restores the cursor.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.shortcuts.Shortcut;
import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mde.shortcuts.ShortcutsOrganizer;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTTitleBar;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Desktop client that holds the shared instance; the static methods below are the way other code
 * in the package drives it.
 */
public class HelpBrowser extends DTClientBase {
    /**
     * Assigned inside the constructor itself, so it is already set while the rest of construction
     * runs; it is also read by OrganizeFavoritesAction and ShortcutsListener.
     */
    static HelpBrowser sHelpBrowser;
    /**
     * Created lazily by getHelpBrowserBridge, and only after an instance exists.
     */
    private static HelpBrowserBridge sHelpBrowserBridge ;
    private HelpPanel fHelpPanel;
    private HelpNavigator fNavigator;
    private MJStatusBar fStatusBar;
    private MJSplitPane fSplitPane;
    private MJPanel fNavigatorPanel;
    /**
     * Copied from the constructor argument and handed to HelpNavigator in finishSetup.
     */
    private boolean fSelectFirstEntry = false;
    /**
     * Divider position saved when the navigator is hidden and restored when it is shown again. It
     * is -1 until the first hide, but that first hide always comes first, because
     * ShowHelpNavigatorAction starts with fNavShowing true.
     */
    private int fPrevDividerLocation = -1;
    private MJCheckBoxMenuItem fShowHelpNavMenuItem;
    private MJAbstractAction fShowNavAction;
    private MJAbstractAction fNewFavAction;
    private MJAbstractAction fOrgFavAction;
    private MJMenu fFavMenu;
    private MJMenuBar fMenu;
    private Matlab fMatlab;
    /**
     * Passed to setDividerLocation as a fraction of the pane's width, for example about 264 pixels
     * in an 800-pixel pane when not on a Mac.
     */
    private static final float sNavigatorFraction = 
        ((PlatformInfo.isMacintosh()) ? (float) 0.400 : (float) 0.33);

    /**
     * Standalone entry point for the help browser.
     */
    public static void main(String[] args) {
        // Outside MATLAB a standalone root is set and MJStartup is created before any UI is built.
        if(!Matlab.isMatlabAvailable()) {
            ProductInfoUtils.setStandaloneMatlabRoot("S:/A/matlab");
            new MJStartup();
        }
        // True selects welcome mode: the setup is deferred to addNotify and the navigator selects
        // its first entry.
        showHelpBrowser(true);
    }

    HelpPanel getHelpPanel() { return fHelpPanel; }
    void syncTOC() { fNavigator.syncTOC(); }
    /**
     * Calls getInstance first so that the bridge is always built around a non-null browser.
     */
    static HelpBrowserBridge getHelpBrowserBridge() {
        getInstance();
        if (sHelpBrowserBridge == null) {
            sHelpBrowserBridge = new HelpBrowserBridge(sHelpBrowser);
        }
        return sHelpBrowserBridge;
    }

    private HelpBrowser(boolean openWelcome) {
        // fMatlab stays null without MATLAB, and FavMenuAction then does nothing.
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }
        fSelectFirstEntry = openWelcome;
        setLayout(new BorderLayout());
        setName("Help Browser");
        // The wait cursor stays until AddComponentsToUIThread restores the default cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        sHelpBrowser = this;
        
        //set help icon
        String iconFile = "/com/mathworks/mwswing/resources/help48.gif";
        // Windows gets the 32-pixel icon and every other platform gets the 48-pixel one.
        if (PlatformInfo.isWindows()) {
            iconFile = "/com/mathworks/mwswing/resources/help32.gif";
        }
        ImageIcon icon = new ImageIcon(getClass().getResource(iconFile));
        setIcon(icon);
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Help Browser Status Bar");
        setStatusBar(fStatusBar);
        
        // In welcome mode finishSetup waits until addNotify, when the client joins a component
        // hierarchy.
        if (!openWelcome) finishSetup();
        
        // Add the client to the desktop now, even if the rest of its setup
        // isn't done yet
        MLDesktop desktop = MLDesktop.getInstance();
        // With no main frame the client opens as an external window at (10, 10), sized 800 by 600;
        // otherwise it gets a null location.
        desktop.addClient(this, "Help", true,
                desktop.hasMainFrame() ? null : DTLocation.createExternal(10, 10, 800, 600),
                true, null);
    }
    
    public void addNotify() {
        super.addNotify();
        // Finish the setup here if the constructor deferred it.
        if (fSplitPane == null)
            finishSetup();
    }

    /**
     * Builds the navigator column and the split pane on the calling thread, then hands the slower
     * panel configuration to FinishSetupThread. fHelpPanel must exist before that thread starts,
     * because the thread dereferences it at once.
     */
    private void finishSetup() {
        fNavigator = new HelpNavigator(fSelectFirstEntry);

        DTTitleBar titleBar = new DTTitleBar();
        titleBar.setTitle(HelpUtils.sRes.getString("hb.helpnavigator"));
        titleBar.setCloseListener(new NavigatorCloseListener());

        fNavigatorPanel = new MJPanel(new BorderLayout());
        fNavigatorPanel.add(titleBar, BorderLayout.NORTH);
        fNavigatorPanel.add(fNavigator, BorderLayout.CENTER);

        fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        add(fSplitPane, BorderLayout.CENTER);
        fSplitPane.setDividerLocation(sNavigatorFraction);
        fSplitPane.setLeftComponent(fNavigatorPanel);
        // Add a placeholder panel; the HelpPanel replaces it once it is set up.
        fSplitPane.setRightComponent(new MJPanel());

        // The rest of the HelpPanel setup, the navigator population and the
        // menu bar are done on another thread.
        fHelpPanel = new HelpPanel();

        Thread finishOffThread = new FinishSetupThread(this);
        finishOffThread.start();
    }

    /**
     * Runs off the event thread: it starts navigator population in its own thread, configures
     * toolbar, address box and link listeners on the help panel, then queues the UI swap.
     */
    private static class FinishSetupThread extends Thread {
        private final HelpBrowser browser;
        private FinishSetupThread(HelpBrowser browser) {
            this.browser = browser;
        }

        public void run() {
            Thread populateTOC = new PopulateNavigatorThread(browser);
            populateTOC.start();

            browser.fHelpPanel.setName("Help Panel");
            browser.fHelpPanel.addToolbar();
            // The show-titles flag is read once here; later changes reach the address box through
            // HelpPrefsListener.
            browser.fHelpPanel.addAddressBox(true, HelpBrowserPrefs.getShowTitles());
            browser.fHelpPanel.getHtmlBrowserPanel().addMouseOverLinkListener(browser.new MouseOverLinkListener());
            // Renderer is told to ignore new page requests that arrive while it is still busy
            // loading.
            browser.fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().setIgnoreNewPageWhileBrowserIsBusy(true);

            // Add components back on UI thread
            SwingUtilities.invokeLater(browser.new AddComponentsToUIThread());
        }
    }

    private class AddComponentsToUIThread implements Runnable {
        public void run() {
            // The fraction is applied again now that the real help panel replaces the placeholder.
            fSplitPane.setDividerLocation(sNavigatorFraction);
            fSplitPane.setRightComponent(fHelpPanel);
            MJMenuBar b = createMenuBar();
            setMenuBar(b);
            validate();

            Prefs.addListener(new HelpPrefsListener(), "HelpShowTitles");

            // Registered after createMenuBar has created fNewFavAction, so pageChanged never sees
            // it null.
            fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer()
                    .addPageChangedListener(new MyPageChangedListener());
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private static class PopulateNavigatorThread extends Thread {
        private final HelpBrowser browser;
        private PopulateNavigatorThread(HelpBrowser browser) { this.browser = browser; }

        public void run() {
            browser.fNavigator.populate();
        }
    }

    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String oldAddress, String newAddress) {
            final boolean inTextMode = newAddress.startsWith("text://");
            fNewFavAction.setEnabled(!inTextMode);
        }
    }

    /**
     * Showing puts the panel back into the split pane, re-adds the pane and restores the saved
     * divider. Hiding saves the divider, removes the pane and adds the panel directly, which
     * BorderLayout places in the center. The check box is updated here so that both the menu item
     * and the navigator's close button leave it correct.
     */
    private void showNavigator(boolean showNavigator) {
        if (showNavigator) {
            // Detaches the panel from the browser, where the hidden state placed it, before it
            // goes back into the split pane.
            remove(fHelpPanel);
            fSplitPane.setRightComponent(fHelpPanel);
            add(fSplitPane, BorderLayout.CENTER);
            fSplitPane.setDividerLocation(fPrevDividerLocation);
        } else {
            fPrevDividerLocation = fSplitPane.getDividerLocation();
            remove(fSplitPane);
            add(fHelpPanel);
        }
        fShowHelpNavMenuItem.setSelected(showNavigator);
        this.revalidate();
    }

    /**
     * Builds File, Edit, View, Go and Favorites menus. Most items wrap the renderer's own action
     * objects, so menu items and toolbar buttons share their enabled state. Stores the bar in
     * fMenu so ShortcutsListener can reinstall it.
     */
    private MJMenuBar createMenuBar() {
        fMenu = new MJMenuBar();
        MJMenu fileMenu = new MJMenu();
        fMenu.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);
        
        // add the print item
        MJMenuItem printItem = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fPrintAction);
        DTMenuMergeTag.PRINT.setTag(printItem);
        fileMenu.add(printItem);

        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        fMenu.add(editMenu);

        // add the copy menuItem
        MJMenuItem copyItem = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel()
                .getHTMLRenderer().fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyItem);
        editMenu.add(copyItem);

        // add the find menuItem
        MJMenuItem findItem = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fFindAction);
        MLMenuMergeTag.FIND.setTag(findItem);
        editMenu.add(findItem);

        MJMenu viewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fMenu.add(viewMenu);
        // Kept in a field because NavigatorCloseListener triggers the same action.
        fShowNavAction = new ShowHelpNavigatorAction(this);
        fShowHelpNavMenuItem = new MJCheckBoxMenuItem(fShowNavAction);
        viewMenu.add(fShowHelpNavMenuItem);
        viewMenu.addSeparator();
        viewMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel()
                .getHTMLRenderer().fViewSourceAction));

        MJMenu goMenu = new MJMenu(HelpUtils.sRes.getString("menu.go"));
        fMenu.add(goMenu);
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel()
                .getHTMLRenderer().fGoBackAction));
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel()
                .getHTMLRenderer().fGoForwardAction));
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel()
                .getHTMLRenderer().fReloadAction));
        goMenu.addSeparator();
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel()
                .getHTMLRenderer().fEvalSelectionAction));

        fFavMenu = new MJMenu(HelpUtils.sRes.getString("menu.favorite"));
        fNewFavAction =  new NewFavoriteAction(this);
        fOrgFavAction = new OrganizeFavoritesAction(this);
        // Needs fNewFavAction and fOrgFavAction created just above.
        addFavoritesToMenu();

        // Any change to favorites rebuilds this menu through ShortcutsListener.
        ShortcutUtils.addFavoritesListener(new ShortcutsListener());
        fMenu.add(fFavMenu);

        return fMenu;
    }

    /**
     * Appends New and Organize, a separator, then one item per shortcut in the default help
     * category, in vector order. With an empty category only the two actions and the separator
     * appear. The caller must clear fFavMenu first, or the entries are duplicated.
     */
    private void addFavoritesToMenu() {
        fFavMenu.add(fNewFavAction);
        fFavMenu.add(fOrgFavAction);
        fFavMenu.addSeparator();

        Vector helpFavs = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());
        int count = helpFavs.size();
        for (int i = 0; i < count; ++i) {
            Shortcut shortcut = (Shortcut) helpFavs.elementAt(i);
            FavMenuAction favAction = new FavMenuAction(this, shortcut.getLabel(), shortcut.getCallback(), shortcut.getIcon());
            MJMenuItem favItem = new MJMenuItem(favAction);
            fFavMenu.add(favItem);
        }
    }

    /**
     * A first call creates the browser in welcome mode but does not itself show it.
     */
    public static HelpBrowser getInstance() {
        if (sHelpBrowser == null) {
            createHelpBrowser(true);
        }
        return sHelpBrowser;
    }

    /**
     * The argument only matters on first creation; later calls return the existing instance
     * unchanged.
     */
    static HelpBrowser createHelpBrowser(boolean selectFirstEntry) {
        if (sHelpBrowser == null) {
            sHelpBrowser = new HelpBrowser(selectFirstEntry);
        }
        return sHelpBrowser;
    }

    static void invoke() {
        showHelpBrowser(true);
    }

    /**
     * showHelpBrowser(false) guarantees an instance and shows it; on first creation false means
     * the full setup runs in the constructor. If the navigator's front tab index is 3, the
     * contents tab is brought forward; any other front tab is left alone.
     */
    static void showHelpPage(String anchorFileName, String pageTitle) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.showHelpPage(anchorFileName, pageTitle);
        // bring the contents tab forward if tab 3 is in front
        if( sHelpBrowser.fNavigator.getForwardTabIndex()==3 ) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }
    
    static void showHelpPageForFullProductName(String anchorFileName, String pageTitle) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.showHelpPageForFullProductName(anchorFileName, pageTitle);
        // bring the contents tab forward if tab 3 is in front
        if( sHelpBrowser.fNavigator.getForwardTabIndex()==3 ) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }

    static void setCurrentLocation(String location) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.setCurrentLocation(location);
    }

    static void setCurrentLocationAndHighlightKeywords(String location, String[] keywords) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.setCurrentLocationAndHighlightKeywords(location, keywords);
    }

    static void showHelpPageAndHighlightKeywords(
            String anchorFileName, String pageTitle, String[] keywords) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.showHelpPageAndHighlightKeywords(
                anchorFileName, pageTitle, keywords);
    }

    /**
     * Show MATLAB product page.  If the product page is shown,
     * return true, as well as bring up the help browser and bring the
     * contents tab forward.  Otherwise, return false and do nothing else.
     */
    static boolean showProductPage(String product) {
        // The browser is created if needed, but the window is only shown and the contents tab only
        // raised when the product page exists.
        getInstance();
        boolean productExists = sHelpBrowser.fHelpPanel.showProductPage(product);
        if (productExists) {
            showHelpBrowser(false);
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
        return productExists;
    }

    /**
     * Returns a reference ID, or "-1" if the reference page was not shown.
     */
    static String showReferencePage(String file) {
        // As with showProductPage, the window is only shown when the panel returns an ID other
        // than "-1".
        getInstance();
        String id = sHelpBrowser.fHelpPanel.showReferencePage(file);
        if (!id.equals("-1")) {
            showHelpBrowser(false);
        }
        return id;
    }

    static String getCurrentLocation() {
        // Creates the instance if needed without showing it, then reads the renderer's current
        // location.
        getInstance();
        return sHelpBrowser.fHelpPanel.getHtmlBrowserPanel()
                .getHTMLRenderer().getCurrentLocation();
    }
    
    static void setHtmlText( String htmlText ) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.setHtmlText( htmlText );
    }
    
    static String getHtmlText( ) {
        return sHelpBrowser.fHelpPanel.getHtmlText();
    }

    static void showDemos() {
        // Empty strings are passed for both the product name and the demo ID.
        showDemos("", "");
    }

    /**
     * Passes an empty product name with the given demo ID.
     */
    static void showDemos(String demoID) {
        showDemos("", demoID);
    }

    static void showDemos(String productName, String demoID) {
        showHelpBrowser(false);
        sHelpBrowser.fNavigator.showDemosTab(productName, demoID);
    }

    static void docSearch(String searchString) {
        showHelpBrowser(false);
        // The search itself is run by the navigator.
        sHelpBrowser.fNavigator.docSearch(searchString);
    }

    static void displayTopic(String anchorFileName, String topic) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.displayTopic(anchorFileName, topic);
        if( sHelpBrowser.fNavigator.getForwardTabIndex()==3 ) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }

    /**
     * Only the HelpShowTitles key is handled; any other key is ignored.
     */
    private class HelpPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            if (e.getPrefKey().equals("HelpShowTitles")) {
                fHelpPanel.getHtmlBrowserPanel().
                    setShowTitlesInAddressBox(HelpBrowserPrefs.getShowTitles());
            }
        }
    }

    /**
     * On creation nothing else is needed, because the constructor already adds the client to the
     * desktop; an existing instance is shown through showClient instead.
     */
    private static HelpBrowser showHelpBrowser(boolean isStartup) {
        if (sHelpBrowser == null) {
            sHelpBrowser = new HelpBrowser(isStartup);
        } else {
            MLDesktop.getInstance().showClient(sHelpBrowser, null, true);
        }
        return sHelpBrowser;
    }

    void setStatusBar(String statusString) {
        // An empty string clears the bar rather than setting empty text.
        if (statusString.equals("")) {
            fStatusBar.clearText();
        } else {
            fStatusBar.setText(statusString);
        }
    }
        
    private class MouseOverLinkListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The null check guards against link events arriving before the status bar exists.
            if (fStatusBar != null) setStatusBar(e.getActionCommand());
        }
    }
    
    /**
     * Toggles the navigator. While it is hidden, this action's button sits on the panel toolbar so
     * the user can bring it back, and the button is removed again when the navigator is shown.
     */
    private static class ShowHelpNavigatorAction extends MJAbstractAction {
        private boolean fNavShowing;
        private final HelpBrowser browser;
        
        public ShowHelpNavigatorAction(HelpBrowser browser) {
            super(HelpUtils.sRes.getString("hb.menu.helpnavigator"), true);
            this.browser = browser;
            fNavShowing = true;
            URL iconURL = getClass().getResource(
                    "/com/mathworks/mlwidgets/help/resources/shownav.gif");
            ImageIcon icon = new ImageIcon(iconURL);
            setButtonOnlyIcon(icon);
            setComponentName("Help Navigator");
        }
        
        public void actionPerformed(ActionEvent evt) {
            fNavShowing = !fNavShowing;
            browser.showNavigator(fNavShowing);
            if (fNavShowing) {
                browser.fHelpPanel.getHtmlBrowserPanel()
                        .removeButtonFromToolbar(this);
            } else {
                browser.fHelpPanel.getHtmlBrowserPanel()
                        .addButtonToToolbar(this);
            }
        }
    }
    
    private class NavigatorCloseListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The close button goes through the same toggle, so fNavShowing, the check box and the
            // toolbar button stay in step.
            fShowNavAction.actionPerformed(new ActionEvent(this, 0, "hide"));
        }
    }

    /**
     * Runs its stored callback string in MATLAB when the menu item is chosen.
     */
    private static class FavMenuAction extends MJAbstractAction {
        private String fCallback;
        private final HelpBrowser browser;

        public FavMenuAction(HelpBrowser browser, String label, String callback, Icon icon) {
            super(label, icon);
            this.browser = browser;
            fCallback = callback;
        }

        public void actionPerformed(ActionEvent event) {
            if (browser.fMatlab != null) {
                browser.fMatlab.evalConsoleOutput(fCallback);
            }
        }
    }

    private static class NewFavoriteAction extends MJAbstractAction {
        private final HelpBrowser browser;

        public NewFavoriteAction(HelpBrowser browser) {
            super(HelpUtils.sRes.getString("menu.favorite.new"));
            this.browser = browser;
        }

        public void actionPerformed(ActionEvent evt) {
            String file = browser.fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().getCurrentFilename();
            // Single quotes are doubled for MATLAB string quoting: a file named it's.html gives
            // web('it''s.html', '-helpbrowser').
            String callback = "web('" + file.replaceAll("'", "''") + "', '-helpbrowser')";
            String name = browser.getHelpPanel().getHtmlBrowserPanel().getHTMLRenderer().getCurrentPageTitle();
            // Opens the shortcut editor filled with the page title, the callback, the help icon
            // and the default help category.
            ShortcutEditor.invoke(HelpUtils.sRes.getString("favorites.editor"),
                    name, callback, ShortcutUtils.getHelpIconString(), ShortcutUtils.getDefaultHelpCategoryName(), true);
        }
    }

    static class OrganizeFavoritesAction extends MJAbstractAction {
        private final HelpBrowser browser;

        public OrganizeFavoritesAction(HelpBrowser browser) {
            super(HelpUtils.sRes.getString("menu.favorite.organize"));
            this.browser = browser;
        }

        public void actionPerformed(ActionEvent evt) {
            // The organizer is started on a new thread, parented to the window that holds
            // sHelpBrowser, cast to Frame.
            Thread organizeFavsThread = new Thread(new Runnable() {
                public void run() {
                    ShortcutsOrganizer.invoke((Frame) SwingUtilities.windowForComponent(sHelpBrowser));
                }
            });

            organizeFavsThread.start();
        }
    }

    private class ShortcutsListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Clears the menu before it is rebuilt, so old favorites are not duplicated, then sets
            // the bar again so the desktop picks up the new items.
            fFavMenu.removeAll();
            addFavoritesToMenu();
            sHelpBrowser.setMenuBar(fMenu);
        }
    }

}
