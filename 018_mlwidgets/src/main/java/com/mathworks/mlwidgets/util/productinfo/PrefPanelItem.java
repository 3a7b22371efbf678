package com.mathworks.mlwidgets.util.productinfo;

/**
 * A preference-panel entry of a product's information file. No caller reads one yet.
 */
public class PrefPanelItem {
}
