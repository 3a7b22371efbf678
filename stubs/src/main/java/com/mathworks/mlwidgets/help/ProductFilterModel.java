// Stand-in for the maker's help widgets: the products chosen in the doc center preferences, and whether
// products that are not installed are shown.
package com.mathworks.mlwidgets.help;

import com.mathworks.product.util.ProductIdentifier;

import java.util.Set;

public class ProductFilterModel {
    private final Set<ProductIdentifier> fProducts;
    private final boolean fShowUninstalled;

    public ProductFilterModel(Set<ProductIdentifier> products, boolean showUninstalled) {
        fProducts = products;
        fShowUninstalled = showUninstalled;
    }

    Set<ProductIdentifier> getSelectedProducts() {
        return fProducts;
    }

    boolean isShowUninstalledProducts() {
        return fShowUninstalled;
    }
}
