// Stand-in for the maker's help widgets: names and files of demos: the product a demo belongs to, an
// identifier that finds it again in the contents (product/section/label), its demos folder.
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.help.search.DemoSearchResult;

import java.io.File;

public class DemoInfoUtils {
    public static String getDemoProductFullName(DemoTreeItem item) {
        return item.getProduct();
    }

    public static String getDemoProductFullName(DemoSearchResult result) {
        return result.getProduct();
    }

    public static String getIdentifier(DemoInfoItem item) {
        return item.getProduct() + "/" + item.getLabel();
    }

    public static String getIdentifierForTreeNode(DemoTreeItem item) {
        return getIdentifier(item);
    }

    /** The file of a demo's page; the pages here are in one language only. */
    public static String getLocalizedDemoFilename(String filename) {
        return filename;
    }

    /** The folder of the demos file: the demos of a product are in it (e.g. their html folder). */
    public static String getDemosroot(String xmlFilename, String[] demosDirectoryNames) {
        return new File(xmlFilename).getParent();
    }
}
