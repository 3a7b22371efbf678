// Stand-in for the maker's help widgets: the products of the documentation set that the help preferences'
// product filter selects (all of them while the filter is off).
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;

import java.util.LinkedHashSet;
import java.util.Set;

public class MLProductFilter {
    private final DocumentationSet fDocSet;

    MLProductFilter(DocumentationSet docSet) {
        fDocSet = docSet;
    }

    public Set<DocProduct> getSelectedProducts() {
        Set<DocProduct> selected = new LinkedHashSet<DocProduct>();
        for (DocProduct product : fDocSet.getAllProducts()) {
            if (!HelpPrefs.getProductFilterEnabled() || HelpPrefs.isInstalledProductSelected(product.getDisplayName())) {
                selected.add(product);
            }
        }
        return selected;
    }
}
