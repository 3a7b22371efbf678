/*
 * Provides a desktop toggle button that opens a popup start menu of product entries, shortcuts,
 * desktop tools, web links and fixed commands. The constructor leaves the button disabled and
 * evaluates an empty MATLAB command whose completion enables it. The first selection change loads
 * product info, registers for registry updates and, if any products exist, builds the menu with
 * createMenu then continueInitializingMenus and shows it; with none it waits for infoChanged. Each
 * menu item gets an integer command number that keys its callback in fMenuItems, and MyAction
 * evaluates that callback when the item is chosen. Submenus fill lazily when first opened empty
 * and move overflow entries into a More submenu when they do not fit above the button.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.shortcuts.Shortcut;
import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mde.shortcuts.ShortcutsOrganizer;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.PanelMenuItemUI;
import com.mathworks.widgets.PanelMenuUI;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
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
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Registered with the product registry as an InfoListener once first pressed, so registry changes
 * arrive through infoChanged and rebuild the menu.
 */
public class MatlabStartButton extends MJToggleButton implements InfoListener
{
    //===============================================================================
    private final static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    /**
     * Cache key under which the fallback icon is stored; loadIcon returns the entry under this key
     * when an image cannot be loaded.
     */
    private final static String UNKNOWN = "UNKNOWN";
    /**
     * Paths beginning with $toolbox are expanded by loadIcon into a path under the MATLAB root.
     */
    private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif";
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    private static final String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif";
    private static final String sGuiIconPath = "$toolbox/matlab/icons/figureicon.gif";
    private static final String sHelpImagePath = "$toolbox/matlab/icons/book_mat.gif";
    private static final String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif";
    private static final String sWebImagePath = "$toolbox/matlab/icons/webicon.gif";
    private static final String sProtoImagePath = "$toolbox/mwtools/prototype.gif";
    /**
     * Next free command number, shared by all instances; addMenuItem and addPopupMenuItem store
     * their entry under this number and advance it. Nothing here resets it, so each rebuild of the
     * menu keeps numbering upward.
     */
    private static int sHashCounter = 0;
    /**
     * Fallback icon, also used for the network and local nodes of the Shortcuts menu.
     */
    private static ImageIcon sUnknownIcon;
    /**
     * These four paths are classpath resources loaded with getResource, not file paths handled by
     * loadIcon.
     */
    private static final String sEditorImagePath = "/com/mathworks/mwswing/resources/editor16.gif";
    private static final String sPrefImagePath = "/com/mathworks/mde/desk/resources/preferences.gif";
    private static final String sToolsImagePath = "/com/mathworks/mde/desk/resources/tools.gif";
    private static final String sFindImagePath = "/com/mathworks/mwswing/resources/find_files.gif";

    /**
     * Most recently constructed button; the static refresh, the enable dispatch and several
     * listeners reach the button through this field.
     */
    static MatlabStartButton sButton;
    /**
     * False from createMenu until continueInitializingMenus runs; an empty wrapping menu that
     * opens while this is false triggers the product fill.
     */
    private static boolean sSubMenusInitialized = false;
    
    /**
     * Prefix for expanded $toolbox and $matlabroot paths and default root for relative icon paths.
     */
    private String fMatlabRoot = Matlab.matlabRoot ();
    private Matlab fMatlab = null;
    private MJPopupMenu fMenu;
    private Font theFont;
    /**
     * Maps a command number, as a decimal string, to the StartMenuItem whose callback MyAction
     * evaluates for that number.
     */
    private Hashtable fMenuItems;
    /**
     * Maps a lowercase category name to its top-level menu; continueInitializingMenus looks up
     * each product's lowercased category here.
     */
    private Hashtable fWrappingMenus;
    /**
     * True between a mouse press and release on the button, maintained by MyMouseListener; the
     * popup listener leaves the selection alone while it is set.
     */
    private boolean fPressed = false;
    private DeactivateHandler fDeactivateHandler;

    /**
     * True while the pointer is over a wrapping menu or item; DeactivateHandler keeps the menu
     * open while it is set.
     */
    private boolean fMouseInBounds;
    /**
     * Set while popupMenuWillBecomeInvisible is running, so a nested invisibility notification
     * skips the deselect step.
     */
    private boolean fInternalDismiss = false;

    // Menus for Matlab, Toolboxes, Simulink, Blocksets, and Prototypes
    private MyWrappingMenu fMatlabMenu = new MyWrappingMenu(this, sRes.getString("start.Matlab"));
    /**
     * The five fixed category menus are created once per button and reused by every createMenu
     * call; createMenu empties them through fWrappingMenus before they are filled again.
     */
    private MyWrappingMenu fToolboxMenu = new MyWrappingMenu(this, sRes.getString("start.Toolboxes"));
    private MyWrappingMenu fSimulinkMenu = new MyWrappingMenu(this, sRes.getString("start.Simulink"));
    private MyWrappingMenu fBlocksetMenu = new MyWrappingMenu(this, sRes.getString("start.Blocksets"));
    private MyWrappingMenu fProtoMenu = new MyWrappingMenu(this, sRes.getString("start.Prototypes"));


    /**
     * Latest product array, from getAllProductsInfo on first press or from infoChanged afterwards.
     */
    private Product[] fProds;
    /**
     * Set by the first selection change; until then infoChanged stores products but builds no
     * menu.
     */
    private boolean fInitiallyPressed = false;
    /**
     * createMenu runs on every rebuild, so this flag keeps the key and mouse listeners from being
     * attached more than once.
     */
    private boolean fListenersEnabled = false;
    /**
     * True when the first press found no products; infoChanged then opens the menu as soon as
     * products arrive.
     */
    private boolean fPressPending = false;

    /**
     * Icon cache keyed by resolved path, plus the UNKNOWN fallback entry.
     */
    private Hashtable fIconHashtable = new Hashtable(233);
    private DropTargetListener fDropTargetListener = null;

