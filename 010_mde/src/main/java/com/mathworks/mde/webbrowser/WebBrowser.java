/*
 * Wraps an HTML browser panel as a dockable desktop client, with an optional toolbar and address
 * box, a status bar that shows the link under the mouse, a title that follows the loaded page, and
 * a menu bar built from the renderer's actions. Instances can only be made through the
 * createBrowser factories, since the constructor is private, and each one registers itself with
 * MLDesktop as it is built. The static sBrowsers list and sActiveBrowser are shared by every
 * instance. The constructor adds the new browser to the list and makes it active. The DTCL
 * listener then updates both fields when a browser is activated or closed.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class WebBrowser extends DTClientBase {
  private static final String RESDIR = "com.mathworks.mde.webbrowser.resources.";
  /**
   * Shared by all instances for the group name and the View and Go menu labels.
   */
  private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR+"RES_WebBrowser");
  /**
   * Holds open browsers in creation order; when the active browser closes, the last element here
   * takes its place.
   */
  private static Vector sBrowsers = new Vector();
  private static Icon sIcon = null;
  /**
   * Set to the newest or most recently activated browser; becomes null once the last browser
   * closes.
   */
  private static WebBrowser sActiveBrowser;
  private HTMLBrowserPanel fBrowser;
  private MJStatusBar fStatusBar;

  /**
   * fBrowser must be created first, because the toolbar, the listeners and createMenuBar all read
   * its renderer. aAddAddressbox only takes effect when aAddToolbar is true, since the address box
   * is placed on that toolbar.
   */
  private WebBrowser(boolean aAddToolbar, boolean aAddAddressbox) {
    super();
    setLayout(new BorderLayout());
    setName("Web Browser");
    
    fBrowser = new HTMLBrowserPanel();

    if (aAddToolbar) {
      HTMLBrowserToolbar toolbar = new HTMLBrowserToolbar(fBrowser.getHTMLRenderer());
      setToolBar(toolbar);

      // Add an address text box to the toolbar.
      if (aAddAddressbox) fBrowser.addAddressBox(toolbar, false);
    }

    // Add a status bar.
    fStatusBar = new MJStatusBar();
    fStatusBar.setName("HTML Status Bar");
    setStatusBar(fStatusBar);
    
    // Listen for page change events in order to update the docking title.
    fBrowser.getHTMLRenderer().addPageChangedListener(new MyPageChangedListener());

    // Listen for hyperlink change events in order to update the status bar.
    fBrowser.getHTMLRenderer().addMouseOverLinkListener(new MyMouseOverLinkListener());

    // Add the browser.
    add(fBrowser, BorderLayout.CENTER);
    
    // This will be the active browser.
    sActiveBrowser = this;
    // The new browser is made active and listed before it is docked.
    sBrowsers.add(this);

    // Dock it on the desktop.
    setGroup(sRes.getString("webbrowser.group_name"));
    setBounds(10, 10, 600, 600);
    setMultipleInstances(true);
    this.putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);
    
    // Figure out an icon to use for the decorator.
    if (sIcon == null) {
      if (PlatformInfo.isWindows()) {
        sIcon = new javax.swing.ImageIcon(getImageName("$toolbox/matlab/icons/webicon.gif"));
      } else {
        sIcon = new javax.swing.ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/webicon48.gif"));
      }
  }
    setIcon(sIcon);

    // Create the menubar.
    setMenuBar(createMenuBar());
  
    // The DTCL listener passed here keeps sBrowsers and sActiveBrowser in step with desktop events
    // for this client.
    MLDesktop.getInstance().addClient(this, sRes.getString("webbrowser.group_name"), true, null, true, new DTCL(this));

  }

  /**
   * Returns null if no browser has been created yet or if every browser has been closed.
   */
  public static WebBrowser getActiveBrowser() {
    return sActiveBrowser;
  }
  
  public static WebBrowser createBrowser() {
    return createBrowser(true, true);
  }
  
  public static WebBrowser createBrowser(boolean aAddToolbar, boolean aAddAddressbox) {
    return new WebBrowser(aAddToolbar, aAddAddressbox);  
  }

  /**
   * Shows the client on the desktop before navigating, so a hidden browser is brought into view.
   */
  public void setCurrentLocation(String aLocation) {
    // Make sure the browser is visible.
    MLDesktop.getInstance().showClient(this, null, true);
    fBrowser.setCurrentLocation(aLocation);
  }

  public String getCurrentLocation() {
    return fBrowser.getHTMLRenderer().getCurrentLocation();
  }

  public void setHtmlText(String aHtmlText) {
    // Make sure the browser is visible.
    MLDesktop.getInstance().showClient(this, null, true);
    fBrowser.setHtmlText(aHtmlText);
  }

  public String getHtmlText() {
    return fBrowser.getHTMLRenderer().getHtmlText();
  }

  /**
   * Only names starting with "$toolbox" are rewritten, and every '$' becomes '/'. For example,
   * "$toolbox/matlab/icons/webicon.gif" becomes root + "/toolbox/matlab/icons/webicon.gif". The
   * root is the fixed fallback string unless MATLAB is available.
   */
  private String getImageName(String aFileName) {
    if (aFileName.startsWith("$toolbox")) {      
      String root = "S:/A/matlab";
      if (Matlab.isMatlabAvailable())
      root = Matlab.matlabRoot();
      aFileName = root + aFileName.replace('$', '/');
    }
    return aFileName;
  }

  private static class DTCL extends DTClientAdapter {
    private final WebBrowser owner;
    
    private DTCL(WebBrowser aOwner) {
      owner = aOwner;
    }
    
    /**
     * Removes the owner from the list and disposes its renderer. Only if the owner was active is a
     * new active browser chosen: the last one still in the list, or null if the list is empty.
     */
    public void clientClosed(DTClientEvent aEvent) {
      sBrowsers.remove(owner);
      owner.fBrowser.getHTMLRenderer().dispose();
      if (sActiveBrowser == owner) {
        if (sBrowsers.size() > 0)
          sActiveBrowser = (WebBrowser) sBrowsers.elementAt(sBrowsers.size()-1);
        else
          sActiveBrowser = null;
      }
    }
    
    public void clientActivated(DTClientEvent aEvent) {
      sActiveBrowser = owner;
    }
  }

  // The page change event is used to update the docking title.
  private class MyPageChangedListener implements PageChangedListener {
    public void pageChanged(String aTitle, String aLocation) {
      if (aLocation.equals(aTitle) && aTitle.startsWith("text://")) aTitle = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
	    WebBrowser.this.setTitle(aTitle);
	    if (aTitle.length() > 13) aTitle = aTitle.substring(0,13) + "...";
	    WebBrowser.this.setShortTitle(aTitle);
    }
  }

  // The mouse over event is used to update the status bar.
  private class MyMouseOverLinkListener implements ActionListener {
    /**
     * An empty action command clears the status bar; any other value, such as a hovered link, is
     * shown as the status text.
     */
    public void actionPerformed(ActionEvent aEvent) {
      if (fStatusBar != null) {
        String aMessage = aEvent.getActionCommand();
        if (aMessage.equals("")) fStatusBar.clearText();
        else fStatusBar.setText(aMessage);
      }
    }
  }

  /**
   * The menu label comes from the desktop resource bundle. Choosing the item opens the preferences
   * dialog at the page named by WebPrefsPanel's "prefs.name" string.
   */
  private static class PreferencesAction extends MJAbstractAction {
    PreferencesAction()
    {
      super(ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("menuitem.Preferences"));
      setComponentName("Preferences");
      MLMenuMergeTag.PREFERENCES.setTag(this);
    }
    
    public void actionPerformed(ActionEvent ae)
    {
      MLPrefsDialogServices.showPrefsDialog(com.mathworks.mde.webbrowser.WebPrefsPanel.sRes.getString("prefs.name"));
    }
  }

  /**
   * The File and Edit menus get no label here; their DTMenuMergeTag tags let the desktop merge
   * them with its own menus. View and Go are labelled from sRes. Each item wraps an action owned
   * by the renderer, so its enabled state follows that shared Action.
   */
  private MJMenuBar createMenuBar() {
    MJMenuBar menubar = new MJMenuBar();

    MJMenu fileMenu = new MJMenu();
    menubar.add(fileMenu);
    DTMenuMergeTag.FILE.setTag(fileMenu);
    MJMenuItem menuItemPrefs = new MJMenuItem(new PreferencesAction());
    MLMenuMergeTag.PREFERENCES.setTag(menuItemPrefs);
    fileMenu.add(menuItemPrefs);

    MJMenuItem menuItemPrint = new MJMenuItem(fBrowser.getHTMLRenderer().fPrintAction);
    DTMenuMergeTag.PRINT.setTag(menuItemPrint);
    fileMenu.add(menuItemPrint);
      
    MJMenu editMenu = new MJMenu();
    DTMenuMergeTag.EDIT.setTag(editMenu);
    menubar.add(editMenu);
    MJMenuItem menuItemCopy = new MJMenuItem(fBrowser.getHTMLRenderer().fCopyAction);
    DTMenuMergeTag.COPY.setTag(menuItemCopy);
    editMenu.add(menuItemCopy);
    MJMenuItem menuItemFind = new MJMenuItem(fBrowser.getHTMLRenderer().fFindAction);
    MLMenuMergeTag.FIND.setTag(menuItemFind);
    editMenu.add(menuItemFind);

    MJMenu viewMenu = new MJMenu(sRes.getString("menu.view"));
    menubar.add(viewMenu);
    viewMenu.add(new MJMenuItem(fBrowser.getHTMLRenderer().fViewSourceAction));
    
    MJMenu goMenu = new MJMenu(sRes.getString("menu.go"));
    menubar.add(goMenu);
    goMenu.add(new MJMenuItem(fBrowser.getHTMLRenderer().fGoBackAction));
    goMenu.add(new MJMenuItem(fBrowser.getHTMLRenderer().fGoForwardAction));
    goMenu.add(new MJMenuItem(fBrowser.getHTMLRenderer().fReloadAction));
    goMenu.addSeparator();
    goMenu.add(new MJMenuItem(fBrowser.getHTMLRenderer().fEvalSelectionAction));
  
    return menubar;
  }

  /**
   * Outside MATLAB, MJStartup runs first; then a browser with a toolbar and address box is created
   * and pointed at a page.
   */
  public static void main(String[] args) {
    if (!Matlab.isMatlabAvailable()) new MJStartup();
    WebBrowser wb = WebBrowser.createBrowser();
    wb.setCurrentLocation("http://www.vendor.example");
  }
}
