package com.mathworks.mde.help;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.help.HelpPanelAddressNavigation;
import com.mathworks.mlwidgets.help.HelpPanelBreadCrumbTrail;
import com.mathworks.mlwidgets.help.HelpPanelSyncEvent;
import com.mathworks.mlwidgets.help.HelpSyncListener;
import com.mathworks.mlwidgets.help.HelpSynchronizer;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mde.shortcuts.Shortcut;
import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mde.shortcuts.ShortcutsOrganizer;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;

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
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The HelpBrowser is a singleton which comprises both a toolbar and a HelpPanel
 * to enable users to navigate through HTML documentation
 */
public class HelpBrowser extends DTClientBase {
  /**
   * Assigned in the constructor and never cleared. Closing resets the contents but keeps this
   * instance.
   */
  private static HelpBrowser sHelpBrowser; //  "singleton" instance of HelpBrowser

  private static final int NARROW_DISPLAY_WIDTH = 450; // widths less than this use the narrow layout

  private HelpNavigator fNavigator;
  private HelpPanel fHelpPanel;
  private HelpBrowserToolBar fBrowserToolBar;
  private MJStatusBar fStatusBar;
  private MJSplitPane fSplitPane;
  private MJCheckBoxMenuItem fShowHelpNavMenuItem;
  /**
   * -1 until the navigator is first hidden.
   */
  private int fPrevDividerLocation = -1;
  private MJMenu fFavMenu;
  private MJMenuBar fMenu;
  private MJAbstractAction fNewFavAction;
  private MJAbstractAction fOrgFavAction;
  private MJAbstractAction fHelpLocatorAction;
  private ShowHelpNavigatorAction fShowNavAction;
  private HelpSynchronizer fHelpSynchronizer;
  public static final String HELP_BROWSER_CONTEXT = "HelpBrowser";
  
  /**
   * Becomes true only after configureSplitPane has run with a positive width.
   */
  private boolean fConfigured = false;
  /**
   * Non-null only while the navigator is hidden in the narrow layout, which is when the search
   * toolbar is added directly to this container.
   */
  private MJToolBar fSearchToolbar = null;

  private BreadCrumbHelpSyncListener fBreadCrumbHelpSyncListener;
  private BreadCrumbUICallback fBreadCrumbUICallback;

  // The split pane orientation is either horizontal or vertical
  // based on the size of the browser.  The divider location is
  // independently maintained for each orientation, and
  // these fields store the preferred divider location.
  private int fNavigatorWidth = 0;
  private int fNavigatorHeight = 0;

