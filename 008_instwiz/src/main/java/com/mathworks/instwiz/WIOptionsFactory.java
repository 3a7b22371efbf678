package com.mathworks.instwiz;

/**
 * Makes the buttons for an option type such as JOptionPane.YES_NO_OPTION.
 */
public interface WIOptionsFactory {

    WIOptions createOptions(int optionType, int initialValue);
}
