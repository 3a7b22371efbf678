// Stand-in for the maker's desktop service registry: MLCommandWindow, the Command Window seen by others.
package com.mathworks.mlservices;

public interface MLCommandWindow {
    boolean hasFocus();
}
