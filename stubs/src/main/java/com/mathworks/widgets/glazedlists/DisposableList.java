// Stand-in for the maker's widgets library: DisposableList, a view that passes on a glazed list's elements and
// changes until it is disposed (then it lets go of its source).
package com.mathworks.widgets.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

public class DisposableList<E> extends TransformedList<E, E> {

    public DisposableList(EventList<E> source) {
        super(source);
        source.addListEventListener(this);
    }

    @Override
    protected boolean isWritable() {
        return true;
    }

    @Override
    public void listChanged(ListEvent<E> listChanges) {
        updates.forwardEvent(listChanges);
    }
}
