/*
 * Event holding a document's new scroll position as two long coordinates. Only the constructor
 * sets them here, and the getters read them back.
 */
package com.melralix.event;

import java.util.EventObject;

/** A document scrolled to a new position. */
public class ScrollEvent extends EventObject {

    protected long x;

    protected long y;

    public ScrollEvent(Object source, long x, long y) {
        super(source);
        this.x = x;
        this.y = y;
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }
}
