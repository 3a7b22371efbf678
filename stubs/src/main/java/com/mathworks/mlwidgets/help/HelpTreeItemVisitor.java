// Stand-in for the maker's help widgets: does what each kind of help contents node calls for.
package com.mathworks.mlwidgets.help;

public interface HelpTreeItemVisitor {
    void visit(ProductHelpTreeItem item);

    void visit(ContentsItem item);

    void visit(DemoTreeItem item);

    void visit(ReferenceItem item);
}
