package com.mathworks.mde.deploytool.settingsui;

/**
 * The GUI style for the EnumWidget
 */
public enum EnumWidgetStyle {
    /**
     * Radio buttons laid out in a row; vertical lays them out in a column.
     */
    RADIO_HORIZONTAL,
    RADIO_VERTICAL,
    COMBO_BOX
}