    //===============================================================================
    // Constructor
    public MatlabStartButton()
    {
        // The button caption comes from the desktop resource bundle.
        super(sRes.getString("start.ButtonTitle"));
        // Published before any listener or observer below can fire, since those reach the button
        // through sButton.
        sButton = this;

        // The field initializer leaves this null, so each button gets its own Matlab handle here.
        if (fMatlab == null)
        {
            fMatlab = new Matlab();
        }

        // Set up unknown icon and put into hashtable. Icon locations that cannot be
        // loaded fall back to this 'unknown' icon from the hashtable.
        sUnknownIcon = loadIcon(sUnknownImagePath);
        // Stored under UNKNOWN so later failed loads in loadIcon have an icon to return.
        fIconHashtable.put(UNKNOWN, sUnknownIcon);

        // Command map sized for several hundred entries; it is never cleared, so rebuilt menus add
        // new numbers beside the old ones.
        fMenuItems = new Hashtable(501);

        setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/matlab_small.gif")));
        // The button stays disabled until the engine answers the empty eval below.
        setStartButtonState(false);
        addItemListener(new MyItemListener());
        // The empty command completes only once the engine can evaluate, and
        // IsReadyCompletionObserver then enables the button.
        fMatlab.eval("", new IsReadyCompletionObserver() );

        theFont = getFont();
        // The caption is made bold except under a Japanese default locale, which keeps the plain
        // font.
        if ( !Locale.getDefault().getLanguage().equals("ja") )
        {
            theFont = new Font(theFont.getName(), Font.BOLD, theFont.getSize());
        }
        setFont(theFont);

        setHorizontalTextPosition(SwingConstants.RIGHT);
        // Zero margin keeps the icon and caption tight within the fixed 21-pixel height set in
        // getMinimumSize.
        setMargin(new Insets(0, 0, 0, 0));
        setName("Matlab Start Button");
        getAccessibleContext().setAccessibleName("Matlab Start Button");

        fDropTargetListener = new DragListener();
        // Constructing the DropTarget attaches it to this component, so the object need not be
        // kept.
        new DropTarget(this, fDropTargetListener);
    }

    //===============================================================================
    /**
     * This method gets called upon recieving notification from the register
     * via the InfoListener class. This method then updates the information in
     * the start menu with previously un-displayed information or information
     * yet-to-be existent.
     *
     * @param pProds An array of Product objects; one per product.
     */
    public void infoChanged(Product[] pProds)
    {
        // The open menu is about to be replaced, so its selection path is cleared, which closes
        // it.
        if ( fMenu != null && fMenu.isVisible() )
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        fProds = pProds;

        // A rebuild happens only after the first press and only for a non-empty array; an empty
        // update keeps the current menu and leaves any pending press waiting.
        if ( fInitiallyPressed && (fProds.length > 0) )
        {
            createMenu();
            continueInitializingMenus();
            setStartButtonState(true);
            // Restores the default cursor that MyItemListener replaced with a wait cursor while
            // products were missing.
            sButton.setCursor(Cursor.getDefaultCursor());
            // Opens the menu for a press that arrived before any products did.
            if (fPressPending)
                showMenu();
        }
    }

