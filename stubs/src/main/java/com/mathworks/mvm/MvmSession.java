// Stand-in for the later engine's session: the one event manager of the engine stand-in.
package com.mathworks.mvm;

import com.mathworks.mvm.eventmgr.MvmEventManager;

public class MvmSession {
    private static final MvmEventManager EVENT_MANAGER = new MvmEventManager();

    public static MvmEventManager getEventMgr() {
        return EVENT_MANAGER;
    }
}
