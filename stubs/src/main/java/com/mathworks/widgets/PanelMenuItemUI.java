// Stand-in for the maker's widget library PanelMenuItemUI: menu item look.
package com.mathworks.widgets;

public class PanelMenuItemUI extends javax.swing.plaf.basic.BasicMenuItemUI {
}