    //===============================================================================
    /**
     * Create the start menu with all the information it can (does not mean all items;
     * just the items the menu items that don't depend on the register).
     */
    private void createMenu()
    {
        // Closes the current popup before fMenu is replaced by a new one.
        if ( (fMenu != null) && (fMenu.isShowing()) )
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        // Product submenus of the new menu are empty, so the next empty wrapping menu to open will
        // fill them unless continueInitializingMenus runs first.
        sSubMenusInitialized = false;
        fMenu = new MJPopupMenu();

        // Empties the category menus of the previous build; the five fixed menus are reused, so
        // without this their product entries would appear twice after the refill.
        if (fWrappingMenus != null)
        {
            Enumeration e = fWrappingMenus.keys();
            while (e.hasMoreElements())
            {
                MyWrappingMenu m = (MyWrappingMenu)fWrappingMenus.get(e.nextElement());
                m.removeAll();
            }
            fWrappingMenus.clear();
        }

        if (fListenersEnabled == false)
        {
            addKeyListener(new MyKeyListener(this));
            addMouseListener(new MyMouseListener(this));
            fListenersEnabled = true;
        }

        fMenu.setName("StartMainMenu");
        // Forces the popup into its own heavyweight window instead of drawing it in the layered
        // pane.
        fMenu.setLightWeightPopupEnabled(false);
        // MyPopupListener keeps the button's selected state in step with the popup's visibility.
        fMenu.addPopupMenuListener (new MyPopupListener());

        // Define our top level menus
        MyWrappingMenu desktopMenu = new MyWrappingMenu(this, sRes.getString("start.DesktopTools"));
        desktopMenu.setName("start_DesktopMenu");
        desktopMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.DesktopTools"));

        fMatlabMenu.setName("start_MatlabMenu");
        fMatlabMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Matlab"));
        fMatlabMenu.setIcon(loadIcon(sMLImagePath));

        fToolboxMenu.setName("start_toolboxMenu");
        fToolboxMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Toolboxes"));
        fToolboxMenu.setIcon(loadIcon(sMLImagePath));

        fSimulinkMenu.setName("start_simulinkMenu");
        fSimulinkMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Simulink"));
        fSimulinkMenu.setIcon(loadIcon(sSLImagePath));

        fBlocksetMenu.setName("start_blocksetMenu");
        fBlocksetMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Blocksets"));
        fBlocksetMenu.setIcon(loadIcon(sSLImagePath));

        fProtoMenu.setName("start_protoMenu");
        fProtoMenu.setIcon(loadIcon(sProtoImagePath));


        // The five fixed categories are removed from this list as they are placed, so the generic
        // loop below does not add them again.
        Vector displayCategories = ProductInfoUtils.getCategoriesWithDisplayItems();

        fWrappingMenus = new Hashtable(13);

        // Matlab, Toolboxes, Simulink, Blocksets, and Prototypes are a special case;
        // they will always come first and will contain ALL of the products in each.
        if ((displayCategories.contains("matlab")) && (ProductInfoUtils.areaContainsProducts("matlab")))
        {
            fMenu.add(fMatlabMenu);
            fWrappingMenus.put("matlab", fMatlabMenu);
            displayCategories.removeElement("matlab");
        }
        if ((displayCategories.contains("toolbox")) && (ProductInfoUtils.areaContainsProducts("toolbox")))
        {
            fMenu.add(fToolboxMenu);
            fWrappingMenus.put("toolbox", fToolboxMenu);
            displayCategories.removeElement("toolbox");
        }
        if ((displayCategories.contains("simulink")) && (ProductInfoUtils.areaContainsProducts("simulink")))
        {
            fMenu.add(fSimulinkMenu);
            fWrappingMenus.put("simulink", fSimulinkMenu);
            displayCategories.removeElement("simulink");
        }
        if ((displayCategories.contains("blockset")) && (ProductInfoUtils.areaContainsProducts("blockset")))
        {
            fMenu.add(fBlocksetMenu);
            fWrappingMenus.put("blockset", fBlocksetMenu);
            displayCategories.removeElement("blockset");
        }
        if ((displayCategories.contains("prototype")) && (ProductInfoUtils.areaContainsProducts("prototype")))
        {
            fMenu.add(fProtoMenu);
            fWrappingMenus.put("prototype", fProtoMenu);
            displayCategories.removeElement("prototype");
        }
        
        String areaName;
        // Remaining categories each get a new menu; the key is lowercased to match the lowercased
        // product category used in continueInitializingMenus.
        for (Enumeration e = displayCategories.elements(); e.hasMoreElements();)
        {
            areaName = (String)e.nextElement();
            if (ProductInfoUtils.areaContainsProducts(areaName))
            {
                MyWrappingMenu aCategoryMenu = new MyWrappingMenu(this, areaName);
                aCategoryMenu.setIcon(loadIcon(ProductInfoUtils.getIconLocationForCategory(areaName)));
                   
                fMenu.add(aCategoryMenu);
                fWrappingMenus.put(areaName.toLowerCase(), aCategoryMenu);
            }
        }

    	// Separates the category menus from the Shortcuts menu below.
    	fMenu.addSeparator();


        ImageIcon fToolsImage = new ImageIcon(getClass().getResource(sToolsImagePath));

        ImageIcon iconFigure = loadIcon(sGuiIconPath);
        // Reloaded for the shortcut nodes; a path loaded earlier comes straight from the icon
        // cache.
        sUnknownIcon = loadIcon(sUnknownImagePath);

        // Shortcuts menu (placed on the pop-menu between the category menus and the Desktop Tools menu):
        MyWrappingMenu fShortcuts = new MyWrappingMenu(this, sRes.getString("start.Shortcuts"));
        // The menu is added empty; MyWrappingMenu.setPopupMenuVisible recognises it by this exact
        // name and builds its contents on first opening, so the name must not change.
        fShortcuts.setName("start_ShortcutsMenu");
        fShortcuts.getAccessibleContext().setAccessibleName(sRes.getString("start.Shortcuts"));
        fShortcuts.setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/shortcuts.gif")));

        fMenu.add(fShortcuts);
        fMenu.addSeparator();


        // Desktop Tools menu
        desktopMenu.setIcon(fToolsImage);

        // Each call passes sHashCounter as the command number and advances it; the callback string
        // is a MATLAB expression evaluated by MyAction.
        addMenuItem(desktopMenu, "Command History", "com.mathworks.mde.desk.MLDesktop.getInstance.showCommandHistory", sHashCounter, iconFigure);
		addMenuItem(desktopMenu, "Current Directory", "filebrowser", sHashCounter, iconFigure);

        // Icon for the XML source viewer entry, loaded from the classpath rather than the MATLAB
        // root.
        ImageIcon sourceIcon= new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/viewxmlsrc.gif"));
        addMenuItem(desktopMenu, sRes.getString("start.srcViewer"), "com.mathworks.mde.desk.InfoXmlSourceViewer.invoke", sHashCounter, sourceIcon);

        ImageIcon fEditorIcon = new ImageIcon(getClass().getResource(sEditorImagePath));
        addMenuItem(desktopMenu, sRes.getString("start.Editor"), "edit", sHashCounter, fEditorIcon);

        addMenuItem(desktopMenu, sRes.getString("start.Path"), "pathtool", sHashCounter, iconFigure);
        addMenuItem(desktopMenu, "Workspace", "workspace", sHashCounter, iconFigure);

        fMenu.add(desktopMenu);


        // Web menu
        boolean isStudentVersion = Matlab.isStudentVersion();

        ImageIcon webIcon = loadIcon(sWebImagePath);
        MyWrappingMenu webMenu = new MyWrappingMenu(this, sRes.getString("start.Web"));
        webMenu.setName("start_webMenu");
        webMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Web"));
        webMenu.setIcon(webIcon);

        // Web entries run MATLAB web commands with the -browser option and all share webIcon.
        addMenuItem(webMenu, sRes.getString("start.Mathworks"), "web http://www.vendor.example -browser;", sHashCounter, webIcon);
        addMenuItem(webMenu, sRes.getString("menuitem.Products"), "web http://www.vendor.example/products -browser;", sHashCounter, webIcon);

        // Student versions get registration and store entries; other versions get a membership
        // entry instead.
        if (isStudentVersion)
        {
            addMenuItem(webMenu, sRes.getString("menuitem.StudentVersionRegistration"), "web http://www.vendor.example/products/studentversion/register.shtml -browser;", sHashCounter, webIcon);
            addMenuItem(webMenu, MLDesktop.sMLRes.getString("menuitem.WebStore"), "web http://www.vendor.example/svstore -browser;", sHashCounter, webIcon);
        }
        else
            addMenuItem(webMenu, sRes.getString("menuitem.Membership"), "web http://www.vendor.example/membership -browser;", sHashCounter, webIcon);

        addMenuItem(webMenu, sRes.getString("start.HelpMe"), "web http://www.vendor.example/support -browser;", sHashCounter, webIcon);

        // The update check is offered only outside the student version and is given the desktop
        // main frame.
        if (!isStudentVersion)
            addMenuItem(webMenu, sRes.getString("menuitem.CheckForUpdates"), "com.mathworks.mde.updates.UpdateCheck.invoke(com.mathworks.mde.desk.MLDesktop.getInstance.getMainFrame);", sHashCounter, webIcon);

        webMenu.addSeparator();
        addMenuItem(webMenu, sRes.getString("start.MatlabCentral"), "web http://www.vendor.example/matlabcentral_redirect -browser;", sHashCounter, webIcon);
        addMenuItem(webMenu, sRes.getString("start.FileExchange"), "web http://www.vendor.example/fileexchange_redirect -browser;", sHashCounter, webIcon);
        addMenuItem(webMenu, sRes.getString("start.Newsgroup"), "web http://www.vendor.example/newsreader_redirect -browser;", sHashCounter, webIcon);
        addMenuItem(webMenu, MLDesktop.sMLRes.getString("menuitem.Newsletters"), "web http://www.vendor.example/company/newsletters -browser;", sHashCounter, webIcon);
        fMenu.add(webMenu);

        // Preferences item:
        ImageIcon fPrefImageIcon = new ImageIcon(getClass().getResource(sPrefImagePath));
        // Top-level items go through addPopupMenuItem because fMenu is a popup, not an MJMenu;
        // their names start with StartMainMenu.
        addPopupMenuItem(fMenu, sRes.getString("start.Prefs"), "preferences", sHashCounter, fPrefImageIcon);

        // Find Files
        ImageIcon fFileSearchIcon = new ImageIcon(getClass().getResource(sFindImagePath));
        addPopupMenuItem( fMenu, sRes.getString("menuitem.FindFiles"), "com.mathworks.mde.find.FindFiles.invoke", sHashCounter, fFileSearchIcon );

        // Help item:
        addPopupMenuItem(fMenu, sRes.getString("start.Help"), "helpbrowser", sHashCounter, loadIcon(sHelpImagePath));

        // Demo item:
        addPopupMenuItem(fMenu, sRes.getString("start.Demos"), "demo", sHashCounter, loadIcon(sDemoImagePath));
    }

