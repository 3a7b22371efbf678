package com.mathworks.activationclient;

/**
 * Told when a DoubleDispatch target has no method for the argument it was sent.
 */
public interface UnknownMethodHandler {

    void execute(Object target, NoSuchMethodException ex);
}
