/*
 * Builds the Help Browser toolbar and keeps the user's layout of it across sessions. The
 * constructor fills a tool set with the HTML renderer's navigation actions, an actions drop-down
 * button and the caller's address field, starts from a default layout and has DTToolBarFactory
 * build the JToolBar. It then registers a registrant with the desktop toolbar registry. Creating
 * that registrant loads any saved layout from help_browser_toolbar.xml in the preferences
 * directory and applies it through updateToolBars. Every layout applied that way is written back
 * to the same file, and the right-click listener is reattached to each button after the toolbar is
 * rebuilt.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.HTMLRendererActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.ComponentIcon;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarFactory;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolBarRegistry;
import com.mathworks.mwswing.desk.DTToolSet;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.xml.XMLUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * This is the toolbar within in the Help Browser.  This is meant to be similar
 * to the Web Browser toolbar, not the main desktop toolbar.
 * 
 */
class HelpBrowserToolBar {
    // Tool keys are formed by TOOL_NAME_PREFIX followed by one of the names below.
    private static final String TOOL_NAME_PREFIX = "help.";
    /**
     * Each name is joined to TOOL_NAME_PREFIX to form a tool key, for example "help." + "back"
     * gives "help.back", and the same key is used in the tool set and in the visible-keys list.
     */
    private static final String BACK = "back";
    private static final String FORWARD = "forward";
    private static final String RELOAD = "reload";
    private static final String PRINT = "print";
    private static final String FIND = "find";
    private static final String ADDRESS = "address";
    private static final String ACTIONS = "actions";

    // The tool bar and its configuration.
    private JToolBar fToolBar;
    /**
     * Current layout; replaced each time updateToolBars runs and serialized by saveConfig.
     */
    private DTToolBarConfiguration fToolBarConfig;
    /**
     * Bundles the "help" key, the localized title, the tool set and the starting layout; its key
     * is used to register with the desktop and to open the customization panel.
     */
    private DTToolBarInfo fToolBarInfo;
    // Right click context listener.
    private MouseListener fContextListener;
    // Keep copies of the original border/margin to restore the toolbar to 
    // standalone mode
    private Insets fOriginalMargin;
    /**
     * Captured right after the factory builds the toolbar, before configureAsSubToolBar can clear
     * them, so configureAsStandalone can restore the built look.
     */
    private Border fOriginalBorder;

    /**
     * The address field is placed in the tool set under the address key; HelpBrowser.getInstance()
     * must already return a browser whose help panel has a renderer, because the tool set is built
     * from its actions.
     */
    HelpBrowserToolBar(JComponent addressField) {
        // Create all the sub-components.
        DTToolSet ts = createToolSet(addressField);

        // Start with a default configuration.
        List<String> visibleItems = createVisibleKeysList();
        // Default layout shows back, forward, actions and address; reload, print and find are in
        // the tool set but start hidden.
        fToolBarConfig = new DTToolBarConfiguration(visibleItems);
        fToolBarInfo = new DTToolBarInfo("help", HelpUtils.getLocalizedString("help.title"), ts, fToolBarConfig);

        // Build the tool bar view.
        fToolBar = DTToolBarFactory.createToolBar(fToolBarInfo, 
                                        fToolBarConfig,
                                        HelpBrowser.getInstance());
        // Read here, before any mode switch, so these are the factory's own values.
        fOriginalMargin = fToolBar.getMargin();
        fOriginalBorder = fToolBar.getBorder();

        // Add listener.
        MJPopupMenu customizePopup = createCustomizePopup();
        // Stored in a field because updateToolBars must remove and re-add this same listener
        // instance on rebuilt buttons.
        fContextListener = createContextListener(customizePopup);
        fToolBar.addMouseListener(fContextListener);

        // Need to register this tool bar with the desktop's tool bar registry.
        DTToolBarRegistry registry = MLDesktop.getInstance().getToolBarRegistry();
        // Must be the last step: the registrant's constructor calls updateToolBars, which uses
        // fToolBar, fToolBarInfo and fContextListener, so all of them have to be set first.
        registry.register(fToolBarInfo.getKey(), new HelpBrowserToolBarRegistrant());
    }

    JToolBar getComponent() {
        return fToolBar;
    }

