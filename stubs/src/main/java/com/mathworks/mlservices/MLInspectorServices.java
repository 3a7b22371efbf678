// Stand-in for the maker's property inspector service: the inspector belongs to the engine's session here, so
// inspecting an object is an engine command.
package com.mathworks.mlservices;

public class MLInspectorServices {
    public static void inspectObject(Object object) {
        new com.mathworks.jmi.Matlab().feval("inspect", new Object[] {object});
    }
}
