package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the product information files (info.xml under the installation's toolbox folder) into
 * Products, and answers what the start menu asks about them.
 *
 * An information file looks like:
 * <pre>
 * &lt;productinfo&gt;
 *   &lt;name&gt;Signal Processing&lt;/name&gt;  &lt;type&gt;toolbox&lt;/type&gt;  &lt;icon&gt;signal.gif&lt;/icon&gt;
 *   &lt;help_location&gt;signal&lt;/help_location&gt;
 *   &lt;list&gt;&lt;listitem&gt;&lt;label&gt;FDATool&lt;/label&gt;&lt;callback&gt;fdatool&lt;/callback&gt;&lt;icon&gt;f.gif&lt;/icon&gt;&lt;/listitem&gt;&lt;/list&gt;
 * &lt;/productinfo&gt;
 * </pre>
 */
public class ProductInfoUtils {

    private static final String INFO_FILE = "info.xml";

    private static String sStandaloneMatlabRoot;
    private static Product[] sProducts;
    private static ProjectPluginItem[] sProjectPlugins;
    /** Copied on each change, so a notification walks the listeners as they were when it began. */
    private static final List<InfoListener> sListeners = new CopyOnWriteArrayList<InfoListener>();

    private ProductInfoUtils() {
    }

    /** Used when no engine runs, e.g. by the standalone editor. */
    public static void setStandaloneMatlabRoot(String root) {
        sStandaloneMatlabRoot = root;
        clearAndReparseProducts();
    }

    private static String getMatlabRoot() {
        return sStandaloneMatlabRoot != null ? sStandaloneMatlabRoot : Matlab.matlabRoot();
    }

    /** All products whose information files could be read, sorted by name. */
    public static synchronized Product[] getAllProductsInfo() {
        if (sProducts == null) {
            List<Product> products = new ArrayList<Product>();
            List<File> files = new ArrayList<File>();
            findInfoFiles(new File(getMatlabRoot(), "toolbox"), files);
            for (File f : files) {
                Product p = parse(f);
                if (p != null) {
                    products.add(p);
                }
            }
            sProducts = products.toArray(new Product[0]);
            Arrays.sort(sProducts);
        }
        return sProducts;
    }

    /** Forgets the products read so far, reads them again and tells the listeners. */
    public static void clearAndReparseProducts() {
        Product[] products;
        synchronized (ProductInfoUtils.class) {
            sProducts = null;
            sProjectPlugins = null;
            products = getAllProductsInfo();
        }
        for (InfoListener l : sListeners) {
            l.infoChanged(products);
        }
    }

    public static void registerInfoListener(InfoListener listener) {
        sListeners.add(listener);
    }

    public static void unregisterInfoListener(InfoListener listener) {
        sListeners.remove(listener);
    }

    /** The categories (lower case) of the products that have start-menu items. */
    public static Vector<String> getCategoriesWithDisplayItems() {
        Vector<String> categories = new Vector<String>();
        for (Product p : getAllProductsInfo()) {
            String category = p.getCategory() == null ? null : p.getCategory().toLowerCase();
            if (category != null && p.hasItems() && !categories.contains(category)) {
                categories.add(category);
            }
        }
        return categories;
    }

    public static boolean areaContainsProducts(String category) {
        return getCategoriesWithDisplayItems().contains(category.toLowerCase());
    }

    /** The icon of the first product of the category that names one, resolved against its file. */
    public static String getIconLocationForCategory(String category) {
        for (Product p : getAllProductsInfo()) {
            if (category.equalsIgnoreCase(p.getCategory()) && p.getIconLoc() != null) {
                return getAbsolutePath(p.getIconLoc(), p.getFilename());
            }
        }
        return null;
    }

    public static boolean isProductInstalled(String productName) {
        for (Product p : getAllProductsInfo()) {
            if (p.getName() != null && p.getName().equalsIgnoreCase(productName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A location relative to the folder of the information file becomes an absolute path; an
     * absolute location, or one that names the installation root with $matlabroot, stays as it is
     * after that name is replaced.
     */
    public static String getAbsolutePath(String location, String infoFilename) {
        if (location == null) {
            return null;
        }
        if (location.startsWith("$matlabroot")) {
            return getMatlabRoot() + location.substring("$matlabroot".length());
        }
        File f = new File(location);
        if (f.isAbsolute() || infoFilename == null) {
            return location;
        }
        return new File(new File(infoFilename).getParentFile(), location).getPath();
    }

    /**
     * The project plug-ins that the products register, in product order: each projectplugin element of their
     * information files, with its name, class and projectstate elements (each with a name and a class). They
     * are read once, with the products.
     */
    public static synchronized ProjectPluginItem[] getProjectPluginRegistrants() {
        if (sProjectPlugins != null) {
            return sProjectPlugins.clone();
        }
        List<ProjectPluginItem> items = new ArrayList<ProjectPluginItem>();
        for (Product p : getAllProductsInfo()) {
            try {
                NodeList plugins = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(p.getFilename()))
                        .getDocumentElement().getElementsByTagName("projectplugin");
                for (int i = 0; i < plugins.getLength(); i++) {
                    Element plugin = (Element) plugins.item(i);
                    NodeList stateElements = plugin.getElementsByTagName("projectstate");
                    ProjectStateItem[] states = new ProjectStateItem[stateElements.getLength()];
                    for (int j = 0; j < states.length; j++) {
                        states[j] = new ProjectStateItem(text((Element) stateElements.item(j), "name"), text((Element) stateElements.item(j), "class"));
                    }
                    items.add(new ProjectPluginItem(text(plugin, "name"), text(plugin, "class"), states));
                }
            } catch (Exception e) {
                // a file that can't be read registers nothing
            }
        }
        sProjectPlugins = items.toArray(new ProjectPluginItem[0]);
        return sProjectPlugins.clone();
    }

    private static void findInfoFiles(File dir, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                findInfoFiles(child, found);
            } else if (child.getName().equals(INFO_FILE)) {
                found.add(child);
            }
        }
    }

    private static Product parse(File file) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            String name = text(root, "name");
            String category = text(root, "type");
            return new Product(file.getPath(), name, category,
                    name != null && category != null && name.toLowerCase().endsWith(category.toLowerCase()),
                    text(root, "icon"), text(root, "help_location"),
                    new HelpAddonItem[0], new PrefPanelItem[0], null, root);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the first direct child with the tag, or null. */
    private static String text(Element parent, String tag) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element && tag.equals(children.item(i).getNodeName())) {
                return children.item(i).getTextContent().trim();
            }
        }
        return null;
    }
}
