// Stand-in for the maker's desktop interface of a window that the desktop does not ask when the whole
// program shuts down.
package com.mathworks.mwswing.desk;

public interface DTShutdownExcludedCloser extends DTWindowCloser {
}