    //===============================================================================
    /**
     * Finishes the intitalization of the remaining submenus (It is permissable to do
     * it outside of the creation of the main menu).
     */
    private void continueInitializingMenus()
    {
        // Holds the category menu found for the current product; reset to null for each product
        // that has items.
        MyWrappingMenu aCategoryMenu = null;

        int i;
        // Becomes false when an item fails a dependency or platform check, and is reset to true
        // after each item.
        boolean def = true;

        // Set before filling, so opening an empty menu during the fill does not start a second
        // fill.
        sSubMenusInitialized = true;
        int fIProds = fProds.length;

        // For each product, add the submenu and its contents.
        for (i = 0; i < fIProds; i++)
        {
            // Products missing a name or filename are skipped; the category is assumed non-null,
            // since it is lowercased without a check.
            if ( (fProds[i] != null) && (fProds[i].getName() != null) &&
                    (fProds[i].getFilename() != null) )
            {
                String catName = fProds[i].getCategory().toLowerCase();
                String prodName = fProds[i].getName();
                // If there are any menu items in this category, create the category menu,
                // add as child to the appropriate level1 category menu, create each item,
                // add each item to appropriate level2 category menu.
                ProductItem[] items = fProds[i].getItems();
                // A product without items gets no submenu at all.
                if (items != null)
                {
                    aCategoryMenu = null;
                    // A product whose category has no top-level menu still gets a product menu,
                    // but it is attached nowhere.
                    if (fWrappingMenus.containsKey(catName))
                    {
                        aCategoryMenu = (MyWrappingMenu)fWrappingMenus.get(catName);
                    }
                    MyWrappingMenu prodMenu = new MyWrappingMenu(this, prodName);
                    prodMenu.setName("start_" + prodName);

                    // Add the product sub-menu to the corresponding category menus, but only if it's not
                    // MATLAB, Simulink or Prototype
                    if ( !(prodName.toLowerCase().equals("matlab")) &&
                        !(prodName.toLowerCase().equals("simulink")) &&
                        !(prodName.toLowerCase().equals("prototype")) &&
                                (aCategoryMenu != null) )
                    {
                        aCategoryMenu.add(prodMenu);
                    }

                    // The product file's parent directory is the root for its relative icon paths;
                    // for example /opt/ml/toolbox/abc/info.xml gives /opt/ml/toolbox/abc.
                    File filename = new File(fProds[i].getFilename());

                    ImageIcon ic = loadIcon(fProds[i].getIconLoc(), filename.getParent());
                    prodMenu.setIcon(ic);

                    for (ProductItem item : items)
                    {
                        // Any dependency, trimmed and lowercased, that is not installed hides the
                        // item.
                        if (item.getDependencies() != null)
                        {
                            String[] dep = item.getDependencies();
                            for (int k = 0; k < dep.length; k++)
                            {
                                if (!ProductInfoUtils.isProductInstalled(dep[k].trim().toLowerCase()))
                                {
                                    def = false;
                                }
                            }
                        }

                        // "pc" matches Windows and "unix" matches Unix; any other entry matches
                        // nothing. For example ["unix"] on Windows keeps the item, while ["pc",
                        // "unix"] hides it on both.
                        if (item.getUnsupportedPlatforms() != null)
                        {
                            boolean unsupportedPlatformMatch = false;
                            String[] unsupportedPlatforms = item.getUnsupportedPlatforms();
                            for (int k = 0; k < unsupportedPlatforms.length; k++)
                            {
                                String platformToMatch = unsupportedPlatforms[k].trim();
                                boolean currentPlatformMatch = false;
                                // See if the item is supported on the target platform.
                                if (platformToMatch.equals("pc"))
                                {
                                    currentPlatformMatch = PlatformInfo.isWindows();
                                }
                                else if (platformToMatch.equals("unix"))
                                {
                                    currentPlatformMatch = PlatformInfo.isUnix();
                                }
                                // NEVER assume that if it is NOT unix, then it MUST be windows.
                                // Only add items that ARE supported.
                                if (currentPlatformMatch)
                                {
                                    unsupportedPlatformMatch = true;
                                }
                            }
                            if (unsupportedPlatformMatch)
                            {
                                def = false;
                            }
                        }

                        // Since all of the items for a product are initially under
                        // a wrapping menu, add the products items to the wrapping
                        // menus only if all of their dependencies are installed.
                        if (def)
                        {
                            // Add the item to the correct menu
                            if (prodName.toLowerCase().equals("matlab"))
                            {
                                ic = loadIcon(item.getIconLocation(), filename.getParent());
                                addMenuItem(fMatlabMenu, item.getLabel(), item.getCallback(), sHashCounter, ic);
                            }
                            else if (prodName.toLowerCase().equals("simulink"))
                            {
                                ic = loadIcon(item.getIconLocation(), filename.getParent());
                                addMenuItem(fSimulinkMenu, item.getLabel(), item.getCallback(), sHashCounter, ic);
                            }
                            else if (prodName.toLowerCase().equals("prototype"))
                            {
                                ic = loadIcon(item.getIconLocation(), filename.getParent());
                                addMenuItem(fProtoMenu, item.getLabel(), item.getCallback(), sHashCounter, ic);
                            }
                            else
                            {
								ic = loadIcon(item.getIconLocation(), filename.getParent());
								addMenuItem(prodMenu, item.getLabel(), item.getCallback(), sHashCounter, ic);
                            }
                        }
                        // Resets the flag so the next item is judged on its own.
                        def = true;
                    }
				}
            }
        }
    }

    //===============================================================================
    private void addMenuItem(MJMenu menu, String label, String callback, int fNumCommands, ImageIcon icon)
    {
        // The command number is stored as a decimal string, the same form MyAction uses to look it
        // up.
        String fCommandNumberString = Integer.toString(fNumCommands);

        // A repeated number would overwrite the earlier entry; numbers stay distinct as long as
        // callers pass sHashCounter.
        fMenuItems.put(fCommandNumberString, new StartMenuItem(label, callback, null, null));

        // Two leading spaces pad the label, as MyWrappingMenu does for menu captions.
        MyMenuItem mi = new MyMenuItem(this, new MyAction(this, "  " + label, fNumCommands));

        // The component name is parent name, underscore, label; a parent with no name yields the
        // text null as the prefix.
        mi.setName(menu.getName() + "_" + label);
        mi.setIcon(icon);
        menu.add(mi);
        // Only the local copy is incremented, then published; with sHashCounter at 5 this item is
        // keyed "5" and the counter becomes 6.
        fNumCommands++;
        sHashCounter = fNumCommands;
    }

    //===============================================================================
    private void addPopupMenuItem(MJPopupMenu menu, String label, String callback, int fNumCommands, ImageIcon icon)
    {
        // Same numbering as addMenuItem, but for items placed directly on the popup.
        String fCommandNumberString = Integer.toString(fNumCommands);

        fMenuItems.put(fCommandNumberString, new StartMenuItem(label, callback, null, null));

        MyMenuItem mi = new MyMenuItem(this, new MyAction(this, "  " + label, fNumCommands));

        mi.setName(menu.getName() + "_" + label);
        mi.setIcon(icon);
        menu.add(mi);
        fNumCommands++;
        sHashCounter = fNumCommands;
    }

