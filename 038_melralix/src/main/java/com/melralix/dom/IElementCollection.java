package com.melralix.dom;

/** A list of elements of a document. */
public interface IElementCollection {
}
