package com.mathworks.mde.explorer.widgets.grouptable.transfer;

import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;

/**
 * Takes a transfer dropped or pasted onto a {@link GroupingTable}, onto one of its items or, with
 * a null receiver, onto the table itself.
 */
public interface ReceiveHandler<T> {
    boolean accept(T receiver, Transfer transfer, boolean isDropGesture);

    void transfer(GroupingTable<T> table, T receiver, Transfer transfer, boolean isDropGesture, boolean isAlt);
}