    /**
     * Drops border and margin to zero so the toolbar sits flush when embedded inside another
     * toolbar.
     */
    void configureAsSubToolBar() {
        fToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        fToolBar.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Reverses configureAsSubToolBar with the values saved at construction.
     */
    void configureAsStandalone() {
        fToolBar.setBorder(fOriginalBorder);
        fToolBar.setMargin(fOriginalMargin);
    }

    /**
     * Tools available in the toolbar.
     */
    private static DTToolSet createToolSet(JComponent addressField) {
        // The same renderer actions are shared by the toolbar buttons and the drop-down menu, so
        // enabling or disabling an action affects both.
        HelpBrowser hb = HelpBrowser.getInstance();
        HTMLRendererActions actions = hb.getHelpPanel().getHTMLRenderer().getActions();
        DTToolSet ts = new DTToolSet();

        // Find is the last item in the tool set that is a bare action; the items after it are
        // components with their own label and icon.
        ts.add(TOOL_NAME_PREFIX + BACK, actions.fGoBackAction);
        ts.add(TOOL_NAME_PREFIX + FORWARD, actions.fGoForwardAction);
        ts.add(TOOL_NAME_PREFIX + RELOAD, actions.fReloadAction);
        ts.add(TOOL_NAME_PREFIX + PRINT, actions.fPrintAction);
        ts.add(TOOL_NAME_PREFIX + FIND, actions.fFindAction);

        // The actions drop-down gets both a localized tool label and its icon, so the
        // customization panel can show it like the plain actions.
        DropdownButton actionButton = createActionButton(hb.getHelpPanel());
        Icon icon = DocumentIcon.ACTIONS.getIcon();
        String label = HelpUtils.getLocalizedString("hb.toolbar.actions");
        ts.add(TOOL_NAME_PREFIX + ACTIONS, label, actionButton, icon);

        label = HelpUtils.getLocalizedString("hb.toolbar.location");
        icon = ComponentIcon.COMBO_BOX.getIcon();
        // The caller's address field is reused as a tool rather than copied, so it is the
        // component shown in the toolbar.
        ts.add(TOOL_NAME_PREFIX + ADDRESS, label, addressField, icon);
        return ts;
    }

    private static DropdownButton createActionButton(HelpPanel helpPanel) {
        DropdownButton actionButton = new DropdownButton();
        // Only on the Mac does the button get an explicit margin of 5 top and 6 on the other
        // sides; elsewhere the default margin from the button is kept.
        if (PlatformInfo.isMacintosh()) {
            actionButton.setMargin(new Insets(5, 6, 6, 6));
        }

        actionButton.setIcon(DocumentIcon.ACTIONS.getIcon());
        // The disabled icon comes from the current look and feel, built from the same actions
        // icon.
        actionButton.setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(actionButton, 
                                     DocumentIcon.ACTIONS.getIcon()));
        String caption = "Actions";
        actionButton.setToolTipText(caption);
        actionButton.setName("HelpActionsButton");

        MJToolBar.configureButton(actionButton);

        // The popup adds eval-selection and view-source, which are not in the tool set, so they
        // can be reached only through this menu.
        JPopupMenu popupMenu = actionButton.getPopupMenu();
        HTMLRendererActions actions = helpPanel.getHTMLRenderer().getActions();
        popupMenu.add(actions.fGoBackAction);
        popupMenu.add(actions.fGoForwardAction);
        popupMenu.add(actions.fReloadAction);
        popupMenu.addSeparator();
        popupMenu.add(actions.fPrintAction);

        popupMenu.add(actions.fFindAction);
        popupMenu.addSeparator();
        popupMenu.add(actions.fEvalSelectionAction);
        popupMenu.addSeparator();
        popupMenu.add(actions.fViewSourceAction);
        return actionButton;
    }

    /**
     * The default configuration of visible tools.
     */
    private static List<String> createVisibleKeysList() {
        // A new list is built on each call, so the configuration never shares it with another
        // caller.
        List<String> visibleItems = new Vector<String>();
        visibleItems.add(TOOL_NAME_PREFIX + BACK);
        visibleItems.add(TOOL_NAME_PREFIX + FORWARD);
        visibleItems.add(TOOL_NAME_PREFIX + ACTIONS);
        visibleItems.add(TOOL_NAME_PREFIX + ADDRESS);
        return visibleItems;
    }

    /**
     * Right click menu.
     */
    private MJPopupMenu createCustomizePopup() {
        MJPopupMenu editPopup = new MJPopupMenu();
        Action customizeToolbarAction = 
            new MJAbstractAction(ExplorerResources.getString("toolbar.popup.customize")) {
                public void actionPerformed(ActionEvent e) {
                    // Reads the key at click time, so the panel always opens for this toolbar's
                    // registry entry.
                    MLDesktop.getInstance().showToolBarCustomizationPanel(fToolBarInfo.getKey());
                }
            };
        editPopup.add(customizeToolbarAction);
        return editPopup;
    }

