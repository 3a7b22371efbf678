/*
 * Builds the deploy tool's toolbar from a history combo box, the deploy actions that have
 * button-only icons and an actions combo box, and lets the user customize it through the desktop's
 * toolbar registry. The constructor defines the available tools and a default layout, creates the
 * toolbar, then registers a registrant whose initializer loads the saved layout and applies it.
 * Each layout applied through updateToolBars is written by save to an XML file in the preference
 * directory named after the plugin key. load reads that file back, falling back first to a shared
 * file and then to the default. dispose removes the registration.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.ComponentIcon;
import com.mathworks.widgets.desk.DTToolBarConfiguration;
import com.mathworks.widgets.desk.DTToolBarFactory;
import com.mathworks.widgets.desk.DTToolBarInfo;
import com.mathworks.widgets.desk.DTToolBarRegistry;
import com.mathworks.widgets.desk.DTToolSet;
import com.mathworks.xml.XMLUtils;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

final class CustomizableToolBar {
    /**
     * Key of the shared layout file that load reads when no file exists for the plugin key.
     */
    static final String NON_PLUGIN_SPECIFIC_KEY = "9b";

    /**
     * Appended to the plugin key when package support is on, so layouts with and without the
     * package button go to separate files: key "x" becomes "x_p", saved as
     * deploytool_toolbar_x_p.xml.
     */
    private static final String PACKAGE_SUPPORT_KEY_SUFFIX = "_p";

    private final String fPluginKey;
    private final JToolBar fToolBar;
    private final DTToolBarInfo fInfo;

    CustomizableToolBar(final JComponent argActionsComponent,
                        final JComponent argHistoryComponent,
                        final String argPluginKey,
                        final boolean argPackageSupport)
    {
        fPluginKey = argPluginKey + (argPackageSupport ? PACKAGE_SUPPORT_KEY_SUFFIX : "");

        // Tool labels are never shown beside the buttons on the bar.
        DTToolSet toolbarDefinition = new DTToolSet() {
            public boolean includeLabelOnBar(final String toolReference) {
                return false;
            }
        };

        // Add the history combo box
        toolbarDefinition.add("history", BuiltInResources.getString("history.toolbar.label"), argHistoryComponent, ComponentIcon.COMBO_BOX.getIcon());

        // Add the pre-built actions
        for (final DeployToolActions actionName : DeployToolActions.values() ) {
            if ( actionName.getAction().getButtonOnlyIcon() != null ) { // Don't add items to the toolbar that have no button-only icon!
                if ( !actionName.equals(DeployToolActions.PACKAGE) || argPackageSupport ) {
                    // Tools are registered under lower-case names, and the default layout below
                    // refers to them by names such as "build" and "package".
                    toolbarDefinition.add(actionName.toString().toLowerCase(Locale.ENGLISH), actionName.getAction());
                }
            }
        }

        // Add the actions combo box with the gear icon
        toolbarDefinition.add("actions", BuiltInResources.getString("tooltip.actions"), argActionsComponent, DocumentIcon.ACTIONS.getIcon());

        // Default order: history, build, package when supported, then actions.
        List<String> toolbarItemList = new Vector<String>();
        toolbarItemList.add("history");
        toolbarItemList.add("build");
        if ( argPackageSupport ) {
            toolbarItemList.add("package");
        }
        toolbarItemList.add("actions");

        DTToolBarConfiguration defaultConfig = new DTToolBarConfiguration(toolbarItemList);
        fInfo = new DTToolBarInfo("deploytool", BuiltInResources.getString("title"), toolbarDefinition, defaultConfig);
        // The toolbar first appears in the default layout; the registrant's initializer then
        // replaces it with the loaded one.
        fToolBar = DTToolBarFactory.createToolBar(fInfo, defaultConfig, DeployTool.getInstance());

        // Support for the customize toolbar menu item...
        final MJPopupMenu toolbarPopupMenu = new MJPopupMenu();
        toolbarPopupMenu.add(new MJAbstractAction(BuiltInResources.getString("toolbar.popup.customize")) {
            public void actionPerformed(final ActionEvent e) {
                MLDesktop.getInstance().showToolBarCustomizationPanel(fInfo.getKey());
            }
        });
        // Opens the customize menu on a Mac popup trigger, or on release of the right button on
        // other platforms.
        final MouseListener toolbarPopupMenuMouseListener = new MouseAdapter() {
            public void mouseReleased(final MouseEvent event) {
                if(MJUtilities.isMacintoshPopupTrigger(event) || ((!PlatformInfo.isMacintosh()) && SwingUtilities.isRightMouseButton(event))) {
                    toolbarPopupMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        };
        fToolBar.addMouseListener(toolbarPopupMenuMouseListener);

        // Register with the DTToolBarRegistry so that customizations are applied to the toolbar and saved.
        // The registrant starts out with the saved configuration, or the default one.
        final DTToolBarRegistry tbReg = MLDesktop.getInstance().getToolBarRegistry();
        tbReg.register(fInfo.getKey(), new DTToolBarRegistry.Registrant() {
            private DTToolBarConfiguration fConfig;
            {updateToolBars(fInfo.getKey(), load(fInfo.getToolSet(), fInfo.getDefaultConfig(), fPluginKey));}

            public String getToolBarLabel(final String toolBarKey) { return fInfo.getLabel(); }
            public DTToolBarInfo getToolBarInfo(final String toolBarKey) { return fInfo; }
            public DTToolBarConfiguration getToolBarConfiguration(final String toolBarKey) { return fConfig; }
            // Stores, saves and applies each layout it is given, so every customization is
            // persisted immediately.
            public void updateToolBars(String toolBarKey, DTToolBarConfiguration config) {
                fConfig = config;
                save(fConfig, fPluginKey);
                DTToolBarFactory.udpateToolBar(fToolBar, fInfo.getToolSet(), fConfig, DeployTool.getInstance());
                // Attach the popup menu listener once to each of the rebuilt toolbar components
                for (int index=0; index < fToolBar.getComponentCount(); index++) {
                    // Removing first keeps components that survive the rebuild from collecting a
                    // second copy of the listener.
                    fToolBar.getComponent(index).removeMouseListener(toolbarPopupMenuMouseListener);
                    fToolBar.getComponent(index).addMouseListener(toolbarPopupMenuMouseListener);
                }
            }
        });
    }

    void dispose() {
        // Afterwards the registry no longer applies customizations to this toolbar.
        MLDesktop.getInstance().getToolBarRegistry().unregister(fInfo.getKey());
    }


    JToolBar getComponent() {
        return fToolBar;
    }

    /**
     * Writes the layout as UTF-8 XML to deploytool_toolbar_<key>.xml in the preference directory,
     * replacing any earlier file; failures are logged and not thrown.
     */
    static void save(final DTToolBarConfiguration argConfig, final String argPluginKey) {
        try {
            final File toolBarFile = new File(new File(Prefs.getPropertyDirectory()), "deploytool_toolbar_" + argPluginKey + ".xml");
            final FileOutputStream toolBarFileOutputStream = new FileOutputStream(toolBarFile);
            final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            final Document layoutDocument = builder.newDocument();
            Node layoutElement = argConfig.toXML(layoutDocument, null);
            layoutDocument.appendChild(layoutElement);
            final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(toolBarFileOutputStream, "utf-8");
            XMLUtils.serializeXML(layoutDocument, outputStreamWriter, "utf-8");
            toolBarFileOutputStream.close();
        } catch(Exception toolBarLoi) {
            Log.logException(toolBarLoi);
        }
    }

    /**
     * Returns defaultConfig when neither file exists, or when the file cannot be read or parsed.
     */
    static DTToolBarConfiguration load(final DTToolSet toolSet, final DTToolBarConfiguration defaultConfig, final String argPluginKey) {
        // Fall back to the toolbar file that is not specific to a plugin
        File toolBarFile = new File(new File(Prefs.getPropertyDirectory()), "deploytool_toolbar_" + argPluginKey + ".xml");
        if (!toolBarFile.exists()) {
            toolBarFile = new File(new File(Prefs.getPropertyDirectory()), "deploytool_toolbar_" + NON_PLUGIN_SPECIFIC_KEY + ".xml");
        }

        DTToolBarConfiguration config = defaultConfig;
        if(toolBarFile.exists()) {
            try {
                final FileInputStream toolBarFileInputStream = new FileInputStream(toolBarFile);
                // The inner finally closes the stream even when parsing fails, and the outer catch
                // then falls back to the default.
                try {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(toolBarFileInputStream, "utf-8"));
                    final SimpleDOMParser parser = new SimpleDOMParser();
                    final SimpleElement toolBarLayoutElement = parser.parse(reader);
                    config = DTToolBarFactory.reconcile(toolSet, new DTToolBarConfiguration(toolBarLayoutElement), defaultConfig);
                } finally {
                    toolBarFileInputStream.close();
                }
            } catch(Exception argE) {
                // use the default configuration
                config = defaultConfig;
            }
        }
        return config;
    }
}
