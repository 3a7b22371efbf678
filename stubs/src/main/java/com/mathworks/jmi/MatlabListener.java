// Stand-in for the engine interface's listener: told with an event when a request sent to the engine is done.
package com.mathworks.jmi;

public interface MatlabListener {
    void matlabEvent(MatlabEvent event);
}
