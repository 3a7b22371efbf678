package com.mathworks.toolbox.eml;

/**
 * Listener interface for classes interested in knowing
 * when an {@link com.mathworks.toolbox.eml.EMLState EMLState} has changed.
 */
public interface EMLStateListener {
    /**
     * Called when the state changes.
     */
    public void emlStateChanged(EMLStateEvent evt);
}
