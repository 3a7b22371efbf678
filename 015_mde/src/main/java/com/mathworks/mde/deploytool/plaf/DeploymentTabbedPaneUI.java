package com.mathworks.mde.deploytool.plaf;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Look of the tool's Build and Package tabs: tabs without a border around the page.
 */
public final class DeploymentTabbedPaneUI extends BasicTabbedPaneUI {
    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
    }
}
