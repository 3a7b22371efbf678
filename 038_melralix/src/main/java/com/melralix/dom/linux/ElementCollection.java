package com.melralix.dom.linux;

import com.melralix.dom.IElementCollection;

/** A list of elements of a document, as the native document model gave them. */
public final class ElementCollection implements IElementCollection {

    protected Element[] elements;

    public ElementCollection(Element[] elements) {
        this.elements = elements;
    }
}
