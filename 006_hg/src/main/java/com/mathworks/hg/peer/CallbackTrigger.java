package com.mathworks.hg.peer;

/**
 * A peer that fires callbacks to the engine: the engine starts and stops its firing.
 */
public interface CallbackTrigger {
    void startFireCallback();

    void stopFireCallback();
}
