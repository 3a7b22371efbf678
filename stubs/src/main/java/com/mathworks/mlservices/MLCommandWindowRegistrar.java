// Stand-in for the maker's desktop service registry: MLCommandWindowRegistrar, hands out the Command Window.
package com.mathworks.mlservices;

public interface MLCommandWindowRegistrar {
    MLCommandWindow getMLCommandWindow();
}
