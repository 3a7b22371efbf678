package com.mathworks.mlwidgets.util.productinfo;

/**
 * One start-menu entry of a product: its label, the command that runs it, its icon, the products
 * it needs and the platforms it does not run on.
 */
public class ProductItem {

    private final String fLabel;
    private final String fCallback;
    private final String fIconLocation;
    private final String[] fDependencies;
    private final String[] fUnsupportedPlatforms;

    public ProductItem(String label, String callback, String iconLocation, String[] dependencies, String[] unsupportedPlatforms) {
        fLabel = label;
        fCallback = callback;
        fIconLocation = iconLocation;
        fDependencies = dependencies;
        fUnsupportedPlatforms = unsupportedPlatforms;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getCallback() {
        return fCallback;
    }

    public String getIconLocation() {
        return fIconLocation;
    }

    public String[] getDependencies() {
        return fDependencies;
    }

    public String[] getUnsupportedPlatforms() {
        return fUnsupportedPlatforms;
    }
}
