// Stand-in for the maker's docking desktop framework: DTToolBarFactory builds a tool bar from a
// tool set and a configuration.
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import com.mathworks.mwswing.MJToolBar;

public class DTToolBarFactory {
    public static JToolBar createToolBar(DTToolBarInfo info, DTToolBarConfiguration config, Component owner) {
        JToolBar toolBar = new MJToolBar();
        toolBar.setName(info.getKey() + "ToolBar");
        udpateToolBar(toolBar, info.getToolSet(), config, owner);
        return toolBar;
    }

    /** Fills the tool bar anew with the configured tools. */
    public static void udpateToolBar(JToolBar toolBar, DTToolSet toolSet, DTToolBarConfiguration config, Component owner) {
        toolBar.removeAll();
        for (String key : config.getKeys()) {
            Object tool = toolSet.getTool(key);
            if (DTToolBarConfiguration.SEPARATOR.equals(key)) {
                toolBar.addSeparator();
            } else if (tool instanceof Action) {
                JButton button = toolBar.add((Action) tool);
                button.setName(key);
                if (button.getIcon() != null && !toolSet.includeLabelOnBar(key)) {
                    button.setHideActionText(true);
                    button.setToolTipText(String.valueOf(((Action) tool).getValue(Action.NAME)));
                }
            } else if (tool instanceof JComponent) {
                toolBar.add((JComponent) tool);
            }
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    /** The saved configuration less the keys the tool set no longer has. */
    public static DTToolBarConfiguration reconcile(DTToolSet toolSet, DTToolBarConfiguration saved, DTToolBarConfiguration defaultConfig) {
        List<String> keys = new ArrayList<String>();
        for (String key : saved.getKeys()) {
            if (toolSet.contains(key) || DTToolBarConfiguration.SEPARATOR.equals(key)) {
                keys.add(key);
            }
        }
        return new DTToolBarConfiguration(keys);
    }
}
