// Stand-in for the maker's older toolkit: an event of a tree list about one of its items (1 expand,
// 2 collapse).
package com.mathworks.mwt;

import java.util.EventObject;

public class MWTListEvent extends EventObject {
    private final int fItemId;
    private final int fType;

    public MWTListEvent(Object source, int itemId, int type) {
        super(source);
        fItemId = itemId;
        fType = type;
    }

    public int getItemId() {
        return fItemId;
    }

    public MWTList getList() {
        return (MWTList) getSource();
    }
}
