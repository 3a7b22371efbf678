// Stand-in for the maker's message catalogs: a catalog is read as the resource bundle of that name on the
// class path.
package com.mathworks.fl.i18n;

import java.util.ResourceBundle;

public class XMLMessageSystem {
    public static ResourceBundle getBundle(String catalog) {
        return ResourceBundle.getBundle(catalog);
    }
}
