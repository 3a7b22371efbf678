package com.melralix.dom.osx;

import com.melralix.dom.IElement;
import com.melralix.dom.IRange;

/** A stretch of a document on Mac OS X, made by the native document model with its pointer. */
public final class Range implements IRange {

    private int pointer;

    public Range(int pointer) {
        this.pointer = pointer;
    }

    public native void surroundContents(IElement element);
}
