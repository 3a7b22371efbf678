// Stand-in for the maker's docking desktop framework: DTMainToolBarSupplier, what makes the main frame's
// customizable tool bars. Each DTToolBarInfo of the subclass becomes a tool bar of the frame showing the tools
// of its configuration (the one saved at the last customization, else the default one), registered with the
// desktop's tool bar registry under its key, so that a customization applies a new configuration to it and
// saves it beside the desktop's layout file (<desktop name><key>ToolBar.xml).
package com.mathworks.mwswing.desk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.JToolBar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.xml.XMLUtils;

public abstract class DTMainToolBarSupplier {
    protected final Desktop fDesktop;

    public DTMainToolBarSupplier(Desktop desktop) {
        fDesktop = desktop;
    }

    protected abstract DTToolBarInfo[] getToolBarInfo();

    /** Adds the tool bars to the frame and registers them. */
    void addToolBars(final DTFrame frame) {
        for (final DTToolBarInfo info : getToolBarInfo()) {
            final File file = new File(fDesktop.getInitFile(false).getParentFile(), fDesktop.getName() + info.getKey() + "ToolBar.xml");
            DTToolBarConfiguration saved = info.getDefaultConfig();
            try (InputStream in = new FileInputStream(file)) {
                saved = DTToolBarFactory.reconcile(info.getToolSet(), new DTToolBarConfiguration(SimpleDOMUtils.read(in)), saved);
            } catch (Exception e) {
                // none saved, or not readable: the default one
            }
            final DTToolBarConfiguration start = saved;
            final JToolBar toolBar = DTToolBarFactory.createToolBar(info, start, frame);
            frame.getToolBarContainer().addToolBar(toolBar, info.getKey() + "ToolBar");
            fDesktop.getToolBarRegistry().register(info.getKey(), new DTToolBarRegistry.Registrant() {
                private DTToolBarConfiguration fConfiguration = start;

                public String getToolBarLabel(String key) {
                    return info.getLabel();
                }

                public DTToolBarInfo getToolBarInfo(String key) {
                    return info;
                }

                public DTToolBarConfiguration getToolBarConfiguration(String key) {
                    return fConfiguration;
                }

                public void updateToolBars(String key, DTToolBarConfiguration configuration) {
                    fConfiguration = configuration;
                    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                        xml.appendChild(configuration.toXML(xml, null));
                        XMLUtils.serializeXML(xml, out, "utf-8");
                    } catch (Exception e) {
                        // the configuration is kept for this session only
                    }
                    DTToolBarFactory.udpateToolBar(toolBar, info.getToolSet(), configuration, frame);
                }
            });
        }
    }
}
