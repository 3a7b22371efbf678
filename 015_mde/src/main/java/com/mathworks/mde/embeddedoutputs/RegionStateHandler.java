package com.mathworks.mde.embeddedoutputs;

/**
 * Interface to handle region States
 *
 */
public interface RegionStateHandler {

    /**
     * Notifies that all the regions finished their outputs addition/replacement
     */
    public void regionsCompleted(String requestId);
}
