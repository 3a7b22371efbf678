// Stand-in for the installer library's list of installed products. It reads the plain-text list
// <root>/install/installed_products.txt: one product a line, "number|legal name|version|release|install date";
// blank lines and lines starting with # are skipped. Problems go to the handler.
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstalledList {
    public static final String LIST_FILE = "install" + File.separator + "installed_products.txt";

    private final List<MWProduct> fProducts = new ArrayList<MWProduct>();

    public static InstalledList readIn(InstallerHandler handler, String root) {
        InstalledList list = new InstalledList();
        File file = new File(root, LIST_FILE);
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                try {
                    list.fProducts.add(new MWProduct(Integer.parseInt(f[0].trim()), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim()));
                } catch (RuntimeException e) {
                    handler.error("bad line in " + file + ": " + line, e);
                }
            }
        } catch (IOException e) {
            handler.error("cannot read " + file, e);
        }
        return list;
    }

    public List getProductList() {
        return fProducts;
    }
}
