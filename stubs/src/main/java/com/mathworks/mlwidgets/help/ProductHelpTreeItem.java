// Stand-in for the maker's help widgets: the contents node of an installed product, showing its first page.
package com.mathworks.mlwidgets.help;

public class ProductHelpTreeItem extends ContentsItem {
    ProductHelpTreeItem(HelpInfoItem info, String filename) {
        super(info.getProductName(), info.getHelpIconLoc(), info.getProductName(), filename);
    }

    @Override
    public void accept(HelpTreeItemVisitor visitor) {
        visitor.visit(this);
    }
}
