// Stand-in for the maker's help widgets: the demos of the installed products, read from the demos.xml files
// under the installation's toolbox folder. A file names its product (<name>, <type>, <icon>, <description>)
// and lists its demos (<demoitem> with <label>, <type>, <source>, <callback>, <file>, <description>), in
// <demosection> elements (each with a <label>) or directly.
package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DemosData {
    private static final List<DemosDataListener> LISTENERS = new CopyOnWriteArrayList<DemosDataListener>();
    private static Map<String, DemoTreeItem> sProducts;

    /** Adds the listener; with notifyIfPopulated, one that comes after the demos are read is told so. */
    public static void addDemosDataListener(DemosDataListener listener, boolean notifyIfPopulated) {
        LISTENERS.add(listener);
        if (notifyIfPopulated) {
            products();
            SwingUtilities.invokeLater(listener::demosPopulated);
        }
    }

    public static void removeDemosDataListener(DemosDataListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * The demos node of the product (by its name; the category names a section of it, or is empty). With no
     * product named, the first product's.
     */
    public static DemoTreeItem findProduct(String category, String product) {
        DemoTreeItem node = product == null || product.isEmpty()
            ? products().values().stream().findFirst().orElse(null) : products().get(product);
        if (node != null && category != null && !category.isEmpty()) {
            for (int i = 0; i < node.getChildCount(); i++) {
                DemoTreeItem section = (DemoTreeItem) node.getChildAt(i);
                if (section.getLabel().equals(category)) {
                    return section;
                }
            }
            return null;
        }
        return node;
    }

    /** Reads the demos files again. */
    public static void reload() {
        synchronized (DemosData.class) {
            sProducts = null;
        }
        for (DemosDataListener listener : LISTENERS) {
            listener.demosCleared();
        }
        products();
        for (DemosDataListener listener : LISTENERS) {
            listener.demosPopulated();
        }
    }

    private static synchronized Map<String, DemoTreeItem> products() {
        if (sProducts == null) {
            sProducts = new LinkedHashMap<String, DemoTreeItem>();
            read(new File(Matlab.matlabRoot(), "toolbox"));
        }
        return sProducts;
    }

    private static void read(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                read(file);
            } else if (file.getName().equals("demos.xml")) {
                try {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
                    DemoTreeItem product = item(root, text(root, "name"), file);
                    boolean sections = false;
                    for (Element section : children(root, "demosection")) {
                        sections = true;
                        DemoTreeItem sectionNode = item(section, product.getProduct(), file);
                        addDemos(section, sectionNode, file);
                        product.add(sectionNode);
                    }
                    if (!sections) {
                        addDemos(root, product, file);
                    }
                    sProducts.put(product.getProduct(), product);
                } catch (Exception e) {
                    // A demos file that cannot be read adds no demos.
                }
            }
        }
    }

    private static void addDemos(Element parent, DemoTreeItem node, File xml) {
        for (Element demo : children(parent, "demoitem")) {
            node.add(item(demo, node.getProduct(), xml));
        }
    }

    private static DemoTreeItem item(Element e, String product, File xml) {
        String label = text(e, "label").isEmpty() ? text(e, "name") : text(e, "label");
        String file = text(e, "file");
        return new DemoTreeItem(label, text(e, "icon").isEmpty() ? null : text(e, "icon"), product == null || product.isEmpty() ? label : product,
            text(e, "type"), text(e, "source"), text(e, "callback"),
            file.isEmpty() ? "" : new File(xml.getParentFile(), file).getPath(), text(e, "description"), xml.getPath());
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new java.util.ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(tag)) {
                found.add((Element) child);
            }
        }
        return found;
    }

    private static String text(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }
}
