// Stand-in for the maker's tool strip framework (not rebuilt): a panel of the tool strip.
package com.mathworks.toolstrip.components;

import javax.swing.JPanel;

public class TSPanel extends JPanel {
}
