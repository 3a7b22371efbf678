package com.mathworks.hg.peer.types;

import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * The look of a slider uicontrol on Windows: the basic scroll bar look, the same in every look
 * and feel.
 */
public class MatlabSliderUI extends BasicScrollBarUI {
}