    //===============================================================================
    private void setStartButtonState(boolean fEnabledState)
    {
        // Swing state may only change on the event dispatch thread; calls from other threads, such
        // as engine completion callbacks, are deferred with invokeLater.
        if (SwingUtilities.isEventDispatchThread())
        {
            sButton.setEnabled(fEnabledState);
        }
        else
        {
            SwingUtilities.invokeLater(new SetButtonEnabledDispatch(fEnabledState));
        }
    }


    /**
     * Carries the requested enabled state to the event dispatch thread and applies it to sButton.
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
    //===============================================================================

    private void continueCreatingShortcutsMenu(MyWrappingMenu shortcutsMenu)
    {
        // Called the first time the empty Shortcuts menu opens; categories are read then, not when
        // the main menu is built.
        String[] shortcutCategories = ShortcutUtils.getShortcutCategories();
        String[] networkShortCutCategories = ShortcutUtils.getNetworkShortcutCategories();

        // A non-null network list splits the menu into network and local nodes; otherwise local
        // categories go straight into the Shortcuts menu.
        if (networkShortCutCategories != null)
        {
            //Create the local and network possibilities (if one isn't returned, the other one isn't)
            String networked = ShortcutUtils.getNetworkTitle();
            String local = ShortcutUtils.getTitle();
            MyWrappingMenu networkNode = new MyWrappingMenu(this, networked);
            networkNode.setIcon(sUnknownIcon);
            MyWrappingMenu localNode = new MyWrappingMenu(this, local);
            localNode.setIcon(sUnknownIcon);

            //Add the network and local nodes to the menu
            shortcutsMenu.add(networkNode);
            shortcutsMenu.add(localNode);

            // The false flag makes addCategoriesToNode read network shortcuts instead of local
            // ones.
            addCategoriesToNode(networkShortCutCategories, networkNode, false);
            addCategoriesToNode(shortcutCategories, localNode, true);
        }
        else
        {
            addCategoriesToNode(shortcutCategories, shortcutsMenu, true);
        }

        // The add and organize entries make the menu non-empty, so the lazy build runs once for
        // each Shortcuts menu that createMenu makes.
        shortcutsMenu.addSeparator();
        MyMenuItem addShortcuts = new MyMenuItem(this, new NewFavoriteAction (this));
        addShortcuts.setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/new_shortcut.gif")));
        shortcutsMenu.add(addShortcuts);

        MyMenuItem organizeShortcuts = new MyMenuItem(this, new OrganizeFavsAction (this));
        organizeShortcuts.setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/shortcut_organizer.gif")));
        shortcutsMenu.add(organizeShortcuts);
    }

    /**
     * Each category becomes a submenu, except the top-level category, whose shortcuts go straight
     * into parentMenu.
     */
    private void addCategoriesToNode(String[] categoryNames, MyWrappingMenu parentMenu, boolean local)
    {
        for (int i = 0; i < categoryNames.length; i++)
        {
            //Add submenus (not top-level)
            MyWrappingMenu menu = new MyWrappingMenu(this, categoryNames[i]);
            // The category icon path is resolved as a classpath resource.
            menu.setIcon(new ImageIcon(getClass().getResource(ShortcutUtils.getIconPathForCategory(categoryNames[i]))));
			// The top-level category's submenu is built but not attached.
			if (!categoryNames[i].equals(ShortcutUtils.getTopLevelNodeName()))
				parentMenu.add(menu);

            //Add shortcuts to submenus
            Vector shortcuts = null;

            if(local)
               shortcuts = ShortcutUtils.getShortcutsByCategory(categoryNames[i]);
            else
               shortcuts = ShortcutUtils.getNetworkShortcutsByCategory(categoryNames[i]);

            // Each shortcut becomes a numbered menu item; its icon is wrapped in a new ImageIcon
            // built from the shortcut's image.
            for (int j = 0; j < shortcuts.size(); j++)
            {
                Shortcut sc = (Shortcut)shortcuts.elementAt(j);
                String label = sc.getLabel();
                ImageIcon icon = sc.getIcon();
                String callback = sc.getCallback();

                if (categoryNames[i].equals(ShortcutUtils.getTopLevelNodeName()))
                {
                    addMenuItem(parentMenu, label, callback, sHashCounter, new ImageIcon(icon.getImage()));
                }
                else
                    addMenuItem(menu, label, callback, sHashCounter, new ImageIcon(icon.getImage()));
            }
        }
    }

    //===============================================================================
    public static void refresh()
    {
        // Reparses product info only; the menu is not rebuilt by this call.
        refresh( true );
    }

    /**
     * Returns the current popup, which is null until the menu is first built.
     */
    final public Object getPopupForQE()
    {
        return fMenu;
    }
    //===============================================================================
    public void addNotify()
    {
        // A new handler is registered on the enclosing window each time the button is added to a
        // displayable hierarchy.
        fDeactivateHandler = new DeactivateHandler(this);

        // windowForComponent is called before super.addNotify, so the button must already be
        // inside a window.
        Window w = SwingUtilities.windowForComponent(this);
        w.addWindowListener(fDeactivateHandler);

        super.addNotify();
    }

    //===============================================================================
    public void removeNotify()
    {
        // Removes the same handler that addNotify registered, before the peer is released.
        Window w = SwingUtilities.windowForComponent(this);
        w.removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;

        super.removeNotify();
    }

    //===============================================================================
    private static class MyAction extends AbstractAction
    {
        /**
         * Key into the button's fMenuItems map, set from the counter when the item was added.
         */
        int theCommandNumber;
        private final MatlabStartButton startButton;

        // Class constructor
        public MyAction (MatlabStartButton startButton, String inLabel, int theIndex)
        {
            super (inLabel);
            this.startButton = startButton;
            theCommandNumber = theIndex;
        }

        public void actionPerformed (java.awt.event.ActionEvent e)
        {
            // In order for the cursor change to take affect the start button state
            // (selected) must be set to false before the cursor is changed. The
            // cursor is restored when the callback completes.
            startButton.setSelected(false);
            
            // The wait cursor is set on the button and on its grandparent container.
            startButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            startButton.getParent().getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Looks up the callback by command number and evaluates it with console output;
            // CallbackCompletionObserver restores both cursors afterwards.
            startButton.fMatlab.evalConsoleOutput( ((StartMenuItem)(startButton.fMenuItems.get(Integer.toString(theCommandNumber)))).getCallback(), startButton.new CallbackCompletionObserver() );
        }
    }

    //===============================================================================
    private class StartMenuItem
    {
        /**
         * Only label and callback are set by this file's callers; the icon and dependency fields
         * are always null here.
         */
        private String fLabel, fCallback, fIcon, fDepen;

