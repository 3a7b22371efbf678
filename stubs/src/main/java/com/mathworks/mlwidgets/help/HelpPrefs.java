// Stand-in for the maker's help widgets HelpPrefs: the folder of the documentation and the help browser's
// settings (the doc center's root, the product filter and its selected products, the doc language), kept as
// preferences; the installed products, as the installer's list names them.
package com.mathworks.mlwidgets.help;

import com.mathworks.services.Prefs;

public class HelpPrefs {
    public static void setDocRoot(String docRoot) {
        Prefs.setStringPref("HelpDocRoot", docRoot);
    }

    public static String getDocRoot() {
        return Prefs.getStringPref("HelpDocRoot", "");
    }

    private static final String DOC_CENTER_ROOT = "HelpDocCenterRoot";
    private static final String FILTER_ENABLED = "HelpDocCenterFilterEnabled";
    private static final String SELECTED_PRODUCTS = "HelpInstalledProductFilter";
    static final String SHOW_UNINSTALLED = "HelpDocCenterShowUninstalled";
    static final String SELECTED_UNINSTALLED = "HelpUninstalledProductFilter";
    private static final java.util.List<DocRootListener> sDocRootListeners = new java.util.concurrent.CopyOnWriteArrayList<DocRootListener>();

    /** The folder of the documentation the doc center shows: the preference, else the engine's help folder. */
    public static String getDocCenterRoot() {
        String root = Prefs.getStringPref(DOC_CENTER_ROOT, "");
        return root.isEmpty() ? com.mathworks.jmi.Matlab.matlabRoot() + java.io.File.separator + "help" : root;
    }

    public static void setDocCenterRoot(String root) {
        Prefs.setStringPref(DOC_CENTER_ROOT, root);
        for (DocRootListener listener : sDocRootListeners) {
            listener.docRootChanged();
        }
    }

    public static void addDocRootChangeListeners(DocRootListener listener) {
        sDocRootListeners.add(listener);
    }

    public static void removeDocRootChangeListeners(DocRootListener listener) {
        sDocRootListeners.remove(listener);
    }

    /** The listener is told of a change to any of the preferences named. */
    public static void addPrefsListeners(com.mathworks.services.PrefListener listener, String[] keys) {
        for (String key : keys) {
            Prefs.addListener(listener, key);
        }
    }

    public static void removePrefsListeners(com.mathworks.services.PrefListener listener, String[] keys) {
        Prefs.removeListener(listener);
    }

    /** The Swing HTML pane shows the doc center here; no modern (Chromium) browser is rebuilt. */
    public static boolean isDocCenterBrowserSupported() {
        return true;
    }

    public static boolean isModernBrowserAvailable() {
        return false;
    }

    public static boolean getProductFilterEnabled() {
        return Prefs.getBooleanPref(FILTER_ENABLED, false);
    }

    public static void setProductFilterEnabled(boolean enabled) {
        Prefs.setBooleanPref(FILTER_ENABLED, enabled);
    }

    /** The selected products, each after a ";" (e.g. ";Engine;Toolbox"). */
    public static void saveSelectedProducts(String products) {
        Prefs.setStringPref(SELECTED_PRODUCTS, products);
    }

    /** Whether the product is selected; with no selection saved yet, every product is. */
    public static boolean isInstalledProductSelected(String productName) {
        String selected = Prefs.getStringPref(SELECTED_PRODUCTS, null);
        return selected == null || (selected + ";").contains(";" + productName + ";");
    }

    /** Whether the web documentation of products that are not installed is shown too. */
    public static boolean isShowUninstalledProducts() {
        return Prefs.getBooleanPref(SHOW_UNINSTALLED, false);
    }

    /** Whether the product that is not installed is selected (none is until it is saved). */
    public static boolean isUninstalledProductSelected(String productName) {
        return (Prefs.getStringPref(SELECTED_UNINSTALLED, "") + ";").contains(";" + productName + ";");
    }

    public static void setDocLocale(java.util.Locale locale) {
        Prefs.setStringPref("HelpDocLocale", locale.toString());
    }

    /** The installed products, by the numbers of the installer's list (<root>/install/installed_products.txt). */
    public static java.util.Collection<com.mathworks.product.util.ProductIdentifier> getInstalledProducts() {
        java.util.Collection<com.mathworks.product.util.ProductIdentifier> products = new java.util.LinkedHashSet<>();
        for (Object product : com.mathworks.installer.InstalledList.readIn((message, cause) -> { }, com.mathworks.jmi.Matlab.matlabRoot()).getProductList()) {
            com.mathworks.product.util.ProductIdentifier id =
                com.mathworks.product.util.ProductIdentifier.get(((com.mathworks.installer.product.MWProduct) product).getProductNumber());
            if (id != null) {
                products.add(id);
            }
        }
        return products;
    }

    public static java.util.Collection<com.mathworks.product.util.ProductIdentifier> getUninstalledProducts() {
        java.util.Collection<com.mathworks.product.util.ProductIdentifier> products =
            new java.util.ArrayList<>(java.util.Arrays.asList(com.mathworks.product.util.ProductIdentifier.values()));
        products.removeAll(getInstalledProducts());
        return products;
    }
}
