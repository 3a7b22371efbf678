// Stand-in for the maker's preference framework: a node of a preference dialog's tree, with its name, the
// panel that edits it (none for a node that only groups others) and its child nodes.
package com.mathworks.widgets.prefs;

import java.util.ArrayList;
import java.util.List;

public class PrefsNode {
    private final String fName;
    private final PrefsEditorPanelV1 fPanel;
    private final List<PrefsNode> fChildren = new ArrayList<PrefsNode>();
    private PrefsNode fParent;

    public PrefsNode(String name, PrefsEditorPanelV1 panel) {
        fName = name;
        fPanel = panel;
    }

    public String getName() {
        return fName;
    }

    public PrefsEditorPanelV1 getPanel() {
        return fPanel;
    }

    public PrefsNode getParent() {
        return fParent;
    }

    public List<PrefsNode> getChildren() {
        return fChildren;
    }

    public void addChild(PrefsNode child) {
        fChildren.add(child);
        child.fParent = this;
    }

    public void removeChild(PrefsNode child) {
        fChildren.remove(child);
        child.fParent = null;
    }

    @Override
    public String toString() {
        return fName;
    }
}