        // Class Constructor
        public StartMenuItem(String label, String callback, String image, String depen)
        {
            fLabel = label;
            fCallback = callback;
            fIcon = image;
            fDepen = depen;
        }

        public String getLabel ()
        {
            return fLabel;
        }

        public String getCallback ()
        {
            return fCallback;
        }

        public String getIcon ()
        {
            return fIcon;
        }

        public String getDependency ()
        {
            return fDepen;
        }
    }

    //===============================================================================
    private class CallbackCompletionObserver implements CompletionObserver
    {
        public CallbackCompletionObserver()
        {
        }

        /**
         * Restores the cursors set by MyAction whatever the completion reason.
         */
        public void completed(int reason, Object observer)
        {
            setCursor(Cursor.getDefaultCursor());
            getParent().getParent().setCursor(Cursor.getDefaultCursor());
        }
    }

    // Listens for the eval("") command to return. When it is finished,
    // enables the start button because MATLAB is fully loaded.
    private class IsReadyCompletionObserver implements CompletionObserver
    {
        public IsReadyCompletionObserver()
        {
        }

        /**
         * Enables the button whatever the completion reason.
         */
        public void completed(int reason, Object observer)
        {
            setStartButtonState(true);
        }
    }

    //===============================================================================
    private class MyPopupListener implements PopupMenuListener
    {
        /**
         * Method handles popup menu becoming invisible for internal and external
         * reasons.
         * This is what keeps the state of the button from being out of synch with the state
         * of the menu - say, if the user remains hovering over the button while the
         * menu disappears due to deactivation of the main window, they'll notice
         * that the pressed-button state is gone. Alternatively, we must deselect
         * the button if the user clicks on it eliminating (toggling) the popup window.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // To solve the problem in which deactivating the main window
            // while the pop-up menu is displayed by not setting the button
            // state, we must instead deselect the button in that case.
            if ( !fInternalDismiss ) {
                // Marks handling as in progress before deselecting, since setSelected can trigger
                // further notifications.
                fInternalDismiss = true;

                // Provided the user is not in the process of pressing the button., they've
                // not dismissed the menu externally.
                if ( !fPressed ) {
                    // Ensure that the button is still selected.
                    if ( isSelected() ) {
                        setSelected ( false );
                    }
                }
            }
            // The menu is gone, so the pointer can no longer be over it.
            fMouseInBounds = false;

            // Cleared on every exit so the next dismissal is handled again.
            fInternalDismiss = false;
        }

        // Empty implementations
        public void popupMenuCanceled(PopupMenuEvent e) {}
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
    }
    //===============================================================================

    private class MyItemListener implements ItemListener
    {
        /**
         * Called for both selection and deselection of the toggle button.
         */
        public void itemStateChanged(ItemEvent e)
        {
            // The first-time branch runs once, and only if no products were stored earlier.
            if ( (!fInitiallyPressed) && (fProds == null) )
            {
                fInitiallyPressed = true;

                // set up the register
                fProds = ProductInfoUtils.getAllProductsInfo();
                // With no products yet, the press is remembered so infoChanged can open the menu
                // later.
                fPressPending = (fProds.length == 0);
                ProductInfoUtils.registerInfoListener(sButton);
                // Shortcut changes rebuild the menu without reparsing products.
                ShortcutUtils.addFavoritesListener(new FavoritesChangedListener());

                // This is where we wait for the register to give us info; start
                // generation of the incomplete menu
                // At this point, the start button/menu has been pressed and the
                // register has not given it any product information. It probably is
                // not available, so we adjust our expectations.
                sButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // With products available the menu is built and shown at once; otherwise the wait
                // cursor stays until infoChanged.
                if (fProds.length > 0)
                {
                    createMenu();
                    continueInitializingMenus();
                    setStartButtonState(true);
                    sButton.setCursor(Cursor.getDefaultCursor());
                    showMenu();
                }
            }

            // Later selections open the menu if it is built and hidden; deselection does nothing
            // here.
            if ( (fInitiallyPressed) && (fMenu != null) && !fMenu.isVisible () &&
                    isSelected () )
            {
                showMenu();
            }
        }

    }

    /**
     * Clears the pending flag so infoChanged does not reopen a menu that is already shown.
     */
    private void showMenu()
    {
        fPressPending = false;
        // The popup is placed, in the button's own coordinates, so that its bottom edge sits at the
        // button's top. For example, a menu 300 pixels tall gives -300, so the popup appears
        // entirely above the button.
        int ht = -fMenu.getPreferredSize().height;
        fMenu.show(this, 0, ht);
    }

    //===============================================================================
    private class FavoritesChangedListener implements ActionListener
    {
        /**
         * refresh(false) rebuilds the whole menu, which creates a new, empty Shortcuts menu that
         * is filled again on opening.
         */
        public void actionPerformed (java.awt.event.ActionEvent e)
        {
            refresh( false );
        }
    }

    //===============================================================================
    private static void refresh( boolean reparse )
    {
        // Reparsing happens only when requested; the rebuild below happens only when not reparsing
        // and a button exists.
        if(reparse)
            ProductInfoUtils.clearAndReparseProducts();

        if ((sButton != null) && (!reparse))
            sButton.createMenu();
    }
    //===============================================================================

    private ImageIcon loadIcon(String path)
    {
        // Relative paths fall back to the MATLAB root.
        return loadIcon( path, fMatlabRoot );
    }

    //===============================================================================
    /***
     * This function creates ImageIcons from path names, and caches them in a hashtable
     * so they only have to be loaded once.
     *
     * @param path is the file path to the image. It can be absolute, start with
     * $toolbox or $matlabroot, or be relative to root.
     * @param root is a root path string to try prepending to the given path in the
     * case that the path can't be resolved.
     * @return an ImageIcon that can be used for a menu icon or image cache entry, or
     * the 'unknown' icon if the image could not be loaded.
     */
    private ImageIcon loadIcon(String path, String root)
    {

        // Every '$' becomes the separator character and the root is prepended; on Unix with root
        // /opt/ml, "$toolbox/matlab/icons/x.gif" becomes "/opt/ml/toolbox/matlab/icons/x.gif".
        if (path.startsWith("$toolbox"))
        {
            String res = File.separator;
            char ch = (res.toCharArray())[0];
            path = path.replace('$', ch);
            path = fMatlabRoot + path;
        }
        // The $matlabroot token is replaced with the separator and the root is prepended.
        if (path.startsWith("$matlabroot"))
        {
            String replacechar = File.separator;
            path = fMatlabRoot + StringUtils.replaceAllStrings(path, "$matlabroot", replacechar);
        }

        // If the image name is found in the hashtable, get it from there
        if (fIconHashtable.containsKey(path))
        {
            return (ImageIcon) fIconHashtable.get(path);
        }
        else
        {
            // Assumes that the image is full qualified path, if not, this
            // step will fail.
            ImageIcon thisIcon = new ImageIcon(path);
            if (thisIcon.getImageLoadStatus() == MediaTracker.COMPLETE)
            {
                fIconHashtable.put(path, thisIcon);
            }
            else
            {
                // If it fails, try again
                // Try to re-read icon path file, assuming that we have the root
                // and the icon path is relative to that, not full-qualified
                String fullPath = root + "/" + path;
                thisIcon = new ImageIcon(fullPath);
                if (thisIcon.getImageLoadStatus() == MediaTracker.COMPLETE)
                {
                    fIconHashtable.put(fullPath, thisIcon);
                }
                else
                {
                // Couldn't read icon path (failed twice) - get the 'unknown'
                // icon from the hashtable
                    return (ImageIcon) fIconHashtable.get(UNKNOWN);
                }
            }
            return thisIcon;
        }
    }
    //===============================================================================

