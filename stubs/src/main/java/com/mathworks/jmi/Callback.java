// Stand-in for the engine interface's callback object: the engine's scripts hang a function on it, and Java code
// posts to it. Here each post is recorded with the engine stand-in as a call of kind "callback".
package com.mathworks.jmi;

public class Callback {
    public void postCallback() {
        postCallback(null);
    }

    public void postCallback(Object[] args) {
        Matlab.record("callback", getClass().getName(), args, null);
    }
}
