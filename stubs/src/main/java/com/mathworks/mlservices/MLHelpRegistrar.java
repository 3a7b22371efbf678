// Stand-in for the maker's desktop service registry: MLHelpRegistrar, hands out the registered help browser.
package com.mathworks.mlservices;

public interface MLHelpRegistrar {
    MLHelpBrowser getHelpBrowser();
}
