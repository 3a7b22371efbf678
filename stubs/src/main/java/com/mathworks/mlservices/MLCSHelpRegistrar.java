// Stand-in for the maker's desktop service registry: MLCSHelpRegistrar, hands out the registered
// context-help viewer.
package com.mathworks.mlservices;

public interface MLCSHelpRegistrar {
    MLCSHelpViewer getCSHelpViewer();
}
