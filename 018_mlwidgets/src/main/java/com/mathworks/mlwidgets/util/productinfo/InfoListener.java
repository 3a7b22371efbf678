package com.mathworks.mlwidgets.util.productinfo;

/**
 * Told when the products have been read again.
 */
public interface InfoListener {
    void infoChanged(Product[] products);
}