  private HelpBrowser(boolean openContentsTab) {
    setLayout(new BorderLayout());
    setName("Help Browser");
    // The wait cursor stays until AddComponentsToUIThread restores the default cursor.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The singleton is published before construction finishes, so any getInstance call reached
    // while this constructor is still running returns this object instead of building a second
    // browser.
    sHelpBrowser = this;
    if (PlatformInfo.isWindows()){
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

    // Must be created immediately as it is used in the finishSetup method
    fNavigator = new HelpNavigator();
    fHelpPanel = new HelpPanel();

    // Create and register the HelpSynchronizer which synchronizes the navigator
    // and HelpPanel.
    fHelpSynchronizer = new HelpSynchronizer();
    final PageChangedListener pageChangedListener = fHelpSynchronizer.getPageChangedListener();
    fHelpPanel.addPageChangedListener(pageChangedListener);
    fNavigator.setHelpSynchronizer(fHelpSynchronizer);

    // With openContentsTab, finishSetup is deferred to addNotify, which runs it once the browser
    // joins a container. Otherwise setup runs here and the TOC is synced to the current page.
    if (openContentsTab) {
      fHelpSynchronizer.selectFirstProduct();
    }
    else {
      finishSetup();
      fHelpSynchronizer.syncTOC();
    }    
  }

  /**
   * Shows the contents, selects the first product so a page is showing, opens the client and
   * focuses the navigator.
   */
  static void invoke() {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        browser.fNavigator.showContents();
        // By calling selectFirstProduct(), we make sure information is showing
        browser.getHelpSynchronizer().selectFirstProduct();
        getDesktop().showClient(browser, null, true);
        browser.fNavigator.requestFocusInWindow();
      }
    }).doHelpBrowserAction();
  }

  static void showHelpBrowser() {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        getDesktop().showClient(browser, null, true);
      }
    }).doHelpBrowserAction();
  }


  HelpPanel getHelpPanel() {
    return fHelpPanel;
  }

  public HelpSynchronizer getHelpSynchronizer() {
    return fHelpSynchronizer;
  }

  private static Desktop getDesktop() {
    return MLDesktop.getInstance();
  }

  public void addNotify() {
    super.addNotify();
    // fSplitPane is assigned inside finishSetup, so a null split pane means setup has not run yet.
    // This keeps finishSetup to one run per browser.
    if (fSplitPane == null){
      finishSetup();
    }
  }


  private void finishSetup() {
    // Create the BreadCrumbHelpSyncListener which will be added to the HelpSynchronizer when
    // the ContentsTree is populated.
    fBreadCrumbHelpSyncListener = new BreadCrumbHelpSyncListener();

    // Create a BreadCrumbUICallback, later we will set the ContentsTree which
    // we will instantiate below.
    fBreadCrumbUICallback = new BreadCrumbUICallback();

    // Register the BreadCrumbUICallback when we create our ContentsTree
    final ContentsTree tree = new ContentsTree(fBreadCrumbUICallback);

    // Set the ContentsTree in our BreadCrumbUICallback
    fBreadCrumbUICallback.setTree(tree);

    tree.setHelpSynchronizer(fHelpSynchronizer);

    tree.addListeners();

    // Create our HelpPanelBreadCrumbTrail, which manages navigation for the help panel
    final HelpPanelAddressNavigation navigation = new HelpPanelBreadCrumbTrail(fHelpPanel,
                                                                               tree);

    // Create our HelpBrowserToolBar around the toolbar of the HelpPanelAddressNavigation.
    fBrowserToolBar = new HelpBrowserToolBar(navigation.getToolBar());

    // Give the breadcrumb trail to our BreadCrumbUICallback
    fBreadCrumbUICallback.setHelpPanelAddressNavigation(navigation);

    // Starts horizontal with an empty right side. The help panel is moved into the split pane only
    // when the navigator is shown.
    fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
    fSplitPane.setLeftComponent(fNavigator);
    fSplitPane.setRightComponent(new MJPanel());
    fSplitPane.setFocusable(true);

    configureSplitPane();
    saveDividerLocation();

    addComponentListener(new ComponentAdapter(){
      public void componentResized(ComponentEvent event) {
        // The layout is redone only on the first resize with a real width, or when the size
        // crosses the narrow/wide boundary. Otherwise the divider stays where the user left it.
        if (!fConfigured || shouldChangeLayout()) {
          configureSplitPane();
        }
      }
    });

    fSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                         new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        if (shouldSaveDividerLocation()) {
          saveDividerLocation();
        }
      }

      private boolean shouldSaveDividerLocation()
      {
        // Divider moves are ignored before the first configuration and while the orientation no
        // longer matches the size. This stops the location for the other orientation being
        // overwritten during the resize that precedes a switch.
        return fConfigured && !shouldChangeLayout();
      }
    });

    FinishSetupThread thread = new FinishSetupThread();
    thread.start();
  }

  /**
   * Stores the divider in the slot for the orientation currently in use, so each orientation
   * restores its own location.
   */
  private void saveDividerLocation()
  {
    if (isUsingNarrowLayout())
    {
      fNavigatorHeight = fSplitPane.getDividerLocation();
    }
    else
    {
      fNavigatorWidth = fSplitPane.getDividerLocation();
    }
  }

  private void configureSplitPane()
  {
    // Before layout the width is 0. fConfigured then stays false, so the next componentResized
    // tries again.
    if (getWidth() <= 0) return; // Not ready yet.

    boolean hasNarrowLayout = shouldUseNarrowLayout();
    int orientation = hasNarrowLayout
                      ? JSplitPane.VERTICAL_SPLIT
                      : JSplitPane.HORIZONTAL_SPLIT;
    int location = hasNarrowLayout
                   ? fNavigatorHeight
                   : fNavigatorWidth;
    fSplitPane.setOrientation(orientation);
    // A stored location of 0 or less means none has been saved for this orientation yet. The
    // proportional defaults give the navigator 40% of the height (narrow) or 33% of the width
    // (wide).
    if (location > 0) // Need to check for an existing location
                      // especially when called for the very first time
    {
      fSplitPane.setDividerLocation(location);
    }
    else if (hasNarrowLayout)
    {
      fSplitPane.setDividerLocation(0.40);
    }
    else
    {
      fSplitPane.setDividerLocation(0.33);
    }

    configureToolBar();

    fConfigured = true;
  }

  private boolean isUsingNarrowLayout()
  {
    return fSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT;
  }

  private boolean shouldUseNarrowLayout()
  {
    int width = getWidth();
    int height = getHeight();
    // Narrow when under 450 wide, or under 585 wide and taller than wide. For example, 500x600 is
    // narrow, 500x400 is wide, and 440x200 is narrow.
    return (width < NARROW_DISPLAY_WIDTH)
    || ((width < 585) && (height > width));
  }

  private boolean shouldChangeLayout()
  {
    return isUsingNarrowLayout() != shouldUseNarrowLayout();
  }

  // Started from finishSetup(); populates the navigator on another
  // thread and adds the components to the UI on the EDT.
  private class FinishSetupThread extends Thread {
    public void run() {
      // Populates the tree in the navigator
      PopulateNavigatorThread populateNavigatorThread = new PopulateNavigatorThread();
      populateNavigatorThread.start();

      // Adds components to the ui
      SwingUtilities.invokeLater(new AddComponentsToUIThread());
    }
  }

  private class AddComponentsToUIThread implements Runnable {
    public void run() {
      fHelpPanel.setName("Help Panel");
      fHelpPanel.addMouseOverLinkListener(new MouseOverLinkListener());
      // True because nothing has been added to the browser yet, so there is nothing to remove
      // first.
      showOrHideNavigator(true);
      MLHelpServices.addNavigatorListener(new NavigatorListener());
      final MJMenuBar bar = createMenuBar();
      setMenuBar(bar);
      validate();
      // This must follow createMenuBar, which creates fNewFavAction. The listener dereferences
      // that action on every page change and would throw if added earlier.
      fHelpPanel.addPageChangedListener(new MyPageChangedListener());
      setCursor(Cursor.getDefaultCursor());      
    }
  }

  private class PopulateNavigatorThread extends Thread {
    public void run() {
      fNavigator.populate();
    }
  }

  /**
   * Listens for when the page changes so that the Help Browser's UI can be
   * updated appropriately. For example, the new favorites action is disabled if
   * there is no page being shown.
   */
  private class MyPageChangedListener implements PageChangedListener {
    public void pageChanged(PageChangedEvent event) {
      String urlString = event.getFullUrl();

      // There are some situations in which getFullUrl returns "text://" and we
      // need to work around this in these cases
      if (urlString.startsWith("text://")) {
        final String location = HelpBrowser.getCurrentLocation();
        if (location != null) {
          urlString = location;
        }
      }

      fNewFavAction.setEnabled(!urlString.startsWith("text://"));

      // Enable help locator action only for valid pages
      if (fHelpLocatorAction != null)
        fHelpLocatorAction.setEnabled(new AddressLocator().isValidLocation(urlString));

      // reset text in status bar to empty string
      setStatusBar("");
    }
  }

  // Based on whether the navigator is showing, this method will "show"
  // the navigator or "hide" the navigator.
  private void showOrHideNavigator(boolean addComponentsFlag) {
    // Removed first because configureToolBar always adds a toolbar back to the panel.
    fHelpPanel.removeToolbar();

    if (MLHelpServices.isNavigatorShowing()) {
      // Remove the panel only if the flag is false
      if (!addComponentsFlag){
        remove(fHelpPanel);
      }
      fSplitPane.setRightComponent(fHelpPanel);
      add(fSplitPane, BorderLayout.CENTER);
      // fPrevDividerLocation starts at -1. JSplitPane treats a negative location as a reset toward
      // the components' preferred sizes.
      fSplitPane.setDividerLocation(fPrevDividerLocation);
      // Scroll navigator to current selection
      fNavigator.scrollToSelectedContentsTreeNode();

    } else {
      // Remembered before hiding so the next show puts the divider back.
      fPrevDividerLocation = fSplitPane.getDividerLocation();
      // Remove the split pane only if the flag is false
      if (!addComponentsFlag){
        remove(fSplitPane);
      }
      // With no constraint, BorderLayout places the panel in the center.
      add(fHelpPanel);
    }

    if (fShowHelpNavMenuItem != null) {
      fShowHelpNavMenuItem.setSelected(MLHelpServices.isNavigatorShowing());
    }

    configureToolBar();

    revalidate();
    repaint();
  }

  private void configureToolBar()
  {
    // The narrow-layout search toolbar sits at NORTH in this container. It is dropped here so
    // repeated reconfigurations never stack several of them.
    if (fSearchToolbar != null)
    {
      remove(fSearchToolbar);
      fSearchToolbar = null;
    }
    if (MLHelpServices.isNavigatorShowing()) {
      fBrowserToolBar.configureAsStandalone();
      fHelpPanel.addToolbar(fBrowserToolBar.getComponent());
    } else {
      // The navigator is hidden.  Display the search input panel and
      // the Show Help Navigator button.

      MJToolBar searchToolbar = new MJToolBar();
      searchToolbar.setFloatable(false);

      SearchInputPanel searchInputPanel = new SearchInputPanel(fNavigator);
      searchInputPanel.setText(fNavigator.getSearchFieldText());
      searchToolbar.add(searchInputPanel);
      ShowHelpNavigatorAction showHNAction = new ShowHelpNavigatorAction();
      searchToolbar.add(showHNAction);

      // The choice uses the current size, so configureSplitPane rebuilds the toolbar when the
      // layout flips.
      if (!shouldUseNarrowLayout())
      {
        // Wide layout -- the browser toolbar is merged with the search toolbar

        searchInputPanel.configureForToolBar();
        searchToolbar.addSeparator();
        fBrowserToolBar.configureAsSubToolBar();
        searchToolbar.add(fBrowserToolBar.getComponent());
        fHelpPanel.addToolbar(searchToolbar);
      }
      else
      {
        // Narrow layout -- the search toolbar is put above and the
        // browser toolbar stays standalone

        fSearchToolbar = searchToolbar;
        add(searchToolbar, BorderLayout.NORTH);
        fBrowserToolBar.configureAsStandalone();
        fHelpPanel.addToolbar(fBrowserToolBar.getComponent());
      }
    }
  }

  /**
   * Must run before MyPageChangedListener is registered, because it creates fNewFavAction.
   */
  private MJMenuBar createMenuBar() {
    fMenu = new MJMenuBar();

    // Create the File menu.
    MJMenu fileMenu = new MJMenu();
    fMenu.add(fileMenu);
    DTMenuMergeTag.FILE.setTag(fileMenu);

    // Add the print action in the File menu.
    MJMenuItem print = new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fPrintAction);
    DTMenuMergeTag.PRINT.setTag(print);
    fileMenu.add(print);

    // Create the Edit menu.
    MJMenu editMenu = new MJMenu();
    DTMenuMergeTag.EDIT.setTag(editMenu);
    fMenu.add(editMenu);

    // Add the copy action in the Edit menu.
    MJMenuItem copy = new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fCopyAction);
    DTMenuMergeTag.COPY.setTag(copy);
    editMenu.add(copy);

    // Add the find action in the Edit menu.
    MJMenuItem find = new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fFindAction);
    MLMenuMergeTag.FIND.setTag(find);
    editMenu.add(find);
    
    MJMenu viewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
    fMenu.add(viewMenu);

    fShowNavAction = new ShowHelpNavigatorAction();
    fShowHelpNavMenuItem = new MJCheckBoxMenuItem(fShowNavAction);
    fShowHelpNavMenuItem.setSelected(MLHelpServices.isNavigatorShowing());
    viewMenu.add(fShowHelpNavMenuItem);

    viewMenu.addSeparator();

    // Add actions specific to the HelpPanel/HelpBrowser
    viewMenu.add(new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fViewSourceAction));

    // When skipped, fHelpLocatorAction stays null and page changes leave it untouched.
    if (!HelpUtils.isJapanese()) {
      viewMenu.addSeparator();

      fHelpLocatorAction = new HelpLocatorAction();
      // Disabled until a page-changed event reports a valid location.
      fHelpLocatorAction.setEnabled(false);

      viewMenu.add(new MJMenuItem(fHelpLocatorAction));
    }

    MJMenu goMenu = new MJMenu(HelpUtils.getLocalizedString("menu.go")); //"Go"
    fMenu.add(goMenu);

    goMenu.add(new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fGoBackAction));
    goMenu.add(new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fGoForwardAction));
    goMenu.add(new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fReloadAction));
    goMenu.addSeparator();
    goMenu.add(new MJMenuItem(fHelpPanel.getHTMLRenderer().getActions().fEvalSelectionAction));

    fFavMenu = new MJMenu(HelpUtils.getLocalizedString("menu.favorite")); // "Favorites"

    fNewFavAction = new NewFavoriteAction();
    fOrgFavAction = new OrganizeFavoritesAction();

    addFavoritesToMenu();

    ShortcutUtils.addFavoritesListener(new ShortcutsListener());

    // Add the Favorites menu
    fMenu.add(fFavMenu);

    return fMenu;
  }

  private void addFavoritesToMenu() {
    // The order is New Favorite, Organize, separator, then one item per stored favorite.
    fFavMenu.add(fNewFavAction);

    // Show Organize Favorites command after command to create a new
    fFavMenu.add(fOrgFavAction);
    fFavMenu.addSeparator();

    // Add items just below separator
    Vector items = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());

    // A null list means no favorites, and only the fixed commands are shown.
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        final Shortcut item = (Shortcut) items.elementAt(i);

        MJMenuItem shortcutItem = new MJMenuItem(new FavMenuAction(item.getLabel(), item.getCallback(), item.getIcon()));

        fFavMenu.add(shortcutItem);
      }
    }
  }

  /**
   * Public creation path. Unlike the runnable path, it selects the first product.
   */
  public static HelpBrowser getInstance() {
    return getInstance(true, true); // create, select first product
  }

  private static HelpBrowser getInstance(boolean create, boolean openContentsTab) {
    if (sHelpBrowser == null && create) {
      createHelpBrowser(openContentsTab);
    }
    return sHelpBrowser;
  }

  /**
   * Creates the help browser on the EDT and adds it to the desktop.
   */
  private static synchronized HelpBrowser createHelpBrowser(final boolean selectFirstEntry) {
    // The check runs only when assertions are enabled.
    assert SwingUtilities.isEventDispatchThread() : "The help browser should always be created on the EDT.";
    if (sHelpBrowser == null) {
      sHelpBrowser = new HelpBrowser(selectFirstEntry);
    }

    // Set on every call, including when the instance already existed.
    sHelpBrowser.putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

    final Desktop desktop = getDesktop();
    // Without a main frame, the browser opens as an external 800x600 window at (10, 10). Otherwise
    // null leaves the placement to the desktop.
    final DTLocation location = desktop.hasMainFrame() ? null
                                                       : DTLocation.createExternal(10, 10, 800, 600);
    desktop.addClient(sHelpBrowser, "Help", true, location, true, null);

    // Add the listener after the client has been added
    desktop.addClientListener(sHelpBrowser, new DTClientAdapter(){
      public void clientClosed(DTClientEvent event){
        // Closing keeps the singleton. It saves the search history, resets the TOC and navigator,
        // and clears the page, so the next open reuses this object.
        sHelpBrowser.reset();
      }


      public void clientOpened(final DTClientEvent event){
        final HelpSynchronizer helpSynchronizer = HelpBrowser.getInstance().getHelpSynchronizer();
        if (helpSynchronizer != null){
          // selectFirstEntry is the value given when the browser was first created, and it applies
          // to every later open.
          helpSynchronizer.helpOpened(selectFirstEntry);
        }

        // Put focus on the navigator
        if (sHelpBrowser.fNavigator != null) {
            sHelpBrowser.fNavigator.requestFocusInWindow();
        }
      }
    });

    return sHelpBrowser;
  }

  private void reset(){
    HelpBrowserStateManager.getInstance().saveHelpBrowserState(fNavigator.getSearchHistory());
    if (fHelpSynchronizer != null)
      fHelpSynchronizer.resetTOC();
    if (fNavigator != null)
      fNavigator.reset();
    sHelpBrowser.fHelpPanel.getHTMLRenderer().clearBrowser();
  }

  /**
   * Shows the help page with the given shortProductName as product top title,
   * and with the given relative path to the doc_root.
   *
   * @param shortProductName  The short product name of the help page such as "matlab" or "demos"
   * @param relativePath      The relative path after the doc_root/product of the help page
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  static void showHelpPage(final String shortProductName,
                           final String relativePath,
                           final boolean bringContentsTabForward) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        browser.fHelpPanel.showHelpPage(shortProductName, relativePath);
        if (bringContentsTabForward) {
          browser.fNavigator.showContents();
        }
      }
    }).doHelpBrowserAction();
  }

  /**
   * Show a matlab doc page using the full product name (e.g.
   * "Symbolic Math Toolbox") and using the given relative path
   *
   * @param productName
   * @param relativePath
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  static void showHelpPageForFullProductName(final String productName,
                                             final String relativePath,
                                             final boolean bringContentsTabForward) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        sHelpBrowser.fHelpPanel.showHelpPageForFullProductName(productName, relativePath);
        if (bringContentsTabForward) {
          sHelpBrowser.fNavigator.showContents();
        }
      }
    }).doHelpBrowserAction();
  }

  /**
   * Sets the current viewing location/page in the Help Browser to the given URL.
   * Also opens the Help Browser.
   *
   * @param url The URL to display
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  static void setCurrentLocation(final String url,
                                 final boolean bringContentsTabForward) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        if (bringContentsTabForward) {
          browser.fNavigator.showContents();
        }
        browser.getHelpPanel().setCurrentLocation(url);
      }
    }).doHelpBrowserAction();
  }

  /**
   * Sets the current viewing location/page in the Help Browser to the given
   * URL, and highlights the given words. Also opens the Help Browser.
   *
   * This method uses the default charset detection strategy.
   *
   * @param url The URL to display
   * @param searchWords The words to highlight
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  public static void setCurrentLocationAndHighlightKeywords(final String url,
                                                            final String[] searchWords,
                                                            final boolean bringContentsTabForward) {
    setCurrentLocationAndHighlightKeywords(url, CharsetDetectionStrategy.getDefaultCharsetStrategy(), searchWords, bringContentsTabForward);
  }

  /**
   * Sets the current viewing location/page in the Help Browser to the given
   * URL, and highlights the given words. Also opens the Help Browser.
   *
   * @param url The URL to display
   * @param charsetDetector The CharsetDetectionStrategy to be used
   * @param searchWords The words to highlight
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  public static void setCurrentLocationAndHighlightKeywords(final String url,
                                                            final CharsetDetectionStrategy charsetDetector,
                                                            final String[] searchWords,
                                                            final boolean bringContentsTabForward) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        if (bringContentsTabForward) {
          browser.fNavigator.showContents();
        }
        browser.fHelpPanel.setCurrentLocationAndHighlightKeywords(url, charsetDetector, searchWords);
      }
    }).doHelpBrowserAction();
  }

  /**
   * Show the help page with the given shortProductName as product top title,
   * and with the given relative path to the doc_root. Highlights the search
   * keywords.
   *
   * @param shortProductName  The short product name of the help page such as "matlab" or "demos"
   * @param relativePath      The relative path after the doc_root/product of the help page
   * @param keywords          The words to highlight
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  public static void showHelpPageAndHighlightKeywords(final String shortProductName,
                                                         final String relativePath,
                                                         final String[] keywords,
                                                         final boolean bringContentsTabForward) {
    showHelpPageAndHighlightKeywords(shortProductName, relativePath,
      CharsetDetectionStrategy.getDefaultCharsetStrategy(), keywords,
      bringContentsTabForward);
  }

  /**
   * Show the help page with the given shortProductName as product top title,
   * and with the given relative path to the doc_root. Highlights the search
   * keywords.
   *
   * @param shortProductName  The short product name of the help page such as "matlab" or "demos"
   * @param relativePath      The relative path after the doc_root/product of the help page
   * @param charsetDetector   The strategy to be used in detecting the page encoding
   * @param keywords          The words to highlight
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  public static void showHelpPageAndHighlightKeywords(final String shortProductName,
                                                         final String relativePath,
                                                         final CharsetDetectionStrategy charsetDetector,
                                                         final String[] keywords,
                                                         final boolean bringContentsTabForward) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        if (bringContentsTabForward) {
          browser.fNavigator.showContents();
        }

        browser.fHelpPanel.showHelpPageAndHighlightKeywords(
          shortProductName, relativePath, charsetDetector, keywords);
      }
    }).doHelpBrowserAction();
  }

  /**
   * Shows the reference page for the given function name.
   *
   * @param funcName
   * @param methodOrProperty
   */
  static void showReferencePage(final String funcName,
                                final boolean methodOrProperty) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        browser.fNavigator.showContents();
        browser.fHelpPanel.showReferencePage(funcName, methodOrProperty);
      }
    }).doHelpBrowserAction();
  }

  /**
   * Returns the location being viewed in the Help Browser (can be null)
   *
   * @return the current URL or null if no HelpBrowser
   */
  static String getCurrentLocation() {
    // Passes create false, so a query never creates the browser and returns null if none exists.
    final HelpBrowser instance = getInstance(false, false);
    if ((instance != null) && (instance.fHelpPanel != null)) {
      return instance.fHelpPanel.getHTMLRenderer().getCurrentLocation();
    } else {
      return null;
    }
  }

  /**
   * Set the html text in the help browser.
   *
   * @param htmlText the html text
   */
  static void setHtmlText(final String htmlText) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        browser.fHelpPanel.setHtmlText(htmlText);
      }
    }).doHelpBrowserAction();
  }
  
  /**
   * Set the demo text in the help browser.
   *
   * @param text the html text
   */
  static void setDemoText(final String text) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        // setHtmlText goes through another HelpBrowserRunnable. On the EDT it runs at once.
        setHtmlText(text);
      }
    }).doHelpBrowserAction();
  }  
  
  /**
   * Set the html text in the help browser.
   *
   * @param htmlText the html text
   * @param keywords the keywords to highlight
   */
  static void setHtmlTextAndHighlightKeywords(final String htmlText, final String[] keywords) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        browser.fHelpPanel.setHtmlTextAndHighlightKeywords(htmlText, keywords);
      }
    }).doHelpBrowserAction();
  }

  /**
   * Returns the full html text if available and the help browser has been initialized.
   * Otherwise returns null.
   *
   * @return the html text or null.
   */
  static String getHtmlText() {
    final HelpBrowser instance = getInstance(false, false);
    if ((instance != null) && (instance.fHelpPanel != null)) {
      return instance.fHelpPanel.getHtmlText();
    } else {
      return null;
    }
  }

  /**
   * Sets the current running demo id in the help browser toc
   */
  static void setCurrentDemoId(final String demoId) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        browser.getHelpSynchronizer().setCurrentDemoId(demoId);
      }
    }).doHelpBrowserAction();
  }

  static String getCurrentDemoId() {
    final HelpBrowser instance = getInstance(false, false);
    if ((instance != null) && (instance.getHelpSynchronizer() != null)) {
      return instance.getHelpSynchronizer().getCurrentDemoId();
    } else {
      return null;
    }
  }
  
  static void showDemos() {
    showDemos("", "");
  }
  
  static void showDemos(final String productName) {
    showDemos("", productName);
  }

  static void showDemos(final String categoryName, final String productName) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        MLHelpServices.showNavigator();
        browser.fNavigator.showContents();
        browser.fNavigator.showDemosTab(categoryName, productName);
      }
    }).doHelpBrowserAction();
  }

  /**
   * Invokes a simple doc specific search for the given string
   * and displays results in search tab.
   *
   * @param searchString The string to search.
   */
  static void docSearch(final String searchString) {
    docSearch(searchString, null);
  }

  /**
   * Invokes a "guided search" passing in search string and an Array of products
   * to be searched.
   *
   * Suggested usage is:<br>
   * docSearch("string to search", new String[] {"matlab","wavelet"});
   *
   * @param searchString The string to search.
   * @param products An Array of software products to include in the search.
   */
  static void docSearch(final String searchString, final String[] products) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        // Queued again on the EDT. DocSearchThread then fetches or creates the instance itself.
        SwingUtilities.invokeLater(new DocSearchThread(searchString, products));
      }
    }).doHelpBrowserAction();
  }

  /**
   * Carries the search arguments to a later EDT pass.
   */
  private static class DocSearchThread implements Runnable {
    private String fSearchString;
    private String[] fProducts;

    private DocSearchThread(final String searchString, final String[] products) {
      fSearchString = searchString;
      fProducts = products;
    }

    public void run() {
      // Creates the browser if it was closed and reset between queuing and running.
      final HelpBrowser browser = HelpBrowser.getInstance(true, false);
      browser.fNavigator.docSearch(fSearchString, fProducts);
    }
  }

  /**
   * Displays a specific help topic in the help browser given a map name and the
   * topic name.
   *
   * @param mapName the map name to look for the topic in
   * @param topicName the name of the topic to display
   * @param bringContentsTabForward  Do we need to select the "contents" tab?
   */
  public static void displayTopic(final String mapName,
                                  final String topicName,
                                  final boolean bringContentsTabForward) {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        browser.fHelpPanel.displayTopic(mapName, topicName);
        if (bringContentsTabForward) {
          browser.fNavigator.showContents();
        }
      }
    }).doHelpBrowserAction();
  }

  // Tell the HelpSynchronizer to select the first product.
  static void showFirstProductPage() {
    ((HelpBrowserRunnable) new HelpBrowserRunnable() {
      protected void whenHelpBrowserExists(HelpBrowser browser) {
        if (browser.getHelpSynchronizer() != null) {
          browser.getHelpSynchronizer().selectFirstProduct();
        }
      }
    }).doHelpBrowserAction();
  }

  /**
   * Always queued to the EDT, even from the EDT. An empty string clears the bar, and text must not
   * be null because length() is called on it.
   */
  void setStatusBar(final String text) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (text.length() == 0){
          fStatusBar.clearText();
        }
        else {
          fStatusBar.setText(text);
        }
      }
    });
  }


  private class MouseOverLinkListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      if (fStatusBar != null) {
        final String msg = event.getActionCommand();
        // "Done" messages are skipped, so the bar keeps the last link text until the next page
        // change clears it.
        if (!msg.equals("Done")) {
          setStatusBar(msg);
        }
      }
    }
  }

  /*
   * Show or Hide the help navigator
   */
  private class ShowHelpNavigatorAction extends MJAbstractAction {
    ShowHelpNavigatorAction() {
      super(true);
      MatlabKeyBindings.getManager().
      addKeyBindingAndActionInfo(HELP_BROWSER_CONTEXT,
                                 "show-help-navigator",
                                 this);
    }

    public void actionPerformed(ActionEvent e) {
      MLHelpServices.toggleNavigator();
    }
  }

  private class NavigatorListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      showOrHideNavigator(false);
    }
  }

  /**
   * Generic action for displaying a favorite
   */
  private static class FavMenuAction extends MJAbstractAction {
    private String fCallback;
    /**
     * One MatlabMCR is shared by all favorite actions and created on first use.
     */
    private static MatlabMCR sMatlab;

    FavMenuAction(String label, String callback, Icon icon) {
      super(label, icon);

      fCallback = callback;
    }

    public void actionPerformed(ActionEvent ignored) {
      if (sMatlab == null) {
        sMatlab = new MatlabMCR();
      }

      // The favorite's callback is run as a MATLAB command.
      sMatlab.evalConsoleOutput(fCallback);
    }
  }

  /**
   * Invokes the Shortcut editor to create a new favorite
   */
  private class NewFavoriteAction extends MJAbstractAction {
    NewFavoriteAction() {
      MatlabKeyBindings.getManager().
      addKeyBindingAndActionInfo(HELP_BROWSER_CONTEXT,
                                 "create-new-favorite",
                                 this);
    }

    public void actionPerformed(ActionEvent e) {
      final String currentFilename = fHelpPanel.getHTMLRenderer().getCurrentFilename();
      // Builds the MATLAB command that reopens this page. For example, the file x.html gives
      // web('x.html', '-helpbrowser').
      final String contents = "web('" + currentFilename.replace("'", "''") + "', '-helpbrowser')";

      String label = getHelpPanel().getHTMLRenderer().getCurrentPageTitle();

      ShortcutEditor.invoke(HelpUtils.getLocalizedString("favorites.editor"), // "Favorites Editor"
                            label,
                            contents,
                            ShortcutUtils.getHelpIconString(),
                            ShortcutUtils.getDefaultHelpCategoryName(),
                            true);
    }
  }

  /**
   * Opens the Shortcut organizer from a separate thread
   */
  private class OrganizeFavoritesAction extends MJAbstractAction {
    OrganizeFavoritesAction() {
      MatlabKeyBindings.getManager().
      addKeyBindingAndActionInfo(HELP_BROWSER_CONTEXT,
                                 "organize-favorites",
                                 this);
    }

    public void actionPerformed(ActionEvent ignored) {
      // Launch the organize shortcut dialog box on a separate thread.
      new Thread(new Runnable() {
        public void run() {
            // Assumes the browser sits in a Frame window.
            final Frame frame = (Frame) SwingUtilities.windowForComponent(HelpBrowser.this);
            ShortcutsOrganizer.invoke(frame);
        }
      }).start();
    }
  }

  /**
   * Listens for shortcuts changed events, and resets the menu accordingly.
   */
  private class ShortcutsListener implements ActionListener {
    public void actionPerformed(ActionEvent ignored) {
      // The Favorites menu is rebuilt from scratch and the menu bar is set again so the desktop
      // picks up the new items.
      fFavMenu.removeAll();
      addFavoritesToMenu();
      setMenuBar(fMenu);
    }
  }

  /*
   * Shows location of current page if valid.
   */
  private class HelpLocatorAction extends MJAbstractAction {
    HelpLocatorAction() {
      MatlabKeyBindings.getManager().
      addKeyBindingAndActionInfo(HELP_BROWSER_CONTEXT,
                                 "show-page-location",
                                 this);
    }

    public void actionPerformed(ActionEvent e) {
      HelpLocator.invoke((MJFrame) SwingUtilities.windowForComponent(HelpBrowser.this));
    }
  }

    @Override
    public boolean requestFocusInWindow() {
        // Focus already inside the browser is left alone rather than moved to the navigator.
        if (isFocusInBrowser()) {
            // Leave focus where it is.
            return true;
        }
        if (fNavigator != null && fNavigator.isVisible()) {
            return fNavigator.requestFocusInWindow();
        }
        if (fHelpPanel != null) {
            return fHelpPanel.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }
    
  @Override
  public void requestFocus() {
      // Routed through requestFocusInWindow so both requests follow the same navigator-first
      // rules.
      requestFocusInWindow();
  }
  
  boolean isFocusInBrowser() {
      final Component focusOwner = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      if (focusOwner != null) {
          return this.isAncestorOf(focusOwner);
      }
      // When no component owns focus, the browser counts as focused if it is the selected client
      // of its desktop.
      return Desktop.getContainingDesktop(this).isClientSelected(this);
  }

  /**
   * Base for every static entry point. It creates the browser if needed and runs the action on the
   * EDT.
   */
  private abstract static class HelpBrowserRunnable implements Runnable {
    private void doHelpBrowserAction() {
      // On the EDT the action runs before this returns. From any other thread it is queued, so the
      // caller returns before the browser exists or shows anything.
      if (SwingUtilities.isEventDispatchThread()) {
        run();
      } else {
        SwingUtilities.invokeLater(this);
      }
    }

    public void run() {
      // An instance created here passes openContentsTab false. Setup runs in the constructor and
      // the TOC is synced rather than the first product selected.
      final HelpBrowser browser = HelpBrowser.getInstance(true, false);
      whenHelpBrowserExists(browser);
    }

    abstract protected void whenHelpBrowserExists(final HelpBrowser browser);
  }
  
  private void addBreadCrumbHelpSyncListenerToHelpSynchronizer() {
    assert fHelpSynchronizer != null : "sHelpSynchronizer is null, cannot add HelpSyncListener.";
    assert fBreadCrumbHelpSyncListener != null : "fBreadCrumbHelpSyncListener is null, cannot add to HelpSynchronizer.";
    
    // Added when the contents tree is populated and removed when it is cleared, so the breadcrumb
    // follows only a filled tree.
    fHelpSynchronizer.addHelpSyncListener(fBreadCrumbHelpSyncListener, true);
  }

  private void removeBreadCrumbHelpSyncListenerFromHelpSynchronizer() {
    assert fHelpSynchronizer != null : "sHelpSynchronizer is null, cannot remove HelpSyncListener.";
    assert fBreadCrumbHelpSyncListener != null : "fBreadCrumbHelpSyncListener is null, cannot remove from HelpSynchronizer.";
    
    fHelpSynchronizer.removeHelpSyncListener(fBreadCrumbHelpSyncListener);
  }
  private class BreadCrumbHelpSyncListener implements HelpSyncListener {
    public void syncToHelpPanelSyncEvent(final HelpPanelSyncEvent event) {
      fBreadCrumbUICallback.syncToHelpPanelSyncEvent(event);
    }
  }
  
  /**
   * Connects the contents tree with the breadcrumb trail. Tree population and clearing attach and
   * detach the sync listener, and sync events move the tree selection or the address history.
   */
  private class BreadCrumbUICallback extends ContentsTreeUICallback {
    private HelpPanelAddressNavigation fAddressNavigation;
    
    public void setHelpPanelAddressNavigation(HelpPanelAddressNavigation addressNavigation) {
      fAddressNavigation = addressNavigation;
    }
    
    public void updateAfterTreeCleared() {
      removeBreadCrumbHelpSyncListenerFromHelpSynchronizer();
    }
    
    public void updateAfterTreePopulated() {
      addBreadCrumbHelpSyncListenerToHelpSynchronizer();
    }
    
    public void updateAfterTreeSelectionChanged(final TreePath path) {
      // Nothing to do.
    }
    
    public void updateForSelectFirstProduct() {
      // Nothing to do.
    }
    
    public void syncToHelpPanelSyncEvent(final HelpPanelSyncEvent event) {
      // A null event is ignored.
      if (event == null) return;
      if (event.isContentsItem()) {
        getTree().syncTocToItem(event.getHelpTreeItem());
      }
            else if (event.isOtherItem()) {
              // urls outside the path of a product
              getTree().clearSelection();
              // Clearing the current item stops a URL outside any product from appearing to belong
              // to the last tree item.
              getTree().setCurrentItem(null);
              
              String url = event.getUnigueIdentifier();
              String title = event.getTitle();
              // Without both a URL and a title, nothing is added to the address history.
              if (url == null || title == null)
                  return;
              // Only one trailing slash is removed, so "a/b/" becomes "a/b". An empty URL is left
              // as is.
              if (url.length() > 0 && url.charAt(url.length() - 1) == '/')
                  url = url.substring(0, url.length() - 1);
              
              // add the item to address history
              if (fAddressNavigation != null) {
                fAddressNavigation.addUrlToAddressNavigation(title, url);
              }
            }
            else if (event.isHelpOpenedSelectFirstProduct() || event.isSelectFirstProduct()) {
              // Both select-first-product event kinds are handled the same way.
              if (getTree() != null)
                getTree().selectFirstProduct();
            } else if (event.isResetTOC()) {
              if (getTree() != null) {
                getTree().setCurrentItem(null);
              }
            }
    }
  }
}
