/*
 * Builds a single shared menu of installed products and their tools, filled lazily the first time
 * it is selected or its popup is requested while it has no children. Product information is loaded
 * once, and a registered listener clears and rebuilds the menu whenever that information changes.
 * addMenus creates the category menus, six known categories first in a fixed order and then the
 * rest, then fills them through populateProductMenus and appends a desktop tools menu. Each item
 * runs a MATLAB command string with a wait cursor shown, and ScrollableMenu caps each popup at
 * half the screen height with scroll buttons.
 */
package com.mathworks.mde.desk;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductIcon;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductItem;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.PanelMenuItemUI;
import com.mathworks.widgets.desk.DTOpenMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This class represents the menu of ML tools that reside in the start button.
 * It is a singleton.
 */

public class MLToolsMenu extends MJMenu
{
    // Categories
    private static final String MATLAB      = "matlab";
    /**
     * These are lowercase category keys, compared against the category list and, for three of
     * them, against product names; menu order comes from addMenus, not from the order of these
     * declarations.
     */
    private static final String TOOLBOX     = "toolbox";
    private static final String BLOCKSET    = "blockset";
    private static final String SIMULINK    = "simulink";
    private static final String LINKSANDTARGETS = "links_targets";
    private static final String PROTOTYPE   = "internal";

    /**
     * All CallbackActions share this instance to evaluate their command strings.
     */
    private final Matlab fMatlab = new Matlab();
    private static MLToolsMenu sInstance;
    
    /**
     * Creates the single instance on first use, and synchronization keeps concurrent first calls
     * from creating two.
     */
    static synchronized MLToolsMenu getInstance()
    {
        if( sInstance == null )
        {
            sInstance = new MLToolsMenu();
        }
        return sInstance;
    }
    
    /**
     * The constructor is private so that instances come only from getInstance; the listener fills
     * the menu when it is first selected.
     */
    private MLToolsMenu()
    {
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                populateIfNecessary();
            }

            @Override
            public void menuDeselected(MenuEvent event) {}

