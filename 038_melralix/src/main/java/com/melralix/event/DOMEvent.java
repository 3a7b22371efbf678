package com.melralix.event;

import com.melralix.dom.IElement;

import java.util.EventObject;

/** A change of a form element in the page: the element, its id and its new value. */
public class DOMEvent extends EventObject {

    protected IElement element;

    protected String id;

    protected String newValue;

    public DOMEvent(Object source) {
        super(source);
    }

    public IElement getElement() {
        return element;
    }

    public void setElement(IElement element) {
        this.element = element;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
