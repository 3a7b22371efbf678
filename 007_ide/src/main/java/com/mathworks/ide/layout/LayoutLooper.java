package com.mathworks.ide.layout;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

/**
 * Sends the layout area's copy and paste requests to the engine, which duplicates the objects and
 * answers the observer.
 */
class LayoutLooper {

    private static final Matlab sMatlab = new Matlab();

    private LayoutLooper() {
    }

    /** Asks for copies of the selected controls' objects, kept in a buffer figure. */
    static void copy(Object[] selection, CompletionObserver observer) {
        Object[] beans = new Object[selection.length];
        for (int i = 0; i < selection.length; i++) {
            beans[i] = ((LOControlWrapper) selection[i]).getBean();
        }
        sMatlab.feval("layoutCopy", new Object[] {beans}, observer);
    }

    /** Asks for the copied objects to be duplicated into the parent, shifted by the offset in pixels. */
    static void paste(Object[] content, Object parent, int offset, CompletionObserver observer) {
        sMatlab.feval("layoutPaste", new Object[] {content, parent, offset}, observer);
    }
}
