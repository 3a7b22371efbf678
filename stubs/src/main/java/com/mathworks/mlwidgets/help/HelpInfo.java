// Stand-in for the maker's help widgets: the help of the installed products, read from their info.xml files
// (ProductInfoUtils): each product whose help location ($docroot/<folder>) is a folder of the doc root. It
// finds a product's pages and the reference page of a function (<folder>/ref/<function>.html).
package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HelpInfo {
    public static HelpInfoItem[] getInstalledProductHelpInfo() {
        List<HelpInfoItem> items = new ArrayList<HelpInfoItem>();
        for (Product product : ProductInfoUtils.getAllProductsInfo()) {
            String location = product.getHelpLoc();
            if (location != null && product.getName() != null) {
                File folder = new File(location.replace("$docroot", MLHelpServices.getDocRoot()));
                if (folder.isDirectory()) {
                    items.add(new HelpInfoItem(product.getName(), folder,
                        ProductInfoUtils.getAbsolutePath(product.getIconLoc(), product.getFilename())));
                }
            }
        }
        return items.toArray(new HelpInfoItem[0]);
    }

    public static HelpInfoItem[] getToplevelProductHelpInfo() {
        return getInstalledProductHelpInfo();
    }

    public static HelpInfoItem getHelpInfoItemByShortName(String shortName) {
        for (HelpInfoItem item : getInstalledProductHelpInfo()) {
            if (item.getShortName().equals(shortName)) {
                return item;
            }
        }
        return null;
    }

    private static HelpInfoItem getHelpInfoItemByProductName(String productName) {
        for (HelpInfoItem item : getInstalledProductHelpInfo()) {
            if (item.getProductName().equals(productName)) {
                return item;
            }
        }
        return null;
    }

    public static String getHelpLocationForShortName(String shortName) {
        HelpInfoItem item = getHelpInfoItemByShortName(shortName);
        return item == null ? null : item.getHelpLoc();
    }

    /** The address of the product's first page (index.html), or null for a product with no documentation. */
    public static String getProductPageForShortName(String shortName) {
        HelpInfoItem item = getHelpInfoItemByShortName(shortName);
        return item == null || !new File(item.getHelpLoc(), "index.html").isFile() ? null : item.getUrlPrefix() + "index.html";
    }

    public static String getProductShortName(String productName) {
        HelpInfoItem item = getHelpInfoItemByProductName(productName);
        return item == null ? null : item.getShortName();
    }

    public static String getPrefixForProductName(String productName) {
        HelpInfoItem item = getHelpInfoItemByProductName(productName);
        return item == null ? "" : item.getUrlPrefix();
    }

    /** The address of the function's reference page, from the first product that has one; else null. */
    public static String getReferencePageUrl(String functionName) {
        for (HelpInfoItem item : getInstalledProductHelpInfo()) {
            File page = new File(new File(item.getHelpLoc(), "ref"), functionName.toLowerCase() + ".html");
            if (page.isFile()) {
                return page.toURI().toString();
            }
        }
        return null;
    }

    /** As getReferencePageUrl; the flag (look only in the reference pages) changes nothing: only they are looked in. */
    public static String getReferencePageUrl(String functionName, boolean referencePagesOnly) {
        return getReferencePageUrl(functionName);
    }

    /** Whether the product filter of the help preferences lets the product show. */
    public static boolean shouldShowProduct(String productName) {
        return !HelpPrefs.getProductFilterEnabled() || HelpPrefs.isInstalledProductSelected(productName);
    }

    /** Told when the installed products change; the list here is read again on each request. */
    public static void addHelpInfoChangedListener(ActionListener listener) {
        ProductInfoUtils.registerInfoListener(products -> listener.actionPerformed(new java.awt.event.ActionEvent(HelpInfo.class, 0, "changed")));
    }
}
