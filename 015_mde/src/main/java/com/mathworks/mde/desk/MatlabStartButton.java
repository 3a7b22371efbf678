/*
 * Builds a desktop toggle button that, when pressed, shows a popup of product menus, shortcuts,
 * desktop tools, web links and general commands, each running a command string through the Matlab
 * interface. The button stays disabled until an empty evaluation completes. The first press
 * fetches product information, registers for product and favorites changes, then builds the popup
 * with createMenu and fills product submenus with continueInitializingMenus; later product updates
 * arrive through infoChanged. Items made by addMenuItem and addPopupMenuItem store their command
 * in fMenuItems under a key from the static sHashCounter, which MyAction looks up when the item is
 * chosen. Submenus fill lazily on first open, wrap overflowing entries into a More submenu, and
 * the button accepts dropped text to start a new shortcut.
 */
package com.mathworks.mde.desk;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.common.icons.ShortcutIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.shortcuts.Category;
import com.mathworks.mlwidgets.shortcuts.Shortcut;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsOrganizer;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductIcon;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductItem;
import com.mathworks.mwswing.FocusReturnHandler;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.PanelMenuItemUI;
import com.mathworks.widgets.PanelMenuUI;
import com.sun.java.swing.plaf.windows.WindowsMenuItemUI;
import com.sun.java.swing.plaf.windows.WindowsMenuUI;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * <B>MatlabStartButton</B> is the class instantiated by Matlab to represent the
 * Matlab Start Button menu on the bottom of the MATLAB desktop gui.
 *
 */
@SuppressWarnings("serial")

