package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.mlservices.MatlabDebugServices;

/**
 * <code>Debugger</code> links MATLAB's debugger to Emacs: it registers a <code>DebugEventHandler</code>
 * with the debug services, so that stops and breakpoint changes are sent to Emacs. It is made by the
 * <code>Emacs</code> instance, after that instance has become the editor.
 */
public class Debugger {
    private final DebugEventHandler fHandler = new DebugEventHandler();

    public Debugger() {
        MatlabDebugServices.addDefaultObserverListener(fHandler);
    }
}
