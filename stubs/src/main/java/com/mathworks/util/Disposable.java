// Stand-in for the maker's utilities: something that lets go of what it holds.
package com.mathworks.util;

public interface Disposable {
    void dispose();
}
