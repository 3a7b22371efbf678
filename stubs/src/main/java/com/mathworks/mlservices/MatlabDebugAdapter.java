// Stand-in for the maker's debug services: MatlabDebugAdapter, an observer that does nothing until a subclass
// says what.
package com.mathworks.mlservices;

public class MatlabDebugAdapter implements MatlabDebugObserver {
    public void doDBStop(String fileName, int line) {
    }

    public void doDbupDbdownChange(String fileName, int line) {
    }

    public void doDebugMode(boolean debugging) {
    }
}
