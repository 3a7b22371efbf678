package com.melralix.event;

import java.util.EventObject;

/** A change in the state of a print job. */
public class PrintEvent extends EventObject {

    public PrintEvent(Object source) {
        super(source);
    }
}
