/*
 * Declares a document's state-listener hook, its IDs, its state, and its script and debugging
 * flags.
 */
package com.mathworks.toolbox.eml;

public interface DocumentAPIActionInterface {
    void addStateListener(EMLStateListener listener);

    Integer getID();

    boolean isScript();
    
    boolean inDebugging();

    Integer getMachineID();

    EMLState getState();
}
