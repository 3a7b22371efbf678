package com.mathworks.mde.examples;

import com.mathworks.mlservices.MLExampleGallery;
import com.mathworks.mlservices.MLExampleGalleryRegistrar;

//
// Defines the registrar used to register the example gallery with MATLAB.
//
public class ExampleGalleryRegistrar implements MLExampleGalleryRegistrar {
    /**
     * Always returns the shared bridge instance, so every lookup sees one gallery.
     */
    @Override
    public MLExampleGallery getExampleGallery() {
        return ExampleGalleryBridge.getInstance();
    }
}
