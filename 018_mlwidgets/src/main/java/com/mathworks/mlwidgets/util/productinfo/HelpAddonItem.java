package com.mathworks.mlwidgets.util.productinfo;

/**
 * A help add-on entry of a product's information file. No caller reads one yet.
 */
public class HelpAddonItem {
}
