package com.mathworks.widgets.text.mcode;

/**
 * What the parse tree tells of a variable's identifier.
 */
public final class VariableUtils {
    private VariableUtils() {
    }

    /** Whether the identifier is assigned there: it stands on the left of an assignment. */
    public static boolean isAssignment(MTree.Node node) {
        MTree.Node child = node;
        for (MTree.Node parent = node.getParent(); parent != null; child = parent, parent = parent.getParent()) {
            if (parent.getType() == MTree.NodeType.EQUALS) {
                return parent.getLeft() == child;
            }
            if (parent.getType() == MTree.NodeType.FUNCTION) {
                return false;
            }
        }
        return false;
    }

    /** Whether the identifier is declared global or persistent there. */
    public static boolean isNonlocal(MTree.Node node) {
        for (MTree.Node parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent.getType() == MTree.NodeType.GLOBAL || parent.getType() == MTree.NodeType.PERSISTENT) {
                return true;
            }
        }
        return false;
    }
}
