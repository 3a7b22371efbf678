package com.mathworks.toolbox.simulink.iomanager;

import com.mathworks.mwt.table.LabeledImageResource;

/**
 * A signal generator or viewer of a model, as the engine describes it to the manager: its block handle and
 * name, its type, its number of ports (and whether the user may change it), the prefix that names its ports,
 * whether a port may be connected to several signals, and the engine function that selects its signals.
 */
public class IOObject {
    private final double fHandle;
    private String fName;
    private final IOType fType;
    private int fNumPorts;
    private final boolean fNumPortsChangeable;
    private final String fPortPrefix;
    private final boolean fMultipleSelection;
    private final String fFunction;

    public IOObject(double handle, String name, IOType type, int numPorts, boolean numPortsChangeable,
            String portPrefix, boolean multipleSelection, String function) {
        fHandle = handle;
        fName = name;
        fType = type;
        fNumPorts = numPorts;
        fNumPortsChangeable = numPortsChangeable;
        fPortPrefix = portPrefix;
        fMultipleSelection = multipleSelection;
        fFunction = function;
    }

    public double getHandle() {
        return fHandle;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    public IOType getIOType() {
        return fType;
    }

    public boolean isGenerator() {
        return fType.isGenerator();
    }

    public int getNumPorts() {
        return fNumPorts;
    }

    public void setNumPorts(int numPorts) {
        fNumPorts = numPorts;
    }

    public boolean isNumPortsChangeable() {
        return fNumPortsChangeable;
    }

    public String getPortPrefix() {
        return fPortPrefix;
    }

    public boolean isMultipleSelection() {
        return fMultipleSelection;
    }

    public String getFunction() {
        return fFunction;
    }

    /** What the type column shows: the type's icon and name. */
    public LabeledImageResource getIcon() {
        return new LabeledImageResource("/com/mathworks/toolbox/simulink/iomanager/resources/"
                + (isGenerator() ? "generator.gif" : "viewer.gif"), fType.getName());
    }

    public String toString() {
        return fName;
    }
}
