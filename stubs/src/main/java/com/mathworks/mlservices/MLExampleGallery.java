// Stand-in for the maker's desktop service interface MLExampleGallery: the example gallery window.
package com.mathworks.mlservices;

public interface MLExampleGallery {
    void openExampleGallery();

    void openExampleGallery(String filter);
}
