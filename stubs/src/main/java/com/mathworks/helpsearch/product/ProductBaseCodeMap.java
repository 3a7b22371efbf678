// Stand-in for the maker's documentation search library: the documented products by their base code (the
// code of the product of the same name, ProductIdentifier.getBaseCode).
package com.mathworks.helpsearch.product;

import com.mathworks.product.util.ProductIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ProductBaseCodeMap {
    private final List<DocProduct> fProducts;

    ProductBaseCodeMap(List<DocProduct> products) {
        fProducts = products;
    }

    public Collection<DocProduct> getDocProductsForBaseCodes(Set<String> baseCodes) {
        List<DocProduct> found = new ArrayList<DocProduct>();
        for (DocProduct product : fProducts) {
            ProductIdentifier id = ProductIdentifier.get(product.getDisplayName());
            if (id != null && baseCodes.contains(id.getBaseCode())) {
                found.add(product);
            }
        }
        return found;
    }
}
