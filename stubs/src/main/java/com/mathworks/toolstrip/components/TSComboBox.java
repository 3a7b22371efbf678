// Stand-in for the maker's tool strip framework (not rebuilt): a combo box of the tool strip.
package com.mathworks.toolstrip.components;

import javax.swing.JComboBox;

public class TSComboBox extends JComboBox {
}
