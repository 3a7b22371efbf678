// Stand-in for the maker's object registry event: the objects a change is about.
package com.mathworks.services;

import java.util.EventObject;

public class ObjectRegistryEvent extends EventObject {
    private final Object[] fObjects;

    public ObjectRegistryEvent(ObjectRegistry source, Object[] objects) {
        super(source);
        fObjects = objects;
    }

    public Object[] getObjects() {
        return fObjects;
    }
}
