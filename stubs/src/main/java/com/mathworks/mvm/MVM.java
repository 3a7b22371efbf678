// Stand-in for the engine (the MVM) of the later desktop: commands and function calls go to the
// engine stand-in (com.mathworks.jmi.Matlab), which records them and answers empty.
package com.mathworks.mvm;

import com.mathworks.mvm.exec.MatlabExecutor;

public class MVM {
    private final MatlabExecutor fExecutor = new MatlabExecutor();

    /** Sends the command to the engine. */
    public void eval(String command) {
        new com.mathworks.jmi.Matlab().evalConsoleOutput(command);
    }

    /** The engine's events (see MvmSession). */
    public com.mathworks.mvm.eventmgr.MvmEventManager getEventMgr() {
        return MvmSession.getEventMgr();
    }

    public MatlabExecutor getExecutor() {
        return fExecutor;
    }
}
