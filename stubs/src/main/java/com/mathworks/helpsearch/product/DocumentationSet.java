// Stand-in for the maker's documentation search library: the documentation set, the products of the
// installation (their info.xml files, as ProductInfoUtils reads them) whose help location is a folder under
// the doc root; a product's short name is the name of that folder.
package com.mathworks.helpsearch.product;

import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentationSet {
    private final List<DocProduct> fProducts = new ArrayList<DocProduct>();

    /** The set of the products documented under the folder. */
    public DocumentationSet(File docRoot) {
        for (Product product : ProductInfoUtils.getAllProductsInfo()) {
            String location = product.getHelpLoc();
            if (location != null) {
                File folder = new File(location.replace("$docroot", docRoot.getPath()));
                if (new File(folder, "index.html").isFile()) {
                    fProducts.add(new DocProduct(folder.getName(), product.getName()));
                }
            }
        }
    }

    public List<DocProduct> getAllProducts() {
        return fProducts;
    }

    public DocProduct getProductByShortName(String shortName) {
        for (DocProduct product : fProducts) {
            if (product.getShortName().equals(shortName)) {
                return product;
            }
        }
        return null;
    }

    /** The product's item; with no name, the item of the whole documentation. */
    public DocSetItem getDocSetItemByShortName(String shortName) {
        return shortName == null ? new DocSetItem("") : getProductByShortName(shortName);
    }

    public ProductBaseCodeMap getBaseCodeMap() {
        return new ProductBaseCodeMap(fProducts);
    }

    /** The documentation here is in English. */
    public LanguageLocale getLanguage() {
        return LanguageLocale.ENGLISH;
    }
}
