package com.mathworks.hg.peer.types;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The look of a pop-up menu uicontrol on Windows: the basic combo box look, the same in every
 * look and feel.
 */
public class BasicMatlabComboBoxUI extends BasicComboBoxUI {
}
