// Stand-in for the maker's library: MDocumentUtils, the parts of an M document that its parse tree tells: the
// functions and classes it defines.
package com.mathworks.widgets.text.mcode;

public class MDocumentUtils {
    /** The parse tree of the document's code. */
    public static MTree getMTree(org.netbeans.editor.BaseDocument doc) {
        try {
            return MTree.parse(java.util.Arrays.asList(doc.getText(0, doc.getLength()).split("\n", -1)));
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name of the last function that starts at or before the line (counting from 1); null where none does. */
    public static String getFunctionName(MTree tree, int line) {
        com.mathworks.util.tree.Tree<Object> functions = tree.findAsTree(new MTree.NodeType[] {MTree.NodeType.FUNCTION});
        String name = null;
        for (int i = 0; i < functions.getChildCount(functions.getRoot()); i++) {
            MTree.Node function = (MTree.Node) functions.getChild(functions.getRoot(), i);
            if (function.getStartLine() <= line) {
                name = function.getLeft().getRight().getLeft().getText();
            }
        }
        return name;
    }

    /** The name of the first class the code defines; null where it defines none. */
    public static String getFirstClassName(MTree tree) {
        com.mathworks.util.tree.Tree<Object> classes = tree.findAsTree(new MTree.NodeType[] {MTree.NodeType.CLASSDEF});
        return classes.getChildCount(classes.getRoot()) == 0 ? null : ((MTree.Node) classes.getChild(classes.getRoot(), 0)).getText();
    }

    /** The name of the first function the code defines; null where it defines none. */
    public static String getFirstFunctionName(MTree tree) {
        java.util.List<MTree.Node> functions = tree.findAsList(MTree.NodeType.FUNCTION);
        return functions.isEmpty() ? null : functions.get(0).getLeft().getRight().getLeft().getText();
    }

    /** The first function node of the code; null where it defines none. */
    public static MTree.Node getFirstFunctionNode(MTree tree) {
        java.util.List<MTree.Node> functions = tree.findAsList(MTree.NodeType.FUNCTION);
        return functions.isEmpty() ? null : functions.get(0);
    }

    /** The input parameters of the first function the code defines; null where it defines none. */
    public static java.util.List<String> getFirstFunctionArgumentList(MTree tree) {
        java.util.List<MTree.Node> functions = tree.findAsList(MTree.NodeType.FUNCTION);
        if (functions.isEmpty()) {
            return null;
        }
        java.util.List<String> arguments = new java.util.ArrayList<String>();
        for (MTree.Node n = functions.get(0).getLeft().getRight().getRight(); n != null; n = n.getNext()) {
            arguments.add(n.getText());
        }
        return arguments;
    }
}
