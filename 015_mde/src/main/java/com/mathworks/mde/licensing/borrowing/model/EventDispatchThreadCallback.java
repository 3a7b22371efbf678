/*
 * Callback the borrow manager invokes once its background work finishes.
 */
package com.mathworks.mde.licensing.borrowing.model;

public interface EventDispatchThreadCallback {

    public void runOnAWTEventDispatchThread(Object t);

}