    /**
     * Gets the proper size for the component: slightly wider than the default
     * minimum size, with a fixed height of 21 pixels.
     */
    public Dimension getMinimumSize()
    {
        // For example, a default minimum of 60 by 18 becomes 64 by 21.
        Dimension d = super.getMinimumSize();
        d.width += 4;
        d.height = 21;
        return d;
    }

    /**
     * This overrides the preferred size so that it matches the minimum size.
     */
    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    //===============================================================================
    private static class MyMouseListener extends MouseAdapter
    {
        private final MatlabStartButton startButton;

        private MyMouseListener( MatlabStartButton startButton )
        {
            this.startButton = startButton;
        }

        public void mousePressed (MouseEvent e)
        {
            // Marks the button as pressed so a popup closing during the click keeps the button's
            // selection.
            startButton.fPressed = true;
        }

        public void mouseReleased (MouseEvent e)
        {
            startButton.fPressed = false;
        }
    }

    //===============================================================================

    private static class MyKeyListener extends KeyAdapter
    {
        private final MatlabStartButton startButton;
		private int fLastKeyCode;
        private MyKeyListener( MatlabStartButton startButton )
		{
            this.startButton = startButton;
        }

        public void keyPressed (KeyEvent e)
        {
            // keyTyped events carry no key code, so the code from the preceding keyPressed is
            // remembered.
            fLastKeyCode = e.getKeyCode();
        }

        public void keyTyped (KeyEvent e)
        {
            // A typed Enter opens the menu once it has been built.
            if (startButton.fMenu != null && fLastKeyCode == KeyEvent.VK_ENTER)
                startButton.showMenu();
        }

    }

    //===============================================================================
    // MyWrappingMenu deals with menus that are too tall to fit above their invoker
    // on screen. It moves the overflowing items into a "More" sub menu.
    private static class MyWrappingMenu extends MJMenu implements MouseListener
    {
        private final MatlabStartButton startButton;
        /**
         * Measured once, when the menu is constructed.
         */
        private final int screenHeight;
        /**
         * Bottom edge of the desktop window at the last opening, or -1 before the first; a change
         * triggers unwrapping.
         */
        private int fLastDesktopY;

        // Constructor
        public MyWrappingMenu(MatlabStartButton startButton)
        {
            this.startButton = startButton;
            screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
            fLastDesktopY = -1;
            addMouseListener (this);
            setUI(new PanelMenuUI());
            setMargin(new Insets(2, 2, 2, 6));
        }


        //Constructor
        public MyWrappingMenu(MatlabStartButton startButton, String inLabel)
        {
            // The caption is padded with two leading spaces, which unwrapMenu trims before
            // comparing.
            super("  " + inLabel); // Do the padding up here

            this.startButton = startButton;
            screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
            fLastDesktopY = -1;
            addMouseListener (this);
            setUI(new PanelMenuUI());
            setMargin(new Insets(2, 2, 2, 6));
        }

        public void mouseEntered(MouseEvent e)
        {
            // Lets DeactivateHandler know the pointer is inside the menu.
            startButton.notifyMouseEntered(true);
        }

        public void mouseExited(MouseEvent e)
        {
            startButton.notifyMouseEntered(false);
        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }

        public void setPopupMenuVisible(boolean opened)
        {
            // The Shortcuts menu fills itself on its first opening while it has no items.
            if(this.getName() != null && this.getName().equals("start_ShortcutsMenu") && this.getItemCount() == 0)
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                startButton.continueCreatingShortcutsMenu(this);
                setCursor(Cursor.getDefaultCursor());
            }
            else if (!sSubMenusInitialized && this.getItemCount()==0)
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                startButton.continueInitializingMenus();
                setCursor(Cursor.getDefaultCursor());
            }


            // Bounds of the window holding the start button, used to detect a moved or resized
            // desktop.
            Rectangle bounds = SwingUtilities.windowForComponent(startButton).getBounds();

            if (fLastDesktopY == -1)
                fLastDesktopY = bounds.y + bounds.height;


            if (opened)
            {
                JPopupMenu popupMenu = getPopupMenu();
                // Screen y of the entry that opens this submenu.
                int menuY = getPopupMenu().getInvoker().getLocationOnScreen().y;
                int desktopY = bounds.y + bounds.height;

                // A changed desktop bottom edge means earlier wrapping may be wrong, so the
                // original layout is restored before measuring.
                if (desktopY != fLastDesktopY)
                    unwrapMenu(this);

                int menuHeight =  popupMenu.getPreferredSize().height;
                fLastDesktopY = desktopY;
                // True when the space from the entry down to the bottom of the screen is no more
                // than the menu height.
                boolean flag = (screenHeight - menuY) <= menuHeight;
                int checkHeight = menuY - menuHeight;
                int itemsPermitted;

                // Avoid dividing by zero when the menu has no items
                if (getItemCount() != 0)
	                itemsPermitted = (menuY)/(menuHeight/getItemCount());
                else
					itemsPermitted = 0;

                // If the top of the menu is offscreen
                if (checkHeight < 0 && getItemCount() > itemsPermitted &&
	                    flag)
                {
                    Component[] components = getMenuComponents();
                    // should be more menu items than permitted
                    MyWrappingMenu moreMenu = new MyWrappingMenu(startButton, sRes.getString("start.More"));

                    // A component belongs to one container, so re-adding moves it; the first
                    // itemsPermitted minus one entries end up in order ahead of More, and with 30
                    // items and 20 permitted, 19 stay and 11 go into More.
                    for (int i = 0; i < itemsPermitted - 1; i++)
                    {
                        if (components[i] instanceof MyWrappingMenu)
                            popupMenu.add((MyWrappingMenu)components[i]);
                        else if (components[i] instanceof MyMenuItem)
                            popupMenu.add((MyMenuItem)components[i]);
                        else if (components[i] instanceof JPopupMenu.Separator)
                            popupMenu.addSeparator();
                    }
                    popupMenu.add(moreMenu);

                    // The remaining entries move into More.
                    for (int i = itemsPermitted - 1; i < components.length; i++)
                    {
                        if (components[i] instanceof MyWrappingMenu)
                            moreMenu.add((MyWrappingMenu)components[i]);
                        else if (components[i] instanceof MJMenu)
                            moreMenu.add((MJMenu)components[i]);
                        else if (components[i] instanceof MyMenuItem)
                            moreMenu.add((MyMenuItem)components[i]);
                        else if (components[i] instanceof JPopupMenu.Separator)
                            moreMenu.addSeparator();
                    }
                }
                // Zeroes the popup's bounds before showing, after its contents have changed.
                popupMenu.setBounds(0, 0, 0, 0);
            }
			
