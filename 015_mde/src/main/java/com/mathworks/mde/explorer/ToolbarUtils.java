/*
 * Styles explorer toolbars, registers them with the desktop toolbar registry and stores their
 * layouts as XML. register attaches a right-click popup offering customization, then registers a
 * registrant whose initializer loads the saved layout, or the default one, and applies it without
 * saving. Later layout changes from the desktop arrive through updateToolBars, which saves the
 * layout to the preference directory and rebuilds the toolbar. Each rebuild reapplies the styling
 * and the popup listener to the current buttons. save and load share one file name per toolbar
 * key.
 */
package com.mathworks.mde.explorer;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarFactory;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolBarRegistry;
import com.mathworks.mwswing.desk.DTToolSet;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.PickerButton;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

final class ToolbarUtils
{
    private ToolbarUtils() { }

    /**
     * Clean up default platform specific styling of toolbars.
     */
    public static JToolBar fixLook(JToolBar toolbar)
    {
        // Not floatable, with an empty border of 2 pixels above, 4 below and none at the sides.
        toolbar.setFloatable(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder(2, 0, 4, 0));
        return toolbar;
    }

    /**
     * Register the toolbar with the desktop toolbar registry and attach a customization popup.
     */
    public static void register(final DTToolBarInfo argInfo, final JToolBar argComponent)
    {
        final MJPopupMenu popup = new MJPopupMenu();
        popup.add(new MJAbstractAction(ExplorerResources.getString("toolbar.popup.customize")) {
            public void actionPerformed(ActionEvent argEvent)
            {
                MLDesktop.getInstance().showToolBarCustomizationPanel(argInfo.getKey());
            }
        });
        final MouseAdapter contextListener = new MouseAdapter() {

            public void mouseReleased(MouseEvent argEvent)
            {
                // On the Mac the platform popup trigger decides; elsewhere a right-button release
                // opens the popup at the click point.
                if (MJUtilities.isMacintoshPopupTrigger(argEvent) ||
                    (!PlatformInfo.isMacintosh() && SwingUtilities.isRightMouseButton(argEvent))) {
                    popup.show(argEvent.getComponent(), argEvent.getX(), argEvent.getY());
                }
            }
        };
        // Set on the toolbar itself; its buttons get the same listener through addToComponents
        // after every rebuild.
        argComponent.addMouseListener(contextListener);
        final DTToolBarRegistry registry = MLDesktop.getInstance().getToolBarRegistry();
        registry.register(argInfo.getKey() , new DTToolBarRegistry.Registrant() {

            private DTToolBarConfiguration fConfig;
            {
                // Runs during construction, before the registry receives the registrant, so
                // fConfig is set before getToolBarConfiguration can be called. argSave is false so
                // the layout just loaded is not written back.
                this.updateToolbars(false, argInfo.getKey(), ToolbarUtils.load(argInfo.getKey(),
                                                                               argInfo.getToolSet(),
                                                                               argInfo.getDefaultConfig()));
            }

            public String getToolBarLabel(String argKey)
            {
                return argInfo.getLabel();
            }

            public DTToolBarInfo getToolBarInfo(String argKey)
            {
                return argInfo;
            }

            public DTToolBarConfiguration getToolBarConfiguration(String argKey)
            {
                return fConfig;
            }

            public void updateToolBars(String argKey, DTToolBarConfiguration argConfig)
            {
                // Layout changes coming from the desktop are saved, unlike the initial load.
                updateToolbars(true, argKey, argConfig);
            }
            
            public void updateToolbars(boolean argSave, String argKey, DTToolBarConfiguration argConfig)
            {
                fConfig = argConfig;
                if (argSave) ToolbarUtils.save(argInfo, fConfig);
                // The toolbar is rebuilt from the tool set and the new layout, then styled again
                // and its buttons given the context listener.
                DTToolBarFactory.udpateToolBar(argComponent, argInfo.getToolSet(), fConfig, Explorer.getInstance());
                ToolbarUtils.fixLook(argComponent);
                ToolbarUtils.addToComponents(argComponent, contextListener);
            }
         });
     }

     /**
      * Attach mouse listener to all relevant toolbar controls.
      */
    static void addToComponents(JComponent argComponent, MouseListener argListener)
    {
        for (int i = 0; i < argComponent.getComponentCount(); i++) {
            Component comp = argComponent.getComponent(i);
            // Removing first keeps repeated calls from adding the listener twice. Only buttons get
            // it back, and picker buttons are searched for buttons inside them.
            comp.removeMouseListener(argListener);
            if (comp instanceof JButton) {
                comp.addMouseListener(argListener);
            }
            else if (comp instanceof PickerButton) {
                addToComponents((JComponent) comp, argListener);
            }
        }
    }

    /**
     * Persist the current toolbar layout as XML.
     */
    static void save(DTToolBarInfo argInfo, DTToolBarConfiguration argConfig)
    {
        OutputStreamWriter writer = null;
        try {
            // The file name is "doc_toolbar_" + key + "_r5.xml" in the preference directory; load
            // builds the same name, so both must change together.
            final File f = new File(new File(Prefs.getPropertyDirectory()), "doc_toolbar_" + argInfo.getKey() + "_r5.xml");  //NON-NLS
            final FileOutputStream stream = new FileOutputStream(f);
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The layout's XML element becomes the document root.
            doc.appendChild(argConfig.toXML(doc, null));
            writer = new OutputStreamWriter(stream, "utf-8");  //NON-NLS
            XMLUtils.serializeXML(doc, writer, "utf-8");  //NON-NLS
            stream.close();

        } catch (Exception ex) {
            // Any failure while writing is logged and not rethrown, so the toolbar update carries
            // on.
            Log.logException(ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    // pass
                }
            }
        }
     }

     /**
      * Load a toolbar configuration.
      *
      * @param argKey
      * @param argDefaultTools
      * @param argDefaultConfig
      */
    static DTToolBarConfiguration load(String argKey,
                                DTToolSet argDefaultTools,
                                DTToolBarConfiguration argDefaultConfig)
    {
        final File f = new File(new File(Prefs.getPropertyDirectory()),
                                                    "doc_toolbar_" + argKey + "_r5.xml");  //NON-NLS
        DTToolBarConfiguration config = argDefaultConfig;
        // Without a saved file the default layout is returned unchanged.
        if (f.exists()) {
            BufferedReader buffer = null;
            try {
                final FileInputStream stream = new FileInputStream(f);
                buffer = new BufferedReader(new InputStreamReader(stream, "utf-8"));  //NON-NLS
                SimpleElement elem = (new SimpleDOMParser()).parse(buffer);
                // The saved layout is reconciled with the default tool set and layout before use
                // rather than taken as is.
                config = DTToolBarFactory.reconcile(argDefaultTools, new DTToolBarConfiguration(elem), argDefaultConfig);
                stream.close();
            } catch (Exception ex) {
                // Any read or parse failure falls back to the default layout, without logging.
                config = argDefaultConfig;
                // Toss and move on.
            } finally {
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (IOException ex) {
                        // pass
                    }
                }
            }
        }
        return config;
    }
}
