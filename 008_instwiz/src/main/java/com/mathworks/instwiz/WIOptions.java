package com.mathworks.instwiz;

import javax.swing.AbstractButton;

/**
 * The buttons of an option dialog, and which of them is the default.
 */
public interface WIOptions {

    AbstractButton[] getOptions();

    AbstractButton getDefaultOption();
}