            @Override
            public void menuCanceled(MenuEvent event) {}
        });
    }
    
    /**
     * Filling the menu here as well gives a populated popup to callers that reach it without a
     * selection event.
     */
    @Override
    public JPopupMenu getPopupMenu() {
        populateIfNecessary();
        return super.getPopupMenu();
    }

    /**
     * The work runs only while the menu has no children, and because addMenus always appends the
     * desktop tools menu, it runs once unless the contents are removed. The wait cursor is set on
     * the enclosing window, when there is one, for the duration of the load.
     */
    private void populateIfNecessary() {
        if (getMenuComponentCount() == 0)
        {
            Window window = SwingUtilities.windowForComponent(this);
            if (window != null) {
                GlobalCursor.setWait(window);
            }
            
            // Load information for all products
            Product[] products = ProductInfoUtils.getAllProductsInfo();
            
            // On a change, every existing entry is removed and the menu is rebuilt from the new
            // product array.
            ProductInfoUtils.registerInfoListener(new InfoListener() {
            
                public void infoChanged(Product[] products) {
                    
                    removeAll();
                    MLToolsMenu.this.addMenus(products);
                }
            });
            
            addMenus(products);
            if (window != null) {
                GlobalCursor.clear(window);
            }
        }
        
    }
    
    /**
     * Each of the six known categories gets a menu only if it is listed and has products, and it
     * is then removed from the list so that the generic loop below does not add it a second time.
     */
    private void addMenus(Product[] products)
    {
        List<String> categories = ProductInfoUtils.getCategoriesWithDisplayItems();
        
        Map<String,JMenu> productMenus = new HashMap<String,JMenu>();

        // Special treatment for MATLAB, Toolboxes, Simulink, Blocksets,
        // Links and Targets, and Prototypes. We add them to the menu in a predetermined
        // order, first.
        if (categories.contains(MATLAB) && ProductInfoUtils.areaContainsProducts(MATLAB)) {
            JMenu menu = new ScrollableMenu(MLDesktop.sMLRes.getString("start.Matlab"), ApplicationIcon.MATLAB.getIcon());
            add(menu);
            productMenus.put(MATLAB, menu);
            categories.remove(MATLAB);
        }

        if (categories.contains(TOOLBOX) && ProductInfoUtils.areaContainsProducts(TOOLBOX)) {
            JMenu menu = new ScrollableMenu(MLDesktop.sMLRes.getString("start.Toolboxes"), ApplicationIcon.MATLAB.getIcon());
            add(menu);
            productMenus.put(TOOLBOX, menu);
            categories.remove(TOOLBOX);
        }

        if (categories.contains(SIMULINK) && ProductInfoUtils.areaContainsProducts(SIMULINK)) {
            JMenu menu = new ScrollableMenu(MLDesktop.sMLRes.getString("start.Simulink"), ApplicationIcon.SIMULINK.getIcon());
            add(menu);
            productMenus.put(SIMULINK, menu);
            categories.remove(SIMULINK);
        }

        if (categories.contains(BLOCKSET) && ProductInfoUtils.areaContainsProducts(BLOCKSET)) {
            JMenu menu = new ScrollableMenu(MLDesktop.sMLRes.getString("start.Blocksets"), ApplicationIcon.SIMULINK.getIcon());
            add(menu);
            productMenus.put(BLOCKSET, menu);
            categories.remove(BLOCKSET);
        }

        if (categories.contains(LINKSANDTARGETS) && ProductInfoUtils.areaContainsProducts(LINKSANDTARGETS)) {
            JMenu menu = new ScrollableMenu(MLDesktop.sMLRes.getString("start.Links"), ApplicationIcon.LINK.getIcon());
            add(menu);
            productMenus.put(LINKSANDTARGETS, menu);
            categories.remove(LINKSANDTARGETS);
        }

        if (categories.contains(PROTOTYPE) && ProductInfoUtils.areaContainsProducts(PROTOTYPE)) {
            JMenu menu = new ScrollableMenu("Internal Tools", ProductIcon.getIcon(PROTOTYPE_ICON_PATH));
            add(menu);
            productMenus.put(PROTOTYPE, menu);
            categories.remove(PROTOTYPE);
            // The internal tools menu also gets one fixed item whose command adds the mwtools
            // folder under the MATLAB root to the path.
            JMenuItem addMWTools = menu.add(new CallbackAction("Add MWTools to path", 
                    ProductIcon.getUnknownIcon(), ("addpath([matlabroot filesep 'toolbox' filesep 'mwtools'])")));
            
            configureMenuItem(addMWTools);
        }
        
        // The remaining categories use their own names as labels and are keyed in lowercase, which
        // matches populateProductMenus looking products up by their lowercased category.
        for (String category : categories) {
            if (ProductInfoUtils.areaContainsProducts(category)) {
                JMenu menu = new ScrollableMenu(category, ProductIcon.getIcon(ProductInfoUtils.getIconLocationForCategory(category)));
                add(menu);
                productMenus.put(category.toLowerCase(getLocale()), menu);
            }
        }
        
        // This must run after every category menu exists, because products are placed by looking
        // up these keys.
        populateProductMenus(products, productMenus);
        
        // The desktop tools menu is added last, so it always ends the list.
        JMenu menu = new DTOpenMenu(MLDesktop.getInstance());
        menu.setText(MLDesktop.sMLRes.getString("start.DesktopTools"));
        menu.setIcon(ApplicationIcon.TOOLS.getIcon());
        add(menu);
    }
    
    /**
     * Products with a null name, filename or item array are skipped. Icons resolve relative to the
     * folder that holds the product's file. Each remaining product normally gets its own submenu
     * inside its category menu, and its items go into that submenu.
     */
    private void populateProductMenus(Product[] products, Map<String,JMenu> productMenus)
    {
        for (Product product : products) {
            if (product == null || product.getName() == null || product.getFilename() == null) {
                continue;
            }

            String category = product.getCategory().toLowerCase(getLocale());
            String productName = product.getName();
            ProductItem[] items = product.getItems();
            
            if (items == null) {
                continue;
            }
            
            // This can be null when no menu was made for the category; the product's submenu is
            // then still built and filled but never attached.
            JMenu menu = productMenus.get(category);
            
            File sectionExec = new File(product.getFilename());
            JMenu productMenu = new ScrollableMenu(productName, ProductIcon.getIcon(product.getIconLoc(), sectionExec.getParent()));
            productMenu.setName("start_" + productName);
            
            // Example: for a product named "Simulink", menu becomes productMenus.get("simulink"),
            // the top-level Simulink menu, so the items go there directly and productMenu is
            // discarded.
            if (MATLAB.equalsIgnoreCase(productName) || SIMULINK.equalsIgnoreCase(productName) || PROTOTYPE.equalsIgnoreCase(productName)) {
                // Special treatment
                menu = productMenus.get(productName.toLowerCase(getLocale()));
            }
            else {
                if (menu != null) {
                    menu.add(productMenu);
                }
                menu = productMenu;
            }
            
            // Add all the items to this product's menu
            for (ProductItem item : items) {
                // An item is added only if every dependency is installed and the current platform
                // is not in its unsupported list.
                boolean okToAdd = true;
                
                // Check whether product dependencies are okay
                if (item.getDependencies() != null) {
                    String[] dependencies = item.getDependencies();
                    for (String dependency : dependencies) {
                        // Names are trimmed and lowercased before the lookup, so " Simulink " is
                        // checked as "simulink".
                        String depKey = dependency.trim().toLowerCase(getLocale());
                        if (!ProductInfoUtils.isProductInstalled(depKey)) {
                            okToAdd = false;
                        }
                    }
                }
                
                // Check for unsupported platforms
                if (item.getUnsupportedPlatforms() != null) {
                    String[] unsupportedPlatforms = item.getUnsupportedPlatforms();
                    for (String platformStr : unsupportedPlatforms) {
                        boolean isUnsupportedPlatform = false;
                        platformStr = platformStr.trim();
                        // Only the tokens "pc" and "unix" are recognized, and any other entry has
                        // no effect.
                        if (platformStr.equals("pc")) {
                            if (PlatformInfo.isWindows()) {
                                isUnsupportedPlatform = true;
                            }
                        } else if (platformStr.equals("unix")) {
                            if (PlatformInfo.isUnix()) {
                                isUnsupportedPlatform = true;
                            }
                        }
                        if (isUnsupportedPlatform) {
                            okToAdd = false;
                        }
                    }
                }
                
                if (okToAdd) {
                    // Item icons resolve against the same product folder as the product's own
                    // icon.
                    JMenuItem menuItem = menu.add(new CallbackAction(item, sectionExec.getParent()));
                    configureMenuItem(menuItem);
                }
            }
        }
    }
    
    /**
     * The action evaluates its command string as console input, and a wait cursor stays on the
     * menu's window until the evaluation completes.
     */
    private class CallbackAction extends MJAbstractAction
    {
        private final String iCallback;
        
        private CallbackAction(ProductItem productItem , String toolDir)
        {
            super(productItem.getLabel(),
                  ProductIcon.getIcon(productItem.getIconLocation(), toolDir));
            iCallback = productItem.getCallback();
        }
        
        private CallbackAction(String label , Icon icon, String callback)
        {
            super(label, icon);
            iCallback = callback;
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
          final Window window = SwingUtilities.windowForComponent(MLToolsMenu.this);
            if (window != null) {
                GlobalCursor.setWait(window);
            }
            
            // Clearing the cursor is posted to the event queue so that the Swing change happens on
            // the event dispatch thread.
            fMatlab.evalConsoleOutput(iCallback, new CompletionObserver() {
                public void completed(int argument, Object error) {
                    // done evaluating, clear wait cursor.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            if (window != null) {
                                GlobalCursor.clear(window);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Uses the look and feel's own item UI under the Vista appearance and PanelMenuItemUI
     * elsewhere; the margin leaves extra padding on the right.
     */
    private static void configureMenuItem(JMenuItem menuItem)
    {
        if (PlatformInfo.isWindowsVistaAppearance())
        {
            menuItem.setUI((javax.swing.plaf.MenuItemUI) javax.swing.UIManager.getUI(menuItem));
        }
        else
        {
            menuItem.setUI(new PanelMenuItemUI());
        }
        menuItem.setMargin(new Insets(2,2,2,6));
    }
    
    private static final String PROTOTYPE_ICON_PATH = "$toolbox/matlab/helptools/internal.gif";
        
    /**
     * When the popup would be taller than half the screen, this submenu adds up and down buttons
     * and shows only a sliding window of its items. On Macintosh the listener is never attached,
     * so no scrolling is added there.
     */
    private static class ScrollableMenu extends MJMenu implements MenuListener, ActionListener {
        
        ScrollableMenu(String label, Icon icon) {
            super(label);
            setIcon(icon);
            if (!PlatformInfo.isMacintosh()) {
                addMenuListener(this);
            }
        }
        
        private JButton iUpButton;
        private JButton iDownButton;
        private Dimension iPopupPreferredSize;
        /**
         * The two indexes give popup component positions for the visible window; while the buttons
         * are present, index 0 is the up button and the last index is the down button.
         */
        private int iFirstVisibleItemIndex;
        private int iLastVisibleItemIndex;
        
        @Override
        public void menuSelected(MenuEvent e) {
            // Get preferred size of the popup menu
            final JPopupMenu popupMenu = getPopupMenu();
            // The full size is saved so that menuDeselected can restore the popup to it.
            iPopupPreferredSize = popupMenu.getPreferredSize();
            
            // Get upper bound of the popup menu as half of the screen height.
            int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height/2;
            
            // If preferred size of the popup menu is greater than half of the screen,
            // add scroll buttons and hide items until it fits.
            if(iPopupPreferredSize.height > screenHeight) {
                iUpButton = new ScrollButton(MiscellaneousIcon.SCROLLBAR_UP_ARROW.getIcon());
                iDownButton = new ScrollButton(MiscellaneousIcon.SCROLLBAR_DOWN_ARROW.getIcon());
                
                popupMenu.insert(iUpButton, 0);
                popupMenu.add(iDownButton);
                iUpButton.setEnabled(false);
                iDownButton.setEnabled(true);

                // The up button now occupies index 0, so the first item is at 1 and the last item
                // sits just before the down button at length - 2. Example: 30 items make 32
                // components, giving first 1 and last 30.
                iFirstVisibleItemIndex = 1;
                Component[] itemArray = popupMenu.getComponents();
                iLastVisibleItemIndex = itemArray.length - 2;
                
                // Keep on hiding the last item until the size of the resized popup menu fits correctly.
                do {
                    // This stops the loop once index 0 has been hidden, in case hiding more cannot
                    // bring the height under the limit.
                    if (iLastVisibleItemIndex < 0) {
                        return;
                    }
                    // Items are hidden from the bottom upward, and the post-decrement leaves the
                    // index on the new last visible item.
                    itemArray[iLastVisibleItemIndex--].setVisible(false);
                } while (popupMenu.getPreferredSize().height > screenHeight);
            }
        }

        /**
         * Undoes menuSelected: the buttons are removed, every item is shown again and the saved
         * full size is restored, so the next opening measures the unscrolled menu.
         */
        @Override
        public void menuDeselected(MenuEvent e) {
            final JPopupMenu popupMenu = getPopupMenu();
            if (iUpButton != null) {
                popupMenu.remove(iUpButton);
                popupMenu.remove(iDownButton);
                iUpButton = null;
                iDownButton = null;

                for (Component comp : getMenuComponents()) {
                    comp.setVisible(true);
                }
                popupMenu.setSize(iPopupPreferredSize);
            }
        }

        @Override
        public void menuCanceled(MenuEvent e) {
            menuDeselected(e);
        }

        /**
         * Scrolls by one item. Down hides the top visible item and shows the next one below; up
         * does the reverse. getMenuComponent counts the buttons too, so these indexes match the
         * ones set in menuSelected.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            if(ae.getSource() == iDownButton) {
                // Hide the top item
                getMenuComponent(iFirstVisibleItemIndex++).setVisible(false);
            
                // Enable the scroll up button
                iUpButton.setEnabled(true);
            
                // Show the item below the last visible item
                getMenuComponent(++iLastVisibleItemIndex).setVisible(true);
            
                // Disable the scroll down button if the last item is visible.
                if(iLastVisibleItemIndex >= (getMenuComponentCount() - 2)) {
                    // Count minus 2 is the last real item, so with 32 components down is disabled
                    // once the last visible index reaches 30.
                    iDownButton.setEnabled(false);
                }
            } else {
                // Start displaying the item before the first visible item
                getMenuComponent(--iFirstVisibleItemIndex).setVisible(true);
            
                // Disable the scroll up button if the first item is visible.
                if(iFirstVisibleItemIndex < 2) {
                    // Index 1 is the first real item, so up is disabled once that item is showing
                    // again.
                    iUpButton.setEnabled(false);
                }
            
                // Stop displaying the last item
                getMenuComponent(iLastVisibleItemIndex--).setVisible(false);
            
                // Enable the scroll down button
                iDownButton.setEnabled(true);
            }
        }
        
        /**
         * Arrow button that scrolls its menu on each click and keeps repeating while it is held.
         */
        private class ScrollButton extends MJButton implements ChangeListener {
            ScrollButton(Icon icon) {
                super(icon);
                setFocusable(false);
                setFocusTraversable(false);
                setFlyOverAppearance(true);
                setDefaultCapable(false);
                
                addActionListener(ScrollableMenu.this);
                getModel().addChangeListener(this);
                
                addMouseListener(new MouseAdapter() {
                    
                    @Override
                    public void mouseEntered(MouseEvent evt) {
                        // Cut the selection path back to this button's popup so that
                        // no submenu below it stays selected.
                        MenuElement parent = (MenuElement) getParent();
                        MenuElement[] selectedPath =  MenuSelectionManager.defaultManager().getSelectedPath();
                        int selectedItemIndex = Arrays.asList(selectedPath).indexOf(parent);
                        // When the popup is the last element, nothing below it is selected and the
                        // path stays unchanged. When the popup is not on the path, indexOf gives
                        // -1 and the new path is empty.
                        if (selectedItemIndex < selectedPath.length - 1) {
                            MenuElement[] subpathNew = Arrays.copyOf(selectedPath, selectedItemIndex + 1);
                            MenuSelectionManager.defaultManager().setSelectedPath(subpathNew);
                        }
                    }
                });
            }
            
            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                // The width fills the popup minus its insets so that the button spans the menu,
                // and the minimum and maximum sizes return the same value so layouts neither
                // stretch nor squeeze it.
                int popupWidth = getParent().getWidth();
                Insets insets = getParent().getInsets();
                d.width = popupWidth - insets.left - insets.right;
                return d;
            }
            
            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
            
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }

            private Timer iRepeatTimer;
            
            /**
             * The repeat timer starts when the button becomes armed and stops when it is disarmed.
             * After 200 ms it fires about every 67 ms, and each firing scrolls one item.
             */
            @Override
            public void stateChanged(ChangeEvent evt) {
                ButtonModel model = (ButtonModel) evt.getSource();

                if (model.isArmed() && iRepeatTimer == null) {
                    iRepeatTimer = new Timer(67, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // The action is re-fired with this button as its source so that
                            // ScrollableMenu.actionPerformed can tell which direction to scroll.
                            fireActionPerformed(new ActionEvent(ScrollButton.this, 
                                    evt.getID(), evt.getActionCommand(), evt.getModifiers()));
                        } 
                    });
                    iRepeatTimer.setInitialDelay(200);
                    iRepeatTimer.start();
                }    
                else if (!model.isArmed() && iRepeatTimer != null) {
                    iRepeatTimer.stop(); 
                    iRepeatTimer = null;
                }
            }
        }
    }
}
