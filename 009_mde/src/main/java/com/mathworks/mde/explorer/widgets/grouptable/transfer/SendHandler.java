package com.mathworks.mde.explorer.widgets.grouptable.transfer;

import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;

import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * Packs items of a {@link GroupingTable} for a copy, cut or drag.
 */
public interface SendHandler<T> {
    /** Returns true if this handler can send the given items. */
    boolean accept(List<T> items);

    /** Returns true if a drag of these items moves them unless the user asks for a copy. */
    boolean moveByDefault();

    boolean supportsMove();

    boolean supportsCopy();

    /** Packs the items; isDragGesture tells a drag from a copy or cut. */
    Transferable wrap(GroupingTable<T> source, List<T> items, boolean isDragGesture);
}
