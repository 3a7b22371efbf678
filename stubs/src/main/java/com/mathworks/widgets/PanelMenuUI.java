// Stand-in for the maker's widget library PanelMenuUI: menu look.
package com.mathworks.widgets;

public class PanelMenuUI extends javax.swing.plaf.basic.BasicMenuUI {
}
