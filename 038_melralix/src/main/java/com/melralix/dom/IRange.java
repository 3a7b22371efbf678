package com.melralix.dom;

/** A stretch of a document, such as the selection. */
public interface IRange {

    /** Puts the contents of the range into the given element. */
    public void surroundContents(IElement element);
}
