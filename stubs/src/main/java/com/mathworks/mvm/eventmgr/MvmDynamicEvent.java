// Stand-in for the later engine's event manager: an event that the engine's code raises under a tag.
package com.mathworks.mvm.eventmgr;

public class MvmDynamicEvent {
    private final String fTag;

    public MvmDynamicEvent(String tag) {
        fTag = tag;
    }

    public String getTag() {
        return fTag;
    }
}