public class MatlabStartButton extends MJToggleButton
                            implements InfoListener
{

    /**
     * Supplies every localized label, menu text and accessible name used below;
     * ResourceBundle.getString throws MissingResourceException for an absent key, so a missing
     * entry fails when the class loads or when the menu is built.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    //Category names of the standard product menus
    private static final String MATLAB = "matlab";
    /**
     * Category keys: createMenu files the built-in category menus in fWrappingMenus under these
     * exact strings, and continueInitializingMenus lowercases each product's category before the
     * lookup, so they must stay lowercase to match.
     */
    private static final String TOOLBOX = "toolbox";
    private static final String BLOCKSET = "blockset";
    private static final String SIMULINK = "simulink";
    private static final String LINKSANDTARGETS = "links_targets";

    //Constants for loading custom proto tools menu icon
    private static final String sProtoImagePath = "$toolbox/matlab/helptools/internal.gif";

    /**
     * Source of every command key passed to addMenuItem and addPopupMenuItem, which both increment
     * it after each insert. It is static and only ever incremented, so keys keep growing across
     * rebuilds and a new item never reuses the key of an item from an earlier menu, even though
     * fMenuItems is cleared.
     */
    private static int sHashCounter = 0;

    /**
     * Serves both the readiness probe in the constructor and the evaluation of each chosen item's
     * command in MyAction.
     */
    private Matlab fMatlab = null;

    /**
     * Main popup, replaced by each createMenu call; it stays null until the first press finds
     * products, which is why the key listener and getPopupForQE must cope with null.
     */
    private MJPopupMenu fMenu;
    /**
     * Maps the decimal string of a command key, for example "17", to the StartMenuItem that holds
     * that item's label and command.
     */
    private Hashtable fMenuItems;
    /**
     * Category menus keyed by lowercase category name; createMenu empties each entry with
     * removeAll before rebuilding, because the built-in field menus are reused rather than
     * recreated.
     */
    private Hashtable fWrappingMenus;
    /**
     * True only while a mouse button is held down on the start button; MyPopupListener reads it to
     * decide whether to deselect the button when the popup hides.
     */
    private boolean fPressed = false;

    private DeactivateHandler fDeactivateHandler; //Used when clicked outside without deselecting
    /**
     * Updated by mouseEntered and mouseExited of every MyWrappingMenu and MyMenuItem, and cleared
     * when the popup hides; DeactivateHandler leaves the popup open while it is true.
     */
    private boolean fMouseInBounds; //Set during last mouse event

    /**
     * Built-in category menus are fields so that continueInitializingMenus can place MATLAB,
     * Simulink and internal product items straight into them, and so the same objects are re-added
     * after each rebuild.
     */
    private MyWrappingMenu fMatlabMenu    = new MyWrappingMenu(sRes.getString("start.Matlab"));
    private MyWrappingMenu fToolboxMenu   = new MyWrappingMenu(sRes.getString("start.Toolboxes"));
    private MyWrappingMenu fSimulinkMenu  = new MyWrappingMenu(sRes.getString("start.Simulink"));
    private MyWrappingMenu fBlocksetMenu  = new MyWrappingMenu(sRes.getString("start.Blocksets"));
    private MyWrappingMenu fLinksMenu     = new MyWrappingMenu(sRes.getString("start.Links"));
    private MyWrappingMenu fProtoMenu     = new MyWrappingMenu("Internal Tools");

    /**
     * Latest product array; null until the first press, which MyItemListener uses as its test for
     * the first press.
     */
    private Product[] fProds;

    /**
     * Set on the first press; infoChanged ignores product updates until it is true.
     */
    private boolean fInitiallyPressed      = false;
    /**
     * Keeps createMenu from adding another key and mouse listener on every rebuild.
     */
    private boolean fListenersEnabled      = false;
    /**
     * Set when the first press found no products, so that infoChanged opens the popup as soon as
     * products arrive instead of waiting for another press.
     */
    private boolean fPressPending         = false;

    /**
     * Kept in a field only to hand to the DropTarget created in the constructor.
     */
    private DropTargetListener fDropTargetListener = null;

    //CONSTRUCTORS
    /* MatlabStartButton() Constructor
       This method does the following:
       - Instantiates Matlab fMatlab with new Matlab, if null
       - Sets the button icon and disables the button until MATLAB is ready
       - Adds the ItemListener to start button
       - Makes the font Bold when the language is not Japanese
       - Initializes Drag/Drop variables
    */
    public MatlabStartButton()
    {
        super(sRes.getString("start.ButtonTitle"));

        // Static handle to the most recently constructed button; the static refresh and most inner
        // classes act through it, so with several instances they all act on the last one built.
        sButton = this;

        // The field initializer leaves fMatlab null, so this branch always runs and each button
        // owns its own interface object.
        if (fMatlab == null) {
            fMatlab = new Matlab();
        }

        //Key = String of commandNumberKey; Value = StartMenuItem
        fMenuItems = new Hashtable(501);

        Icon logoIcon = ApplicationIcon.MATLAB_14x14.getIcon();
        this.setIcon(logoIcon);

        // Starts disabled; it is enabled either by IsReadyCompletionObserver or after the first
        // menu is built.
        this.setStartButtonState(false);

        this.addItemListener(new MyItemListener());

        // Evaluating an empty command does no work itself; its completion callback is the only
        // signal used here that the engine has started processing commands.
        fMatlab.eval("", new IsReadyCompletionObserver());//button is re-enabled only once MATLAB is ready

        // Bold text is applied for every default locale except Japanese.
        if (!Locale.getDefault().getLanguage().equals("ja")) {
            Font font = this.getFont();
            this.setFont(font.deriveFont(Font.BOLD));
        }
        // Puts the icon left of the label and removes the margin, keeping the button compact at
        // its fixed height.
        this.setHorizontalTextPosition(RIGHT);
        this.setMargin(new Insets(0, 0, 0, 0));

        this.setName("Matlab Start Button");
        this.getAccessibleContext().setAccessibleName("Matlab Start Button");

        // Constructing a DropTarget with this component registers it as the button's drop target,
        // so no reference needs to be kept.
        fDropTargetListener = new DragListener() ;
        new DropTarget(this, fDropTargetListener);

        new FocusReturnHandler(this);
    }

    private static MatlabStartButton sButton;
    private static boolean sSubMenusInitialized = false;
    /**
     * Returning true makes the button the root of its own focus traversal cycle.
     */
    public boolean isFocusCycleRoot()
    {
        return true;
    }

    /* infoChanged() Method
       This method does the following:
       - Called when the product information changes
       - Stores the given products in fProds
       - Once the button has been pressed and products exist, rebuilds the
         menus and enables the start button
    */
    public void infoChanged(final Product[] products)
    {
        // Product updates can arrive on any thread; Swing components must only be touched on the
        // event dispatch thread, so other callers are re-posted there with the same array.
        if(SwingUtilities.isEventDispatchThread())
        {
            // The popup's contents are about to be replaced, so an open popup and its submenus are
            // closed first to avoid leaving stale items on screen.
            if(fMenu != null && fMenu.isVisible())
            {   //This clears the menu when invalidated
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }

            //refresh internal array of product values
            fProds = products;

            // Updates before the first press only refresh fProds; an empty array also leaves the
            // existing menu and button state untouched, so an update of zero products never
            // removes a menu already built.
            if (fInitiallyPressed && fProds.length > 0)
            {   //createMenu() needs to be called sometimes because
                //there are occasions where this.fMenu will be null.
                createMenu();

                //even if we called createMenu() in the above step, we must
                //call continueInitializingMenus() regardless because of
                //occasions where the menu will be initialized but not the
                //product listing
                continueInitializingMenus();

                // Restores the enabled state and the default cursor that MyItemListener set to
                // WAIT when the first press found no products.
                setStartButtonState(true);
                sButton.setCursor(Cursor.getDefaultCursor());
                // Completes a first press that had to wait for product information, opening the
                // popup without another click.
                if(fPressPending)
                {
                    showMenu();
                }
            }
        }
        else
        {
            //run again on the EDT
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    infoChanged(products);
                }
            });
        }
    }

    /* createMenu() Method
       This method does the following:
       - Instantiates this.fMenu
       - Adds the category menus that contain products
       - Adds the shortcuts, desktop tools and web menus
       - Adds the top-level menu items
    */
    private void createMenu()
    {
        //something is going on if its getting down to this line with menu showing
        if(fMenu != null && fMenu.isShowing())
        {   //This clears the menu when invalidated
            // Clearing the selection path closes the old popup and any open submenus before the
            // new popup replaces it.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        // The new popup's product submenus are empty until continueInitializingMenus runs;
        // resetting the flag lets the first empty submenu the user opens trigger that fill.
        sSubMenusInitialized = false;
        fMenu = new MJPopupMenu();   //Creates start button main menu popup
        fMenu.getAccessibleContext().setAccessibleName("Start Button Menu");

        // Emptying each stored menu matters because the built-in field menus are reused and would
        // otherwise keep product submenus from the previous build.
        if(fWrappingMenus != null)
        {
            //remove subnodes
            Enumeration keys = fWrappingMenus.keys();
            while(keys.hasMoreElements())
            {
                MyWrappingMenu wm = (MyWrappingMenu)fWrappingMenus.get(keys.nextElement());
                wm.removeAll();
            }
            fWrappingMenus.clear();
        }
        // Commands of the old items are dropped; the new items get fresh keys from sHashCounter,
        // so nothing still reachable refers to the cleared entries.
        if(fMenuItems != null)
        {
            fMenuItems.clear();
        }

        // Listeners go on the button itself, which outlives each popup, so they are added only on
        // the first build.
        if(!fListenersEnabled)
        {
            this.addKeyListener(new MyKeyListener());
            this.addMouseListener(new  MyMouseListener());
            fListenersEnabled = true;
        }

        fMenu.setName("StartMainMenu");

        // Forces a heavyweight popup window rather than a lightweight one drawn inside the desktop
        // window.
        fMenu.setLightWeightPopupEnabled(false);

        //Deselects the start button when the popup closes
        fMenu.addPopupMenuListener(new MyPopupListener());

        // Built here but added to the popup only after the Shortcuts menu and its separator, so
        // its place in the popup follows the later add call, not this line.
        MyWrappingMenu moveMenu = new MyWrappingMenu(sRes.getString("start.DesktopTools"));
        moveMenu.setName("start_DesktopMenu");
        moveMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.DesktopTools"));

        fMatlabMenu.setName("start_MatlabMenu");
        fMatlabMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Matlab"));
        fMatlabMenu.setIcon(ApplicationIcon.MATLAB.getIcon());
        fToolboxMenu.setName("start_toolboxMenu");
        fToolboxMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Toolboxes"));
        fToolboxMenu.setIcon(ApplicationIcon.MATLAB.getIcon());
        fSimulinkMenu.setName("start_simulinkMenu");
        fSimulinkMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Simulink"));
        fSimulinkMenu.setIcon(ApplicationIcon.SIMULINK.getIcon());
        fBlocksetMenu.setName("start_blocksetMenu");
        fBlocksetMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Blocksets"));
        fBlocksetMenu.setIcon(ApplicationIcon.SIMULINK.getIcon());
        fLinksMenu.setName("start_linksMenu");
        fLinksMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Links"));
        fLinksMenu.setIcon(ApplicationIcon.LINK.getIcon());
        fProtoMenu.setName("start_protoMenu");
        this.fProtoMenu.setIcon(ProductIcon.getIcon(sProtoImagePath));

        // Categories left in this vector after the known ones are removed become extra menus in
        // the loop below, in the order the vector holds them.
        Vector areas = ProductInfoUtils.getCategoriesWithDisplayItems();

        fWrappingMenus = new Hashtable(13);

        // Known categories are added in a fixed order, MATLAB, toolboxes, Simulink, blocksets,
        // links, then internal. A category listed but holding no products stays in the vector; the
        // later loop asks again and skips it, so it never gets a menu.
        if(areas.contains(MATLAB))
        {
            if(ProductInfoUtils.areaContainsProducts(MATLAB))
            {
                fMenu.add(this.fMatlabMenu);
                fWrappingMenus.put(MATLAB, this.fMatlabMenu);
                areas.removeElement(MATLAB);
            }
        }
        if(areas.contains(TOOLBOX))
        {
            if(ProductInfoUtils.areaContainsProducts(TOOLBOX))
            {
                fMenu.add(this.fToolboxMenu);
                fWrappingMenus.put(TOOLBOX, this.fToolboxMenu);
                areas.removeElement(TOOLBOX);
            }
        }
        if(areas.contains(SIMULINK))
        {
            if(ProductInfoUtils.areaContainsProducts(SIMULINK))
            {
                fMenu.add(this.fSimulinkMenu);
                fWrappingMenus.put(SIMULINK, this.fSimulinkMenu);
                areas.removeElement(SIMULINK);
            }
        }
        if(areas.contains(BLOCKSET))
        {
            if(ProductInfoUtils.areaContainsProducts(BLOCKSET))
            {
                fMenu.add(this.fBlocksetMenu);
                fWrappingMenus.put(BLOCKSET, this.fBlocksetMenu);
                areas.removeElement(BLOCKSET);
            }
        }
        if(areas.contains(LINKSANDTARGETS))
        {
            if(ProductInfoUtils.areaContainsProducts(LINKSANDTARGETS))
            {
                fMenu.add(this.fLinksMenu);
                fWrappingMenus.put(LINKSANDTARGETS, this.fLinksMenu);
                areas.removeElement(LINKSANDTARGETS);
            }
        }

        //send proto menu to end of list of menus
        if(areas.contains("internal"))
        {
            if(ProductInfoUtils.areaContainsProducts("internal"))
            {
                fMenu.add(this.fProtoMenu);
                fWrappingMenus.put("internal", this.fProtoMenu);
                areas.removeElement("internal");
                // The internal menu gets one fixed item that adds a folder under the installation
                // root to the search path, in addition to the internal product items filled in
                // later.
                this.addMenuItem(this.fProtoMenu, "Add MWTools to path", "addpath([matlabroot filesep 'toolbox' filesep 'mwtools'])", this.sHashCounter, ProductIcon.getUnknownIcon());
            }
        }

        // Remaining categories get a new menu labelled with the raw category name but keyed in
        // lowercase, so a product whose category differs only in case still finds it.
        Enumeration e = areas.elements();


        while(e.hasMoreElements())
        {
            String s = (String)e.nextElement();
            if(ProductInfoUtils.areaContainsProducts(s))
            {
                MyWrappingMenu mjm = new MyWrappingMenu(s);
                mjm.setIcon(ProductIcon.getIcon(ProductInfoUtils.getIconLocationForCategory(s)));
                fMenu.add(mjm);
                fWrappingMenus.put(s.toLowerCase(), mjm);
            }
        }

        // Separates the product category menus from the Shortcuts menu and the tool menus.
        fMenu.addSeparator();

        ImageIcon nodeIcon;
        ImageIcon internalToolsIcon = ApplicationIcon.TOOLS.getIcon();

        ImageIcon genToolIcon;
        genToolIcon = ApplicationIcon.GENERIC_GUI.getIcon();

        MyWrappingMenu favoritesMenu;

        // Left empty on purpose: MyWrappingMenu.setPopupMenuVisible recognizes the name set just
        // below and builds the shortcut items on first open, so that name string must not change.
        favoritesMenu  = new MyWrappingMenu(sRes.getString("start.Shortcuts"));

        favoritesMenu.setName("start_ShortcutsMenu");
        favoritesMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Shortcuts"));
        favoritesMenu.setIcon(ShortcutIcon.ALL.getIcon());
        fMenu.add(favoritesMenu);

        fMenu.addSeparator();

        moveMenu.setIcon(internalToolsIcon);
        // Each command is only a string here; it is evaluated through fMatlab when MyAction fires,
        // so a typo shows up only when the item is chosen.
        addMenuItem(moveMenu, sRes.getString("title.CommandHistory"),
                "com.mathworks.mde.desk.MLDesktop.getInstance.showCommandHistory", this.sHashCounter, genToolIcon);
        addMenuItem(moveMenu, sRes.getString("title.CurrentDirectory"), "filebrowser", this.sHashCounter, genToolIcon);
        nodeIcon = ApplicationIcon.EDITOR.getIcon();

        addMenuItem(moveMenu, sRes.getString("title.Workspace"), "workspace", this.sHashCounter, genToolIcon);
        addMenuItem(moveMenu, sRes.getString("menuitem.FileExchangeDesktopClient"), "com.mathworks.mde.desk.MLDesktop.getInstance.showFileExchange", this.sHashCounter, genToolIcon);

        fMenu.add(moveMenu);

        addMenuItem(moveMenu, sRes.getString("start.Editor"), "edit", this.sHashCounter, nodeIcon);
        addMenuItem(moveMenu, sRes.getString("start.Path"), "pathtool", this.sHashCounter, genToolIcon);

        nodeIcon = MiscellaneousIcon.VIEW_XML.getIcon();
        this.addMenuItem(moveMenu, sRes.getString("start.srcViewer"), "com.mathworks.mde.desk.InfoXmlSourceViewer.invoke", this.sHashCounter, nodeIcon);

        // Student installations get student login, FAQ, center and store items, and lose the
        // account, trials and update-check items.
        boolean isATT = Matlab.isStudentVersion();

        nodeIcon = CommonIcon.WEB.getIcon();
        MyWrappingMenu webMenu = new MyWrappingMenu(sRes.getString("start.Web"));
        webMenu.setName("start_webMenu");
        webMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Web"));
        webMenu.setIcon(nodeIcon);

        addMenuItem(webMenu, sRes.getString("menuitem.TheMathWorksWebSite"), "web http://www.mathworks.com/pl_homepage -browser -display;", this.sHashCounter, nodeIcon);

        if (isATT) {
            addMenuItem(webMenu, sRes.getString("menuitem.StudentLogin"), "web http://www.mathworks.com/pl_accesslogin -browser -display;", this.sHashCounter, nodeIcon);
        }
        // Calls isStudentVersion again rather than reusing isATT; both select the same branch
        // since they read the same check.
        addMenuItem(webMenu, sRes.getString("menuitem.Products"), "web " + (Matlab.isStudentVersion()? "http://www.mathworks.com/pl_studentversion" : MLDesktop.WEB_PRODUCTS) +" -browser -display;", this.sHashCounter, nodeIcon);
        addMenuItem(webMenu, sRes.getString("menuitem.Support"), "web " + MLDesktop.WEB_SUPPORT + " -browser -display;", this.sHashCounter, nodeIcon);
        addMenuItem(webMenu, sRes.getString("menuitem.Training"), "web " + MLDesktop.WEB_TRAINING + " -browser -display;", this.sHashCounter, nodeIcon);

        if (isATT) {
            addMenuItem(webMenu, sRes.getString("menuitem.StudentFAQ"), "web http://www.mathworks.com/pl_studentfaq -browser -display;", this.sHashCounter, nodeIcon);
            addMenuItem(webMenu, sRes.getString("menuitem.StudentCenter"), "web http://www.mathworks.com/pl_studentcenter -browser -display;", this.sHashCounter, nodeIcon);
            addMenuItem(webMenu, sRes.getString("menuitem.WebStore"), "web http://www.mathworks.com/pl_store -browser -display;", this.sHashCounter, nodeIcon);
        } else {
            addMenuItem(webMenu, sRes.getString("menuitem.Account"), "web http://www.mathworks.com/pl_accesslogin -browser -display;", this.sHashCounter, nodeIcon);
        }

        webMenu.addSeparator();

        addMenuItem(webMenu, sRes.getString("menuitem.MATLABCentral"), "web http://www.mathworks.com/pl_mlc -browser -display;", this.sHashCounter, nodeIcon);
        addMenuItem(webMenu, sRes.getString("menuitem.MATLABFileExchange"), "web http://www.mathworks.com/pl_fileexchange -browser -display;", this.sHashCounter, nodeIcon);
        addMenuItem(webMenu, sRes.getString("menuitem.MATLABNewsgroupAccess"), "web http://www.mathworks.com/pl_newsreader -browser -display;", this.sHashCounter, nodeIcon);
        addMenuItem(webMenu, sRes.getString("menuitem.Newsletters"), "web http://www.mathworks.com/pl_newsletters -browser -display;", this.sHashCounter, nodeIcon);

        fMenu.add(webMenu);

        // Trials and the update check sit directly in the top-level popup, so they go through
        // addPopupMenuItem, which takes a popup rather than a menu.
        if (!isATT) {
            addPopupMenuItem(fMenu, sRes.getString("menuitem.Trials"), "web http://www.mathworks.com/pl_trials -browser -display;", this.sHashCounter, nodeIcon);
            addPopupMenuItem(fMenu, sRes.getString("menuitem.CheckForUpdates"), "com.mathworks.mde.webintegration.checkforupdates.CheckForUpdatesDialogFactory.getCheckForUpdatesDialog(com.mathworks.mde.desk.MLDesktop.getInstance.getMainFrame);", this.sHashCounter, nodeIcon);
        }

        fMenu.addSeparator();

        nodeIcon = CommonIcon.SETTINGS.getIcon();
        // Final group of top-level items after the last separator: preferences, find files, help
        // and demos.
        addPopupMenuItem(fMenu, sRes.getString("start.Prefs"), "preferences", this.sHashCounter, nodeIcon);

        nodeIcon = CommonIcon.FIND_FILES.getIcon();
        addPopupMenuItem(fMenu, sRes.getString("menuitem.FindFiles"), "com.mathworks.mde.find.FindFiles.invoke", this.sHashCounter, nodeIcon);

        addPopupMenuItem(fMenu, sRes.getString("start.Help"), "helpbrowser", this.sHashCounter, CommonIcon.HELP.getIcon());

        nodeIcon = ApplicationIcon.DEMOS.getIcon();
        addPopupMenuItem(fMenu, sRes.getString("start.Demos"), "demo", this.sHashCounter, nodeIcon);
    }

    /* continueInitializingMenus() Method
       This method does the following:
       - For each product, creates a product submenu inside its category menu
       - Puts all MATLAB, SIMULINK and internal product items in those menus, respectively
       - Skips items whose dependencies are not installed or whose platform is unsupported
    */
    private void continueInitializingMenus()
    {
        MyWrappingMenu tempWrappingMenu = null;
        // Cleared by a failed dependency or platform check for the current item and set back to
        // true after each item, so one rejected item does not hide the ones after it.
        boolean supportedProduct = true;
        for(int i = 0; i < fProds.length; i++)
        {
            // Null entries and products missing a name or filename are skipped, since the name
            // labels the submenu and the filename locates icons.
            if(fProds[i] != null)
            {
                if(fProds[i].getName() == null || fProds[i].getFilename() == null)
                {
                    continue;
                }
                else
                {
                    // Lowercased to match the lowercase keys in fWrappingMenus.
                    String category = fProds[i].getCategory().toLowerCase();
                    String pName = fProds[i].getName(); //gets product name from fProd element

                    // A product with a null item list gets nothing, not even an empty submenu.
                    ProductItem[] actions = fProds[i].getItems();
                    if(actions != null)
                    {
                        if (fWrappingMenus.containsKey(category))
                        {
                            tempWrappingMenu = (MyWrappingMenu)fWrappingMenus.get(category);
                        }

                        MyWrappingMenu proMenu = new MyWrappingMenu(pName);
                        proMenu.setName("start_" + pName);

                        // Products named matlab, simulink or internal, compared without case, get
                        // no submenu of their own; their items go straight into the field menus
                        // below. Any other product's submenu is added to its category menu when
                        // one is set.
                        if((!pName.toLowerCase().equals(MATLAB)) && (!pName.toLowerCase().equals(SIMULINK)) && (!pName.toLowerCase().equals("internal")))
                        {
                            if(tempWrappingMenu != null)
                            {
                                tempWrappingMenu.add(proMenu);
                            }
                        }

                        //Icons are resolved relative to the product file's directory
                        File tempFile = new File(fProds[i].getFilename());
                        // Relative icon locations resolve against the directory that holds the
                        // product's file, for example an icon next to the file it was read from.
                        Icon proIcon = ProductIcon.getIcon(fProds[i].getIconLoc(), tempFile.getParent());
                        proMenu.setIcon(proIcon);

                        for(ProductItem action : actions)
                        {
                            // Every listed dependency is trimmed and lowercased before the
                            // installed check, so " Foo " is looked up as "foo"; any one missing
                            // dependency hides the item.
                            if(action.getDependencies() != null)
                            {
                                String [] dependencies = action.getDependencies();
                                for(int j = 0; j < dependencies.length; j++)
                                {
                                    if(!ProductInfoUtils.isProductInstalled(dependencies[j].trim().toLowerCase()))
                                    {
                                        supportedProduct = false;
                                    }
                                }
                            }
                            // Only "pc" and "unix" are recognized, hiding the item on Windows or
                            // Unix respectively; any other entry is ignored. The flag is reset per
                            // entry, so one matching entry is enough to hide the item.
                            if(action.getUnsupportedPlatforms() != null)
                            {
                                String unsupportedPlatformTemp;
                                boolean unsupportedPlatform = false;
                                String[] unsupportedPlatforms = action.getUnsupportedPlatforms();
                                for(int j = 0; j < unsupportedPlatforms.length; j++)
                                {
                                    unsupportedPlatform = false;
                                    unsupportedPlatformTemp = unsupportedPlatforms[j].trim();
                                    if(unsupportedPlatformTemp.equals("pc"))
                                    {
                                        unsupportedPlatform = PlatformInfo.isWindows();
                                    }
                                    else if(unsupportedPlatformTemp.equals("unix"))
                                    {
                                        unsupportedPlatform = PlatformInfo.isUnix();
                                    }
                                    if(unsupportedPlatform == true)
                                    {
                                        supportedProduct = false;
                                    }
                                }
                            }

                            // Routing follows the product name, not its category: the three
                            // special names fill the field menus directly, everything else fills
                            // the product's own submenu.
                            if(supportedProduct == true)
                            {
                                //Adds icons and labels to each sub-item of product item
                                if(pName.toLowerCase().equals(MATLAB))
                                {
                                    addMenuItem(this.fMatlabMenu, action.getLabel(), action.getCallback(), sHashCounter, ProductIcon.getIcon(action.getIconLocation(), tempFile.getParent()));
                                }
                                else if(pName.toLowerCase().equals(SIMULINK))
                                {
                                    addMenuItem(this.fSimulinkMenu, action.getLabel(), action.getCallback(), sHashCounter, ProductIcon.getIcon(action.getIconLocation(), tempFile.getParent()));
                                }
                                else if(pName.toLowerCase().equals("internal"))
                                {
                                    addMenuItem(this.fProtoMenu, action.getLabel(), action.getCallback(), sHashCounter, ProductIcon.getIcon(action.getIconLocation(), tempFile.getParent()));
                                }
                                else
                                {
                                    addMenuItem(proMenu, action.getLabel(), action.getCallback(), sHashCounter, ProductIcon.getIcon(action.getIconLocation(), tempFile.getParent()));
                                }
                            }
                            // Reset after every item so the next item's checks start from a
                            // supported state.
                            supportedProduct = true;
                        }
                    }
                }
            }
        }
    }

    /* addMenuItem() Method
       This method does the following:
       - Stores a new StartMenuItem in fMenuItems at key commandNumber
       - Adds a MyMenuItem for it to the menu
           - Adds padding to Label to give illusion of iconed menu
       - Increments sHashCounter
    */

    private void addMenuItem(MJMenu menu, String label, String callbackString, int commandNumber, Icon logoIcon)
    {
        //Instantiate new instance of StartMenuItem
        StartMenuItem tempItem = new StartMenuItem(label, callbackString, null, null);
        //Key = commandNumber, Value = tempItem
        fMenuItems.put(Integer.toString(commandNumber), tempItem);
        // The label gets two leading spaces, the same padding MyWrappingMenu applies, and the
        // action keeps only the command key; the command itself is read from fMenuItems when the
        // item fires.
        MyMenuItem menuItem = new MyMenuItem((new MyAction("  " + label, commandNumber)));
        menuItem.setName(menu.getName() + "_" + label);
        menuItem.setIcon(logoIcon);
        menu.add(menuItem);
        // Callers pass sHashCounter as commandNumber, so this increment gives the next call a
        // fresh key; passing any other number could overwrite an existing entry in fMenuItems.
        sHashCounter++;
    }


    /**
     * Same as addMenuItem but adds to a popup, used for the items that sit directly in the
     * top-level popup.
     */
    private void addPopupMenuItem(MJPopupMenu menu, String label, String callbackString, int commandNumber, Icon logoIcon)
    {
        //Instantiate new instance of StartMenuItem
        StartMenuItem tempItem = new StartMenuItem(label, callbackString, null, null);
        //Key = commandNumber, Value = tempItem
        fMenuItems.put(Integer.toString(commandNumber), tempItem);
        MyMenuItem menuItem = new MyMenuItem((new MyAction("  " + label, commandNumber)));
        menuItem.setName(menu.getName() + "_" + label);
        menuItem.setIcon(logoIcon);
        menu.add(menuItem);
        sHashCounter++;
    }


    /* setStartButtonState() Method
       This method does the following:
       - Sets sButton's enabled state to the boolean param, state
    */
    private void setStartButtonState(boolean state)
    {
        // Enables directly on the event dispatch thread and otherwise posts the change there,
        // because IsReadyCompletionObserver may call this from another thread.
        if(SwingUtilities.isEventDispatchThread())
        {
            sButton.setEnabled(state);
        }
        else
        {
            SwingUtilities.invokeLater(new SetButtonEnabledDispatch(state));
        }
    }

    /**
     * Carries the requested state onto the event dispatch thread for setStartButtonState.
     */
    private class SetButtonEnabledDispatch implements Runnable
    {
        boolean fState;
        public SetButtonEnabledDispatch(boolean state)
        {
            fState = state;
        }
        public void run()
        {
            sButton.setEnabled(fState);
        }
    }

    //BEGIN FAVORITE ENTRIES IMPEMENTATION
    /* continueCreatingShortcutsMenu() Method
       This method does the following:
       - Retrieves shortcuts from ShortcutUtils and adds those children
         items to favoritesMenu
       - Adds 'Add shortcut...' and 'Organize shortcuts...' labeled options
    */
    private void continueCreatingShortcutsMenu(MyWrappingMenu favoritesMenu)
    {
        // Top-level shortcut items are added first; nested categories become submenus through the
        // recursion in addShortcutsToNode.
        addShortcutsToNode(com.mathworks.mlwidgets.shortcuts.ShortcutUtils.getTopLevelItems(), favoritesMenu, true);

        favoritesMenu.addSeparator();

        //New and organize favorite menu entries
        MyMenuItem newShortcutMenuItem = new MyMenuItem(new NewFavoriteAction());
        // These two items use their own actions, so unlike items from addMenuItem they have no
        // entry in fMenuItems.
        newShortcutMenuItem.setIcon(ShortcutIcon.NEW.getIcon());
        favoritesMenu.add(newShortcutMenuItem);

        MyMenuItem organizeFavMenuItem = new MyMenuItem(new OrganizeFavsAction());
        organizeFavMenuItem.setIcon(ShortcutIcon.ORGANIZE.getIcon());
        favoritesMenu.add(organizeFavMenuItem);
    }

    /* addShortcutsToNode() Method
       This method does the following:
       - For each shortcut item in shortcuts, add the menu item to the node
         parent; the method is called recursively for subcategories
       - If entry is a Shortcut (and not a subcategory), call addMenuItem
       - Otherwise, if entry is a subcategory, create a new wrapping menu with
         that name and add it as a new node inside the parent node
       - Adds an 'Empty' item when there are no shortcuts
    */
    private void addShortcutsToNode(Shortcut[] shortcuts, MyWrappingMenu node, boolean isFavoritesMenu)
    {
        // Shortcuts become command items; categories become submenus filled by a recursive call,
        // so nesting depth follows the shortcut tree.
        for(int i = 0; i < shortcuts.length; i++)
        {
            Shortcut shortcut = shortcuts[i];
            if(shortcut instanceof Category)
            {
                MyWrappingMenu subCategoriesToFavMenu = new MyWrappingMenu(shortcut.getLabel());
                subCategoriesToFavMenu.setIcon(shortcut.getIcon());
                // A category labelled with the top-level node name is not attached under node; its
                // items are still built into the submenu created above.
                if(!shortcut.getLabel().equals(ShortcutUtils.getTopLevelNodeName()))
                {
                    node.add(subCategoriesToFavMenu);
                }
                addShortcutsToNode((Shortcut[])((Category)shortcut).getItems().toArray(new Shortcut[0]), subCategoriesToFavMenu, true);
            }
            else
            {
                addMenuItem(node, shortcut.getLabel(), shortcut.getCallback(), sHashCounter, shortcut.getIcon());
            }
        }
        // An empty array gets a single placeholder item whose command is the empty string.
        if(shortcuts.length == 0)
        {
            addMenuItem(node, sRes.getString("start.Empty"), "", sHashCounter, null);
        }
    }

    /**
     * Public entry point that asks for a product reparse; the menu itself is not rebuilt by this
     * call.
     */
    public static void refresh()
    {
        refresh(true);
    }

    //Reparses the products, or rebuilds the menu when no reparse is requested
    private static void refresh(boolean reparse)
    {
        // With reparse the product information is cleared and reparsed; without it, only the menu
        // is rebuilt, so the two paths never both run in one call.
        if(reparse)
        {
            ProductInfoUtils.clearAndReparseProducts();
        }
        // createMenu alone leaves product submenus empty; they are filled lazily when a submenu is
        // first opened, because createMenu resets sSubMenusInitialized.
        if(sButton != null && !reparse)
        {
            sButton.createMenu();
        }
    }

    /**
     * Returns the current popup as an Object; it is null before the first build.
     */
    public final Object getPopupForQE()
    {
        return fMenu;
    }

    public void addNotify()
    {
        // The handler is attached when the button joins a window hierarchy; windowForComponent
        // must find a window by then, and removeNotify detaches this same handler.
        fDeactivateHandler = new DeactivateHandler();
        SwingUtilities.windowForComponent(this).addWindowListener(fDeactivateHandler);
        super.addNotify();
    }

    public void removeNotify()
    {
        SwingUtilities.windowForComponent(this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

//Begin Custom Items and Listeners implementation
    private class StartMenuItem
    {
        /**
         * Only the label and command are read by the code here; addMenuItem and addPopupMenuItem
         * always pass null for icon and dependency.
         */
        private String fLabel;
        private String fCallback;
        private String fIcon;
        private String fDepen;

        public StartMenuItem(String label, String callback, String icon, String depen)
        {
            fLabel = label;
            fCallback = callback;
            fIcon = icon;
            fDepen = depen;
        }

        public String getLabel() { return fLabel; }
        public String getCallback() { return fCallback; }
        public String getIcon() { return fIcon;}
        public String getDependency() { return fDepen; }
    }

    private class MyAction extends AbstractAction
    {
        /**
         * Key into fMenuItems, stored as an int and converted to its decimal string on lookup.
         */
        int fCommandNumberKey;

        public MyAction(String label, int commandNumber)
        {
            super(label);               //AbstractAction Constructor
            fCommandNumberKey = commandNumber;
        }

        public void actionPerformed(ActionEvent e)
        {
            // doClick toggles the button off, and MyPopupListener then deselects it as the popup
            // closes.
            sButton.doClick();                //Clears menu when selected
            // A wait cursor goes on both the button and its grandparent container;
            // CallbackCompletionObserver restores both when the command completes, which requires
            // the button to have two ancestors.
            MatlabStartButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            MatlabStartButton.this.getParent().getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            //Executes callback when menu item is selected
            StartMenuItem selectedItem = (StartMenuItem)MatlabStartButton.this.fMenuItems.get(Integer.toString(fCommandNumberKey));
            // The stored command string is evaluated with its output going to the console.
            fMatlab.evalConsoleOutput(selectedItem.getCallback(), new CallbackCompletionObserver());
            // AbstractAction has no setSelected, so this resolves to the enclosing button and
            // leaves it deselected.
            setSelected(false);
        }
    }

    /**
     * Any favorites change rebuilds the whole popup without reparsing products, so the lazily
     * built Shortcuts menu reappears empty and is refilled on its next open.
     */
    private class FavoritesChangedListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // When change occurs let's just reset refresh the menus
            refresh(false);
        }
    }

    /**
     * Records whether the pointer is over a start menu entry, for DeactivateHandler.
     */
    private void notifyMouseEntered(boolean entered)
    {
        fMouseInBounds = entered;
    }

    /**
     * Item events fire on both selection and deselection; only the first press and later
     * selections open the popup.
     */
    private class MyItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // fProds is still null only before the first press, so this block runs once per
            // button.
            if( (!(fInitiallyPressed)) && (fProds == null))
            {
                fInitiallyPressed = true;
                // Takes a snapshot of the products known right now; later changes arrive through
                // infoChanged once the button is registered below.
                fProds = ProductInfoUtils.getAllProductsInfo();

                //if there are no registered products yet, show the menu once product information arrives
                fPressPending = (fProds.length == 0);

                ProductInfoUtils.registerInfoListener(sButton);
                ShortcutUtils.addFavoritesListener(new FavoritesChangedListener());

                sButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // With, say, twelve products the popup is built and shown at once; with zero, the
                // wait cursor stays and infoChanged finishes the job when products arrive.
                if(fProds.length > 0)
                {
                    createMenu();
                    continueInitializingMenus();
                    setStartButtonState(true);
                    sButton.setCursor(Cursor.getDefaultCursor());
                    showMenu();
                }
            }
            // Later selections show the existing popup again; a deselection or an already visible
            // popup does nothing here.
            if((fInitiallyPressed) && (fMenu != null) && !(fMenu.isVisible()) && isSelected())
            {
                showMenu();
            }
        }
    }

    /**
     * Clears any pending first press, then places the popup above the button: a preferred height
     * of 400 gives y = -400, so its bottom edge meets the button's top.
     */
    private void showMenu()
    {
        fPressPending = false;

        int x = 0;
        int y = 0 - fMenu.getPreferredSize().height;
        fMenu.show(this, x , y);
    }

    /**
     * Restores the cursors MyAction set to WAIT once the evaluated command completes.
     */
    private class CallbackCompletionObserver implements CompletionObserver
    {
        public CallbackCompletionObserver() { }

        public void completed(int id, Object result)
        {
            MatlabStartButton.this.setCursor(Cursor.getDefaultCursor());
            MatlabStartButton.this.getParent().getParent().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Completes the readiness probe from the constructor by enabling the button.
     */
    private class IsReadyCompletionObserver implements CompletionObserver
    {
        public IsReadyCompletionObserver() { }

        public void completed(int id, Object result)
        {
            setStartButtonState(true);//button is enabled when MATLAB is ready
        }
    }

    private class MyPopupListener implements PopupMenuListener
    {
        public void popupMenuCanceled(PopupMenuEvent e)
        {

        }
        /**
         * Deselection is posted for later so it runs after the mouse events currently being
         * handled.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run()
                                           {
                                               // If the popup closed because the user pressed the
                                               // button itself, the toggle's own click handles
                                               // deselection; deselecting here as well would let
                                               // that click reselect the button and reopen the
                                               // popup.
                                               if(!fPressed)
                                               {
                                                   sButton.setSelected(false);
                                               }

                                           }
                                       });
            // The pointer can no longer be over a menu entry once the popup hides.
            fMouseInBounds = false;
        }
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {

        }
    }

    /**
     * Remembers the key code from keyPressed because keyTyped events do not carry a usable key
     * code.
     */
    private class MyKeyListener extends KeyAdapter
    {
        private int fLastKeyCode;

        public void keyPressed(KeyEvent e)
        {
            fLastKeyCode = e.getKeyCode();
        }

        // click the button on ENTER only once the menu has been created
        public void keyTyped(KeyEvent e)
        {
            // Enter toggles the button only after a popup exists, so before the first press finds
            // products Enter does nothing.
            if ((fMenu != null) && (fLastKeyCode == KeyEvent.VK_ENTER)) {
                doClick();
            }
        }
   }

    /**
     * Tracks whether a mouse button is held on the start button, for MyPopupListener.
     */
    private class MyMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            fPressed = true;
        }

        public void mouseReleased(MouseEvent e)
        {
            fPressed = false;
        }
    }

    /**
     * Menu used for every submenu; it reports pointer entry and exit, fills product and shortcut
     * menus lazily, and wraps overflowing items into a More submenu.
     */
    private class MyWrappingMenu extends MJMenu implements MouseListener
    {
        /**
         * Screen height is read once when the menu is created; a later change of screen size is
         * not seen.
         */
        private final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

        public MyWrappingMenu()
        {
            this("");
        }

        public MyWrappingMenu(String name)
        {
            // The two leading spaces match the padding on item labels; unwrapMenu trims labels
            // when comparing with the More text because of this padding.
            super("  " + name);

            MyWrappingMenu.this.addMouseListener(this);

            // Uses the native Windows menu look under the Vista appearance and the panel menu look
            // otherwise.
            if (PlatformInfo.isWindowsVistaAppearance()) {
                setUI(new WindowsMenuUI());
            }
            else {
                setUI(new PanelMenuUI());
            }

            this.setMargin(new Insets(2, 2, 2, 6));
        }

        public void mouseEntered(MouseEvent e)
        {
            MatlabStartButton.this.notifyMouseEntered(true);
        }

        public void mouseExited(MouseEvent e)
        {
            MatlabStartButton.this.notifyMouseEntered(false);
        }

        public void mousePressed(MouseEvent e)
        {
            //do nothing
        }

        public void mouseClicked(MouseEvent e)
        {
            //do nothing
        }

        public void mouseReleased(MouseEvent e)
        {
            //do nothing
        }

        /**
         * Bottom edge of the desktop window at the previous open; -1 means the menu has not been
         * opened yet.
         */
        private int fLastDesktopY = -1;

        public void setPopupMenuVisible(boolean vis)
        {

            //If the shortcuts menu will be made visible, and all of its children have not been created,
            //postpone menu creation until now
            if(this.getName() != null && this.getName().equals("start_ShortcutsMenu"))
            {
                // The shortcut items are built only when this menu has no items, so after a
                // rebuild creates a fresh Shortcuts menu the first open refills it.
                if(getItemCount() == 0)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    continueCreatingShortcutsMenu(this);
                    setCursor(Cursor.getDefaultCursor());
                }
            }
            else if(!sSubMenusInitialized)
            {
                // The first empty submenu opened after a rebuild fills every product submenu
                // through continueInitializingMenus; the static flag then prevents a second fill.
                if(getItemCount() == 0)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    sSubMenusInitialized = true;
                    continueInitializingMenus();
                    setCursor(Cursor.getDefaultCursor());
                }
            }

            //check for desktop resize, wrap menu if necessary
            final Rectangle mainBounds = SwingUtilities.windowForComponent(MatlabStartButton.this).getBounds();

            // The first open only records the window's bottom edge, so no unwrap happens on the
            // first show.
            if(fLastDesktopY == -1)
            {
                fLastDesktopY = mainBounds.y + mainBounds.height;
            }

            if(vis)
            {
                final JPopupMenu popupMenu = getPopupMenu();

                // Screen y of this menu's own row in its parent menu, used as the space available
                // above it.
                final int buttonY = (int)getPopupMenu().getInvoker().getLocationOnScreen().getY();

                // get properties of popup menu
                int desktopY = (int)mainBounds.getY() + (int)mainBounds.getHeight();
                // A moved bottom edge means the window was resized, so any earlier wrap is undone
                // and the layout measured again.
                if(desktopY != fLastDesktopY)
                {
                    //user resized desktop, we may be able to fit more items now
                    unwrapMenu(this);
                }

                // Measured after any unwrap, so the height counts every item again.
                int menuHeight = popupMenu.getPreferredSize().height;
                fLastDesktopY = desktopY;

                //check whether the menu also does not fit below the invoker
                boolean topWrap = (screenHeight - buttonY) <= menuHeight;

                // topWrap holds when the space from the row to the bottom of the screen is at most
                // the menu height; distance below zero means the menu is also taller than the
                // space above the row.
                int distance = buttonY - menuHeight;
                int numShownItems;

                if(getItemCount() != 0)
                {
                    // Average item height sets how many fit above the row: a 600 pixel menu of 30
                    // items gives 20 pixels each, and a row at y = 300 fits 300 / 20 = 15 items.
                    numShownItems = buttonY / (menuHeight / getItemCount());
                }
                else
                {
                    numShownItems = 0;
                }

                // wrap if the top is off the screen
                if(distance < 0 && (getItemCount() > numShownItems) && topWrap)
                {
                    // unparent subnodes
                    Component[] e = getMenuComponents();
                    // Wrapping happens only when all three tests hold; the More menu then takes
                    // the overflow.
                    MyWrappingMenu fTop = new MyWrappingMenu(sRes.getString("start.More"));

                    // Re-adding a component already in this popup moves it to the end, because
                    // Container.add removes it from its parent first; in the example, the first 14
                    // items are moved in order ahead of the More menu.
                    for(int i=0; i < numShownItems - 1; i++)
                    {
                        if(e[i] instanceof MyWrappingMenu)
                        {
                            popupMenu.add((MyWrappingMenu)e[i]);
                        }
                        else if(e[i] instanceof MyMenuItem)
                        {
                            popupMenu.add((MyMenuItem)e[i]);
                        }
                        else if(e[i] instanceof JPopupMenu.Separator)
                        {
                            popupMenu.addSeparator();
                        }
                    }

                    // add the "More Items" branch
                    popupMenu.add(fTop);
                    // From index 14 on in the example, the remaining 16 components move into More,
                    // so the visible list is 14 items plus More, one slot under the 15 that fit.
                    for(int i=numShownItems - 1; i < e.length; i++)
                    {
                        if(e[i] instanceof MyWrappingMenu)
                        {
                            fTop.add((MyWrappingMenu)e[i]);
                        }
                        else if(e[i] instanceof MJMenu)
                        {
                            fTop.add((MJMenu)e[i]);
                        }
                        else if(e[i] instanceof MyMenuItem)
                        {
                            fTop.add((MyMenuItem)e[i]);
                        }
                        else if(e[i] instanceof JPopupMenu.Separator)
                        {
                            fTop.addSeparator();
                        }
                    }
                }

                // set the size & location to 0 so it doesn't mess up the other coords
                popupMenu.setBounds(0, 0, 0, 0);
            }

            // Re-layout so the moved components and the zeroed bounds take effect before the popup
            // is shown or hidden.
            revalidate();
            getPopupMenu().invalidate();
            super.setPopupMenuVisible(vis);
        }

        /* unwrapMenu() method
           This method does the following:
           - unwraps all menus and submenus in the given item
           - only used for top menu
        */
        private void unwrapMenu(MyWrappingMenu item)
        {
            // unparent subnodes
            Component[] e = item.getMenuComponents();

            // Every child is removed first and then added back, so the final order follows the
            // saved array.
            item.removeAll();

            for(int i=0; i < e.length; i++)
            {
                if(e[i] instanceof MyWrappingMenu)
                {
                    unwrapMenu((MyWrappingMenu)e[i]);

                    // Compared with trimmed text because the constructor pads each label with two
                    // spaces; a More menu's children are spliced back in its place, and any other
                    // submenu is kept after being unwrapped itself.
                    if(!(((MyWrappingMenu)e[i]).getText().trim().equals(sRes.getString("start.More").trim())))
                    {
                        item.add(e[i]);
                    }
                    else
                    {
                        Component[] more = ((MyWrappingMenu)e[i]).getMenuComponents();
                        for(int j=0; j < more.length; j++)
                        {
                            item.add(more[j]);
                        }
                    }
                }
                else if(e[i] instanceof MyMenuItem)
                {
                    item.add((MyMenuItem)e[i]);
                }
                else if(e[i] instanceof JPopupMenu.Separator)
                {
                    // Separators are recreated rather than re-added, since only menus and
                    // MyMenuItem objects are moved.
                    item.addSeparator();
                }
            }
        }
    }

    /**
     * Command item that reports pointer entry and exit like MyWrappingMenu and uses the same
     * platform-based look and margin.
     */
    private class MyMenuItem extends MJMenuItem implements MouseListener
    {
        public MyMenuItem(Action action)
        {
            super(action);

            MyMenuItem.this.addMouseListener(this);

            if (PlatformInfo.isWindowsVistaAppearance()) {
                setUI(new WindowsMenuItemUI());
            }
            else {
                setUI(new PanelMenuItemUI());
            }

            this.setMargin(new Insets(2, 2, 2, 6));
        }

        public void mouseEntered(MouseEvent e)
        {
            MatlabStartButton.this.notifyMouseEntered(true);
        }

        public void mouseExited(MouseEvent e)
        {
            MatlabStartButton.this.notifyMouseEntered(false);
        }

        public void mousePressed(MouseEvent e)
        {
            //do nothing
        }

        public void mouseClicked(MouseEvent e)
        {
            //do nothing
        }

        public void mouseReleased(MouseEvent e)
        {
            //do nothing
        }
    }

    /* getMinimumSize() Method
       This method does the following:
       - Add 4 pixels of padding to the minimum width and fix the height
    */
    public Dimension getMinimumSize()
    {
        //base size
        Dimension dim = super.getMinimumSize();

        //add padding around
        dim.width += 4;
        //fix height to tack
        dim.height = 21;

        // A base minimum of 80 by 18 is returned as 84 by 21; the height is always 21 whatever the
        // font or icon.
        return dim;
    }

    /* getPreferredSize() Method
           This method does the following:
           - Return the minimum size
    */
    public Dimension getPreferredSize()
    {
        // Preferred size equals minimum size, so layouts that honour preferred size also get the
        // fixed height of 21.
        return getMinimumSize();
    }

    /**
     * Closes the popup when the desktop window loses activation.
     */
    private class DeactivateHandler extends WindowAdapter
    {
        public DeactivateHandler() { }

        public void windowDeactivated(WindowEvent e)
        {
            // The popup stays open while the pointer is over one of its entries, since
            // deactivation can then come from the popup window itself.
            if(!fMouseInBounds)
            {
                //dismiss menu
                if ((fMenu != null) && (fMenu.isVisible()))
                {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
        }
    }

    private class NewFavoriteAction extends AbstractAction
    {
        public NewFavoriteAction()
        {
            super("  " + sRes.getString("start.AddShortcut"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Toggles the button off first so the popup closes before the editor opens.
            sButton.doClick();
            ShortcutEditor.invoke();
        }

    }

    private class OrganizeFavsAction extends AbstractAction
    {
        public OrganizeFavsAction()
        {
            super("  " + sRes.getString("start.OrganizeShortcuts"));
        }

        public void actionPerformed(ActionEvent e)
        {
            sButton.doClick();
            // The cast requires the button's window to be a Frame; ClassCastException is thrown
            // otherwise.
            ShortcutsOrganizer.invoke((Frame)SwingUtilities.windowForComponent(sButton));
        }
    }
    // Class to handle Drag and drop of shortcuts. Implemented the java.awt.dnd.DropTargetListener interface
    class DragListener implements DropTargetListener
    {
        /**
         * Drags offering plain text in either flavor are accepted as a copy; anything else is
         * refused while over the button.
         */
        public void dragEnter(DropTargetDragEvent dtde)
        {
            if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                    dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor) )
            {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else
            {
                dtde.rejectDrag();
            }
        }

        public void dragExit(DropTargetEvent dte)
        {

        }

        public void dragOver(DropTargetDragEvent dtde)
        {
            if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                    dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor) )
            {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else
            {
                dtde.rejectDrag();
            }

        }

        public void dropActionChanged(DropTargetDragEvent dtde)
        {

        }

        public void drop(DropTargetDropEvent dtde)
        {
            // Only the string flavor is accepted on drop, even though drags offering only the
            // plain-text flavor were accepted while hovering.
            if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                dtde.getCurrentDataFlavors();

                Transferable transferable = dtde.getTransferable();
                String fullStr = null;

                try
                {
                    // A failed read leaves fullStr null and only prints the stack trace.
                    fullStr = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                }
                catch (UnsupportedFlavorException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Reports success only when the text was read.
                dtde.dropComplete(fullStr != null);
                // The shortcut editor opens with the dropped text as its command argument, or with
                // null when reading failed.
                ShortcutEditor.invoke("Add Shortcuts to Start Button", null, fullStr, null, null);
            }
            else
            {
                dtde.rejectDrop();
            }

        }
    }
}
