// Stand-in for the maker's help widgets: the help of one installed product: its name, the short name and
// folder of its documentation (its info.xml help location under the doc root), its icon, and whether the
// product filter selects it.
package com.mathworks.mlwidgets.help;

import java.io.File;

public class HelpInfoItem {
    private final String fProductName;
    private final File fHelpFolder;
    private final String fIconLoc;
    private boolean fSelected;

    HelpInfoItem(String productName, File helpFolder, String iconLoc) {
        fProductName = productName;
        fHelpFolder = helpFolder;
        fIconLoc = iconLoc;
        fSelected = HelpPrefs.isInstalledProductSelected(productName);
    }

    public String getProductName() {
        return fProductName;
    }

    /** The name of the product's documentation folder, e.g. "matlab". */
    public String getShortName() {
        return fHelpFolder.getName();
    }

    public String getHelpLoc() {
        return fHelpFolder.getPath();
    }

    public String getHelpIconLoc() {
        return fIconLoc;
    }

    /** The address of the documentation folder, ending in "/", to which a page's path is added. */
    public String getUrlPrefix() {
        return fHelpFolder.toURI().toString();
    }

    /** Whether the product documents functions: its folder has a ref folder of reference pages. */
    public boolean hasRefPages() {
        return new File(fHelpFolder, "ref").isDirectory();
    }

    /** Every product here is documented on its own (none is an add-on of another). */
    public boolean isToplevel() {
        return true;
    }

    public HelpInfoItem[] getHelpAddons() {
        return new HelpInfoItem[0];
    }

    public boolean isSelected() {
        return fSelected;
    }

    public void setSelected(boolean selected) {
        fSelected = selected;
    }
}
