// Stand-in for the maker's desktop interface of a window that answers whether it may close later: canClose
// with a listener answers 2 (the reply follows) or, at once, 1 (yes) or 0 (no).
package com.mathworks.mwswing.desk;

public interface DTAsyncWindowCloser extends DTWindowCloser {
    int canClose(DTCloseReplyListener listener);
}
