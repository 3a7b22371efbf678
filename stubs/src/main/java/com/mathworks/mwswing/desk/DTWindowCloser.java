// Stand-in for the maker's desktop interface of a window the desktop may ask to close.
package com.mathworks.mwswing.desk;

public interface DTWindowCloser {
    boolean canClose();

    void close();
}
