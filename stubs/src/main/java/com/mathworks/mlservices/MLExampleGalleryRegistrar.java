// Stand-in for the maker's desktop service registry: MLExampleGalleryRegistrar, hands out the registered
// example gallery.
package com.mathworks.mlservices;

public interface MLExampleGalleryRegistrar {
    MLExampleGallery getExampleGallery();
}
