// Stand-in for the maker's desktop interface: told, later, whether a window asked to close agreed to close.
package com.mathworks.mwswing.desk;

public interface DTCloseReplyListener {
    void closeReply(DTWindowCloser closer, boolean canClose);
}
