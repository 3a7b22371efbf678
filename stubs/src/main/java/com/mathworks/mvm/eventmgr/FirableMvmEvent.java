// Stand-in for the later engine's event manager: an event that Java code can fire into the engine.
package com.mathworks.mvm.eventmgr;

public interface FirableMvmEvent {
}
