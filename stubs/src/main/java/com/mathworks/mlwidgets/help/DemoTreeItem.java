// Stand-in for the maker's help widgets: a node of the demos: a product's demos, a section of them, or one
// demo, as its demos.xml describes it.
package com.mathworks.mlwidgets.help;

/**
 * Keeps each demo field exactly as the constructor receives it and returns it from the
 * DemoInfoItem getters; accept passes this node to the visitor's DemoTreeItem overload.
 */
public class DemoTreeItem extends HelpTreeItem implements DemoInfoItem {
    private final String fProduct;
    private final String fType;
    private final String fSource;
    private final String fCallback;
    private final String fFilename;
    private final String fDescription;
    private final String fXmlFilename;

    DemoTreeItem(String label, String iconLoc, String product, String type, String source, String callback,
                 String filename, String description, String xmlFilename) {
        super(label, iconLoc);
        fProduct = product;
        fType = type;
        fSource = source;
        fCallback = callback;
        fFilename = filename;
        fDescription = description;
        fXmlFilename = xmlFilename;
    }

    @Override
    public String getProduct() {
        return fProduct;
    }

    @Override
    public String getType() {
        return fType;
    }

    @Override
    public String getSource() {
        return fSource;
    }

    @Override
    public String getCallback() {
        return fCallback;
    }

    @Override
    public String getFilename() {
        return fFilename;
    }

    @Override
    public String getTextDescription() {
        return fDescription;
    }

    @Override
    public String getXmlFilename() {
        return fXmlFilename;
    }

    @Override
    public void accept(HelpTreeItemVisitor visitor) {
        visitor.visit(this);
    }
}
