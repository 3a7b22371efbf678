// Stand-in for the maker's help widgets: the help contents, one tree for the whole help browser. Each
// product that HelpInfo lists and the product filter shows gets a node; its contents come from its
// helptoc.xml (nested <tocitem target="page.html">Label</tocitem> elements; the outermost one is the
// product's own page), and its demos (DemosData) follow under a node of their own. The tree is filled on
// first use; listeners hear of it on the event thread.
package com.mathworks.mlwidgets.help;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentsData {
    private static final ContentsItem ROOT = new ContentsItem("Contents", null, null, null);
    private static final List<ContentsDataListener> LISTENERS = new CopyOnWriteArrayList<ContentsDataListener>();
    private static volatile boolean sPopulated;

    public static TreeNode getRootNode() {
        populate();
        return ROOT;
    }

    public static boolean isPopulated() {
        return sPopulated;
    }

    /** Adds the listener; with notifyIfPopulated, one that comes after the contents are filled is told so. */
    public static void addContentsDataListener(ContentsDataListener listener, boolean notifyIfPopulated) {
        LISTENERS.add(listener);
        if (notifyIfPopulated && populate()) {
            SwingUtilities.invokeLater(() -> listener.contentsChanged(new ContentsDataEvent(ContentsDataEvent.EventType.CONTENTS_POPULATED, ROOT, null, null)));
        }
    }

    public static void removeContentsDataListener(ContentsDataListener listener) {
        LISTENERS.remove(listener);
    }

    /** The node of the first product, or null when there is none. */
    public static HelpTreeItem getFirstProductOrDemo() {
        populate();
        return ROOT.getChildCount() == 0 ? null : (HelpTreeItem) ROOT.getChildAt(0);
    }

    /** The contents of every product are read when the tree is filled. */
    public static void loadProductNodeInfo(String productName) {
        populate();
    }

    /** The contents node that shows the page at the address, or null. */
    static ContentsItem findItemForUrl(String url) {
        populate();
        java.util.Enumeration<?> nodes = ROOT.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            Object node = nodes.nextElement();
            if (node instanceof ContentsItem && node != ROOT) {
                ContentsItem item = (ContentsItem) node;
                String prefix = HelpInfo.getPrefixForProductName(item.getProduct());
                if (item.getFilename() != null && !prefix.isEmpty() && url.equals(prefix + item.getFilename())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Fills the tree once; whether it is filled. */
    private static synchronized boolean populate() {
        if (!sPopulated) {
            for (HelpInfoItem info : HelpInfo.getInstalledProductHelpInfo()) {
                if (HelpInfo.shouldShowProduct(info.getProductName())) {
                    ROOT.add(readProduct(info));
                }
            }
            sPopulated = true;
            SwingUtilities.invokeLater(() -> {
                for (ContentsDataListener listener : LISTENERS) {
                    listener.contentsChanged(new ContentsDataEvent(ContentsDataEvent.EventType.CONTENTS_POPULATED, ROOT, null, null));
                }
            });
        }
        return true;
    }

    private static ProductHelpTreeItem readProduct(HelpInfoItem info) {
        Element top = null;
        File toc = new File(info.getHelpLoc(), "helptoc.xml");
        try {
            if (toc.isFile()) {
                top = firstTocItem(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(toc).getDocumentElement());
            }
        } catch (Exception e) {
            // A contents file that cannot be read gives the product no entries.
        }
        ProductHelpTreeItem product = new ProductHelpTreeItem(info, top == null ? "index.html" : top.getAttribute("target"));
        if (top != null) {
            addEntries(top, product, info.getProductName());
        }
        DemoTreeItem demos = DemosData.findProduct("", info.getProductName());
        if (demos != null) {
            product.add(demos);
        }
        return product;
    }

    private static Element firstTocItem(Element parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals("tocitem")) {
                return (Element) child;
            }
        }
        return null;
    }

    private static void addEntries(Element parent, ContentsItem node, String product) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals("tocitem")) {
                Element e = (Element) child;
                String label = e.getFirstChild() == null ? "" : e.getFirstChild().getNodeValue().trim();
                ContentsItem item = new ContentsItem(label, e.hasAttribute("image") ? e.getAttribute("image") : null, product, e.getAttribute("target"));
                node.add(item);
                addEntries(e, item, product);
            }
        }
    }
}
