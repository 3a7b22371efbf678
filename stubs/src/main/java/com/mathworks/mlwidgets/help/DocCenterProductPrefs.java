// Stand-in for the maker's help widgets: stores the products chosen in the doc center preferences: the
// installed ones and the others, each list as ";Name;Name", and whether the others are shown.
package com.mathworks.mlwidgets.help;

import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.Prefs;

public class DocCenterProductPrefs {
    public static void setSelectedProductPreferences(ProductFilterModel model) {
        StringBuilder installed = new StringBuilder();
        StringBuilder uninstalled = new StringBuilder();
        java.util.Collection<ProductIdentifier> installedProducts = HelpPrefs.getInstalledProducts();
        for (ProductIdentifier id : model.getSelectedProducts()) {
            (installedProducts.contains(id) ? installed : uninstalled).append(';').append(id.getName());
        }
        HelpPrefs.saveSelectedProducts(installed.toString());
        Prefs.setStringPref(HelpPrefs.SELECTED_UNINSTALLED, uninstalled.toString());
        Prefs.setBooleanPref(HelpPrefs.SHOW_UNINSTALLED, model.isShowUninstalledProducts());
    }
}
