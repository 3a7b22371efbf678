// Stand-in for the maker's message service MWHandler: receives the messages that a looper delivers.
package com.mathworks.services.message;

public abstract class MWHandler {
    protected abstract void messageReceived(MWMessage msg);
}
