// Stand-in for the maker's property inspector window. The inspector belongs to the engine's session here
// (inspecting an object is an engine command, see MLInspectorServices), so none is ever open in this process.
package com.mathworks.ide.inspector;

import com.mathworks.services.ObjectRegistry;

public class Inspector {
    private final ObjectRegistry fRegistry = new ObjectRegistry();

    public static boolean isInspectorOpen() {
        return false;
    }

    public static Inspector getInspector() {
        return null;
    }

    /** The registry of the objects the inspector shows, which tells it the selection. */
    public ObjectRegistry getRegistry() {
        return fRegistry;
    }
}
