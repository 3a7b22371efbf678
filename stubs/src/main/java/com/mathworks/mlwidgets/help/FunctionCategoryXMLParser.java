// Stand-in for the maker's help widgets: reads a product's functions by category (helpfuncbycat.xml):
// nested <category name="..."> elements holding <function name="..." refpage="ref/f.html">summary</function>
// elements. Gives a tree: a node a category (its name), a FunctionItem leaf a function.
package com.mathworks.mlwidgets.help;

import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FunctionCategoryXMLParser {
    /** A function: its name, the path of its reference page and its one-line summary (H1 line). */
    public static class FunctionItem extends DefaultMutableTreeNode {
        private final String fRefPagePath;
        private final String fH1Line;

        FunctionItem(String name, String refPagePath, String h1Line) {
            super(name, false);
            fRefPagePath = refPagePath;
            fH1Line = h1Line;
        }

        public String getRefPagePath() {
            return fRefPagePath;
        }

        public String getH1Line() {
            return fH1Line;
        }
    }

    /** The tree of the file, or null when it cannot be read. */
    public static DefaultMutableTreeNode parse(InputStream in) {
        try (InputStream input = in) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
            DefaultMutableTreeNode tree = new DefaultMutableTreeNode(root.getAttribute("name"));
            add(root, tree);
            return tree;
        } catch (Exception e) {
            return null;
        }
    }

    private static void add(Element parent, DefaultMutableTreeNode node) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element e = (Element) child;
                if (e.getNodeName().equals("category")) {
                    DefaultMutableTreeNode category = new DefaultMutableTreeNode(e.getAttribute("name"));
                    add(e, category);
                    node.add(category);
                } else if (e.getNodeName().equals("function")) {
                    node.add(new FunctionItem(e.getAttribute("name"), e.getAttribute("refpage"), e.getTextContent().trim()));
                }
            }
        }
    }
}
