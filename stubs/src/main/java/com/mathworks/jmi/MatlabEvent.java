// Stand-in for the engine interface's completion event: the status and result of a finished request.
package com.mathworks.jmi;

import java.util.EventObject;

public class MatlabEvent extends EventObject {
    private final int fStatus;
    private final Object fResult;

    public MatlabEvent(Object source, int status, Object result) {
        super(source);
        fStatus = status;
        fResult = result;
    }

    public int getStatus() {
        return fStatus;
    }

    public Object getResult() {
        return fResult;
    }
}
