// Stand-in for the maker's help widgets: a contents node of a function's reference page. The contents read
// here (helptoc.xml) list reference pages as plain entries, so none is made of this kind.
package com.mathworks.mlwidgets.help;

public class ReferenceItem extends ContentsItem {
    private ReferenceItem(String label, String product, String filename) {
        super(label, null, product, filename);
    }

    @Override
    public void accept(HelpTreeItemVisitor visitor) {
        visitor.visit(this);
    }
}
