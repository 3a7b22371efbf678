/*
 * Builds the deploy tool's toolbar, gives it a right-click menu that opens the desktop's
 * customization panel, and registers it with the desktop toolbar registry so the user's
 * arrangement survives restarts. register() assembles the tool set, the default arrangement and
 * the toolbar. It then hands the registry a registrant whose initializer calls load() and feeds
 * the result to updateToolBars(). updateToolBars() stores the configuration, writes it with
 * save(), rebuilds the toolbar and re-attaches the context listener. save() and load() share one
 * XML file in the preference directory.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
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
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

final class ToolbarCustomizationUtils {
    private ToolbarCustomizationUtils() {}

    /**
     * Register instance of toolbar
     */
    static JToolBar register(JComponent actionsComponent, JComponent historyComponent) {
        //
        // Create the tool set for the build toolbar
        //
        final DTToolSet set = new DTToolSet() {
            @Override
            public boolean includeLabelOnBar(final String toolName) {
                // Returning false for every tool name means no tool asks for its label to appear
                // on the bar.
                return false;
            }
        };

        //
        // Register the standard toolbar elements
        //
        set.add("history", BuiltInResources.getString("history.toolbar.label"),
            historyComponent, ComponentIcon.COMBO_BOX.getIcon());

        //
        // Register the remaining pieces
        //
        for (DeployToolActions action : DeployToolActions.values()) {
            // Only actions that have a button-only icon become tools. The key is the enum name
            // lower-cased with the English locale, so it does not change with the default locale.
            // The default arrangement below refers to tools by these keys.
            if (action.getAction().getButtonOnlyIcon() != null)
                set.add(action.toString().toLowerCase(Locale.ENGLISH), action.getAction());
        }
        set.add("actions", BuiltInResources.getString("tooltip.actions"),
                actionsComponent, DocumentIcon.ACTIONS.getIcon());

        //
        // Create the default arrangement
        //
        final List<String> elements = new Vector<String>();
        // Default order, left to right: history combo, build, package, actions. The customization
        // panel presumably resets to this, and load() falls back to it.
        elements.add("history");
        elements.add("build");
        elements.add("package");
        elements.add("actions");
        final DTToolBarConfiguration config = new DTToolBarConfiguration(elements);
        final DTToolBarInfo info = new DTToolBarInfo("deploytool",
                BuiltInResources.getString("title"), set, config);
        // The toolbar is first built from the default arrangement. The registrant created below
        // then replaces that with the saved arrangement.
        final JToolBar toolBar = DTToolBarFactory.createToolBar(info, config, DeployTool.getInstance());

        //
        // Add the context menu
        //
        final MJPopupMenu popup = new MJPopupMenu();
        popup.add(new MJAbstractAction(BuiltInResources.getString("toolbar.popup.customize")) {
            public void actionPerformed(ActionEvent e) {
                MLDesktop.getInstance().showToolBarCustomizationPanel(info.getKey());
            }
        });
        // Shows the popup on release: on a Mac when MJUtilities reports a popup trigger, elsewhere
        // on a right-button release.
        final MouseAdapter contextListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent ev) {
                if (MJUtilities.isMacintoshPopupTrigger(ev) ||
                        (!PlatformInfo.isMacintosh() && SwingUtilities.isRightMouseButton(ev))) {
                    popup.show(ev.getComponent(), ev.getX(), ev.getY());
                }
            }
        };

        // This covers only the bare toolbar. Its child components get the same listener in
        // updateToolBars().
        toolBar.addMouseListener(contextListener);

        //
        // Register the state management. We have to do this in line or else
        // we can't see the local variables
        //
        MLDesktop.getInstance().getToolBarRegistry().register(info.getKey(),
                new DTToolBarRegistry.Registrant() {
                    // The current arrangement. It is assigned in the initializer, before the
                    // registrant reaches the registry, so getToolBarConfiguration() does not
                    // return null there.
                    private DTToolBarConfiguration fConfig;

                    {
                        // Apply the saved configuration right away
                        updateToolBars(info.getKey(),
                                ToolbarCustomizationUtils.load(info.getToolSet(), info.getDefaultConfig()));
                    }

                    public String getToolBarLabel(String keyString) {
                        return info.getLabel();
                    }

                    public DTToolBarInfo getToolBarInfo(String keyString) {
                        return info;
                    }

                    public DTToolBarConfiguration getToolBarConfiguration(String keyString) {
                        return this.fConfig;
                    }

                    // Called at construction and when the arrangement changes. It saves on every
                    // call, so the file is rewritten on each startup as well.
                    public void updateToolBars(String keyString, DTToolBarConfiguration config) {
                        this.fConfig = config;
                        ToolbarCustomizationUtils.save(this.fConfig);
                        // The rebuild may replace the toolbar's children, which is why the
                        // listener loop follows it.
                        DTToolBarFactory.udpateToolBar(toolBar, info.getToolSet(), this.fConfig, DeployTool.getInstance());
                        // Removing before adding keeps a component that survives the rebuild from
                        // getting the listener twice and showing the popup twice.
                        for (int ii = 0; ii < toolBar.getComponentCount(); ++ii) {
                            toolBar.getComponent(ii).removeMouseListener((MouseListener)contextListener);
                            toolBar.getComponent(ii).addMouseListener((MouseListener)contextListener);
                        }
                    }
                });

        return toolBar;
    }

    /**
     * Save the toolbar configuration
     */
    static void save(DTToolBarConfiguration config) {
        try {
            // Same file name as in load(); the two must stay in step.
            final File out = new File(new File(Prefs.getPropertyDirectory()), "deploytool_toolbar_9b.xml");
            final FileOutputStream stream = new FileOutputStream(out);
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The configuration serializes itself as the document's root element.
            doc.appendChild(config.toXML(doc, null));
            XMLUtils.serializeXML(doc, new OutputStreamWriter(stream, "utf-8"), "utf-8");
            stream.close();
        } catch (Exception e) {
            // Failures are only logged, so updateToolBars() still rebuilds the toolbar when the
            // file cannot be written.
            Log.logException(e);
        }
    }

    /**
     * Load the saved toolbar configuration, reconciled against the tool set
     * and the default configuration. Falls back to the default if there is no
     * saved configuration or it can't be read.
     */
    static DTToolBarConfiguration load(DTToolSet set, DTToolBarConfiguration defaultConfig) {
        final File in = new File(new File(Prefs.getPropertyDirectory()), "deploytool_toolbar_9b.xml");
        // With no saved file, the default arrangement is returned unchanged.
        DTToolBarConfiguration out = defaultConfig;
        if (in.exists()) {
            try {
                final FileInputStream stream = new FileInputStream(in);
                try {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
                    SimpleElement el = new SimpleDOMParser().parse(reader);
                    // Reconciling checks the parsed arrangement against the current tool set and
                    // the default configuration, so a file naming tools that no longer exist need
                    // not break the toolbar.
                    out = DTToolBarFactory.reconcile(set, new DTToolBarConfiguration(el), defaultConfig);
                } finally {
                    // Closes the file whether or not parsing succeeds.
                    stream.close();
                }
            } catch (Exception e) {
                // We don't care why it failed since the default is fine anyway
                out = defaultConfig;
            }
        }
        return out;
    }
}
