// Stand-in for the maker's help widgets: facts about the doc center: whether classic (helptoc.xml)
// documentation is installed, the products the help preferences select, and the examples page of a product.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.product.util.ProductIdentifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocCenterUtils {
    /** Whether an installed product has documentation in the classic form, a contents file (helptoc.xml). */
    public static boolean hasClassicDoc() {
        for (HelpInfoItem item : HelpInfo.getInstalledProductHelpInfo()) {
            if (new File(item.getHelpLoc(), "helptoc.xml").isFile()) {
                return true;
            }
        }
        return false;
    }

    /** The installed products the product filter selects (all of them while it is off). */
    public static Collection<ProductIdentifier> getSelectedInstalledProductIdentifiers() {
        List<ProductIdentifier> selected = new ArrayList<ProductIdentifier>();
        for (ProductIdentifier id : HelpPrefs.getInstalledProducts()) {
            if (!HelpPrefs.getProductFilterEnabled() || HelpPrefs.isInstalledProductSelected(id.getName())) {
                selected.add(id);
            }
        }
        return selected;
    }

    public static String getExamplesUrlForDemoCommand(String category, String product) {
        return getExamplesUrlForDemoCommand(DocCenterDocConfig.getInstance(), category, product);
    }

    /**
     * The examples page of the product (its examples.html in the doc center), or null when the product has
     * none: its demos are then the classic ones. With no product named, the page of the first product that
     * has one.
     */
    public static String getExamplesUrlForDemoCommand(DocConfig docConfig, String category, String product) {
        File root = new File(HelpPrefs.getDocCenterRoot());
        for (DocProduct docProduct : docConfig.getDocumentationSet().getAllProducts()) {
            boolean named = product == null || product.isEmpty() || product.equalsIgnoreCase(docProduct.getDisplayName())
                || product.equalsIgnoreCase(docProduct.getShortName());
            if (named && new File(new File(root, docProduct.getShortName()), "examples.html").isFile()) {
                return docConfig.getDocRoot().buildDocSetItemUrl(docProduct, "examples.html").toString();
            }
        }
        return null;
    }
}
