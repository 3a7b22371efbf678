// Stand-in for the maker's help widgets: a change of the help contents: filled, cleared, or nodes added or
// removed under a parent.
package com.mathworks.mlwidgets.help;

import javax.swing.tree.TreeNode;

public class ContentsDataEvent {
    public enum EventType { CONTENTS_POPULATED, CONTENTS_CLEARED, NODES_ADDED, NODES_REMOVED }

    private final EventType fType;
    private final TreeNode fParent;
    private final int[] fIndices;
    private final HelpTreeItem[] fChildren;

    ContentsDataEvent(EventType type, TreeNode parent, int[] indices, HelpTreeItem[] children) {
        fType = type;
        fParent = parent;
        fIndices = indices;
        fChildren = children;
    }

    public EventType getType() {
        return fType;
    }

    public TreeNode getModifiedParent() {
        return fParent;
    }

    public int[] getModifiedIndicies() {
        return fIndices;
    }

    public HelpTreeItem[] getModifiedChildren() {
        return fChildren;
    }
}
