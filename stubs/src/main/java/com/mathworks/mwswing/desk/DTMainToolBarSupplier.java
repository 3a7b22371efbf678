// Stand-in for the maker's docking desktop framework: DTMainToolBarSupplier, what makes the main frame's
// customizable tool bars. Each DTToolBarInfo of the subclass becomes a tool bar of the frame showing the tools
// of its configuration (at first the default one), registered with the desktop's tool bar registry under its
// key, so that a customization applies a new configuration to it.
package com.mathworks.mwswing.desk;

import javax.swing.JToolBar;

public abstract class DTMainToolBarSupplier {
    protected final Desktop fDesktop;

    public DTMainToolBarSupplier(Desktop desktop) {
        fDesktop = desktop;
    }

    protected abstract DTToolBarInfo[] getToolBarInfo();

    /** Adds the tool bars to the frame and registers them. */
    void addToolBars(final DTFrame frame) {
        for (final DTToolBarInfo info : getToolBarInfo()) {
            final JToolBar toolBar = DTToolBarFactory.createToolBar(info, info.getDefaultConfig(), frame);
            frame.getToolBarContainer().addToolBar(toolBar, info.getKey() + "ToolBar");
            fDesktop.getToolBarRegistry().register(info.getKey(), new DTToolBarRegistry.Registrant() {
                private DTToolBarConfiguration fConfiguration = info.getDefaultConfig();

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
                    DTToolBarFactory.udpateToolBar(toolBar, info.getToolSet(), configuration, frame);
                }
            });
        }
    }
}
