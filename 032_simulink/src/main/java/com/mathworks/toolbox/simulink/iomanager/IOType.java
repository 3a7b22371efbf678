package com.mathworks.toolbox.simulink.iomanager;

/**
 * A kind of signal generator or viewer that the engine offers in the manager's tree of types: its name, the
 * description shown as the tree's tool tip, and whether it generates signals or views them.
 */
public class IOType {
    private final String fName;
    private final String fDescription;
    private final boolean fGenerator;

    public IOType(String name, String description, boolean generator) {
        fName = name;
        fDescription = description;
        fGenerator = generator;
    }

    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }

    public boolean isGenerator() {
        return fGenerator;
    }

    public String toString() {
        return fName;
    }
}