    /**
     * Right click listener
     */
    private static MouseListener createContextListener(final MJPopupMenu editPopup) {
        return new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // On the Mac the platform popup trigger opens the menu; on other platforms it
                // opens on release of the right mouse button.
                if (MJUtilities.isMacintoshPopupTrigger(e) ||
                    (!PlatformInfo.isMacintosh() && SwingUtilities.isRightMouseButton(e))) {
                    editPopup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
    }

    //
    // Save and reload the configuration. A user can move tools around, etc.
    //
    private class HelpBrowserToolBarRegistrant implements DTToolBarRegistry.Registrant {
        private HelpBrowserToolBarRegistrant() {
            // Applying the loaded layout also saves it, so the file is rewritten on each startup
            // even when nothing changed.
            updateToolBars(fToolBarInfo.getKey(), loadSavedConfig());
        }

        public String getToolBarLabel(String toolBarKey) {
            return fToolBarInfo.getLabel();
        }

        public DTToolBarInfo getToolBarInfo(String toolBarKey) {
            return fToolBarInfo;
        }

        public DTToolBarConfiguration getToolBarConfiguration(String toolBarKey) {
            return fToolBarConfig;
        }

        /**
         * Order matters: the new layout is stored and saved first, then the toolbar is rebuilt
         * from it.
         */
        public void updateToolBars(String toolBarKey, DTToolBarConfiguration config) {
            fToolBarConfig = config;
            saveConfig();
            // Rebuilding may create new button components, which do not yet carry the context
            // listener.
            DTToolBarFactory.udpateToolBar(fToolBar, fToolBarInfo.getToolSet(), config, HelpBrowser.getInstance());
            // Manually add the context listener to all buttons, not just
            // the ones that were there before the update.
            for (int i = 0; i < fToolBar.getComponentCount(); i++) {
                // Removing first keeps a button that already had the listener from getting it
                // twice; only JButton components get it back, so other components such as the
                // address field end up without it.
                fToolBar.getComponent(i).removeMouseListener(fContextListener);
                if (fToolBar.getComponent(i) instanceof JButton) {
                    fToolBar.getComponent(i).addMouseListener(fContextListener);
                } 
            }
            
        }
    }

    private void saveConfig() {
        OutputStreamWriter xmlWriter = null;
        try {
            File configFile = getSavedConfigFile();
            // Opened before the document is built, so the file is truncated even if building or
            // serializing then fails.
            FileOutputStream configStream = new FileOutputStream(configFile);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            // The configuration writes its own XML element, which becomes the document root.
            doc.appendChild(fToolBarConfig.toXML(doc, null));
            xmlWriter = new OutputStreamWriter(configStream, "utf-8");
            XMLUtils.serializeXML(doc, xmlWriter, "utf-8");
            // Closes the file stream directly; the writer wrapping it is closed again in finally.
            configStream.close();
        } catch (Exception e) {
            Log.logException(e);
        } finally {
            if (xmlWriter != null) {
                try {
                    xmlWriter.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    private DTToolBarConfiguration loadSavedConfig() {
        File configFile = getSavedConfigFile();
        // Starts with the current layout, which is returned unchanged when no saved file exists.
        DTToolBarConfiguration tc = fToolBarConfig;
        if (configFile.exists()) {
            BufferedReader xmlReader = null;
            try {
                FileInputStream fis = new FileInputStream(configFile);
                xmlReader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
                SimpleDOMParser parser = new SimpleDOMParser();
                SimpleElement root = parser.parse(xmlReader);
                // The saved layout is parsed with the lightweight SimpleDOMParser rather than the
                // JAXP builder used for saving.
                tc = new DTToolBarConfiguration(root);
                // The parsed layout goes through DTToolBarFactory.reconcile together with the tool
                // set and the current layout before it is used.
                tc = DTToolBarFactory.reconcile(fToolBarInfo.getToolSet(), tc, fToolBarConfig);
                fis.close();
            } catch (Exception e) {
                // Fall back to the current configuration.
                tc = fToolBarConfig;
            } finally {
                if (xmlReader != null) {
                    try {
                        xmlReader.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        }
        // Never null as long as fToolBarConfig is set, since every failure path falls back to it.
        return tc;
    }

    private static File getSavedConfigFile() {
        File prefsDir = new File(Prefs.getPropertyDirectory());
        // The file name is fixed, so saveConfig and loadSavedConfig always read and write the same
        // file in the property directory.
        return new File(prefsDir, "help_browser_toolbar.xml");
    }
}