            // Revalidation and invalidation run before showing so the popup lays out its new
            // contents.
            revalidate();
            getPopupMenu().invalidate();
            super.setPopupMenuVisible(opened);
        }

        // This method takes a wrapped menu and unwraps it
        private void unwrapMenu(MyWrappingMenu menu)
        {
            // Children are copied before removeAll so they can be re-added.
            Component[] components = menu.getMenuComponents();

            menu.removeAll();

            // Separators are re-created rather than reused.
            for (int i = 0; i < components.length; i++)
            {
                if (components[i] instanceof MyWrappingMenu)
                {
                    unwrapMenu((MyWrappingMenu)components[i]);
                    // Labels are padded with two leading spaces by the constructor, so both sides
                    // are trimmed before comparing. Nested menus are unwrapped recursively, and a
                    // menu labelled More is replaced by its entries.
                    if(!((MyWrappingMenu)components[i]).getText().trim().equals(sRes.getString("start.More").trim()))
                      menu.add(components[i]);
                    else
                      for (Component c : ((MyWrappingMenu)components[i]).getMenuComponents())
                          menu.add(c);
                }
                else if (components[i] instanceof MyMenuItem)
                    menu.add((MyMenuItem)components[i]);
                else if (components[i] instanceof JPopupMenu.Separator)
                    menu.addSeparator();
            }
        }

    }

    //===============================================================================
    private static class MyMenuItem extends MJMenuItem implements MouseListener
    {
        private final MatlabStartButton startButton;

        /**
         * Items use the panel item UI and report pointer entry and exit to the button.
         */
        public MyMenuItem(MatlabStartButton startButton, Action a)
        {
            super(a);
            this.startButton = startButton;
            addMouseListener (this);
            setUI(new PanelMenuItemUI());
            setMargin(new Insets(2, 2, 2, 6));
        }

        public void mouseEntered(MouseEvent e)
        {
            // Lets DeactivateHandler know the pointer is inside the menu.
            startButton.notifyMouseEntered(true);
        }

        public void mouseExited(MouseEvent e)
        {
            startButton.notifyMouseEntered(false);
        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }
    }

	//===============================================================================
    private void notifyMouseEntered(boolean fMouseInBounds)
    {
        // Called from menus and items as the pointer enters or leaves them.
        this.fMouseInBounds = fMouseInBounds;
    }

    //===============================================================================
    /**
     * Dismisses the start popup menu when the main window is deactivated while
     * the menu is visible and the mouse is not over the menu.
     */
    private static class DeactivateHandler extends WindowAdapter
    {
        private final MatlabStartButton startButton;

        private DeactivateHandler(MatlabStartButton startButton) {
            this.startButton = startButton;
        }

        public void windowDeactivated(WindowEvent e) {
            // Clearing the selection path closes the whole menu chain, and MyPopupListener then
            // deselects the button.
            if (!startButton.fMouseInBounds) {
                if ( (startButton.fMenu != null) && startButton.fMenu.isVisible() ) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
        }
		
    }

    //===============================================================================
    static class NewFavoriteAction extends AbstractAction
    {
        private final MatlabStartButton startButton;

        // Class constructor
        public NewFavoriteAction(MatlabStartButton startButton)
        {
            super ("  " + sRes.getString("start.AddShortcut"));
            this.startButton = startButton;
        }

        /**
         * The shortcut editor is opened on a new thread, so the action returns without waiting for
         * it.
         */
        public void actionPerformed(ActionEvent e)
        {
            Runnable addFavoriteRunnable = new Runnable()
            {
                public void run()
                {
                    ShortcutEditor.invoke();
                }
            };
            Thread addFavoriteThread = new Thread(addFavoriteRunnable);
            addFavoriteThread.start();
        }
    }

    //===============================================================================
    static class OrganizeFavsAction extends AbstractAction
    {
        private final MatlabStartButton startButton;

        // Class constructor
        public OrganizeFavsAction(MatlabStartButton startButton)
        {
            super("  " + sRes.getString("start.OrganizeShortcuts"));
            this.startButton = startButton;
        }

        public void actionPerformed(ActionEvent e)
        {
            Runnable organizeFavoritesRunnable = new Runnable()
            {
                public void run()
                {
                    // The organizer's owner is the window that holds the shared button, cast to
                    // Frame.
                    Frame frame = (Frame)SwingUtilities.windowForComponent(sButton);
                    ShortcutsOrganizer.invoke(frame);
                }
            };
            Thread organizeFavoritesThread = new Thread(organizeFavoritesRunnable);
            organizeFavoritesThread.start();
        }
    }

    //===============================================================================
    /**
     * Text dropped onto the start button opens the shortcut editor with that text.
     */
    class DragListener implements DropTargetListener
    {
        /**
         * String or plain-text drags are accepted as a copy; any other drag is rejected.
         */
        public void dragEnter(DropTargetDragEvent event)
        {
            if (!event.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                    !event.isDataFlavorSupported(DataFlavor.plainTextFlavor))
            {
                event.rejectDrag();
            }
            else
            {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            }
        }

        public void dragExit(DropTargetEvent event)
        {
        }

        /**
         * Repeats the dragEnter check on each move over the button.
         */
        public void dragOver(DropTargetDragEvent event)
        {
            if (!event.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                    !event.isDataFlavorSupported(DataFlavor.plainTextFlavor))
            {
                event.rejectDrag();
            }
            else
            {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            }
        }

        public void dropActionChanged(DropTargetDragEvent event)
        {
        }

        public void drop(DropTargetDropEvent event)
        {
            // Only stringFlavor is read; a drag that offered only plain text is rejected at this
            // point.
            if (event.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                event.getCurrentDataFlavors();
                Transferable t = event.getTransferable();

                String filesString = null;
                try
                {
                    filesString = (String)t.getTransferData(DataFlavor.stringFlavor);
                }
                catch (UnsupportedFlavorException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // The drop is reported successful only if text was read; the shortcut editor opens
                // either way, with null text when reading failed.
                event.dropComplete(filesString != null);
                ShortcutEditor.invoke("Add Shortcuts to Start Button", null, filesString, null, null);
            }
            else
                event.rejectDrop();
        }
    }

}
