// Stand-in for the later engine's event manager: the engine shows its prompt and waits for input.
package com.mathworks.mvm.eventmgr.prompt;

public class IqmInputRequestEvent {
}
