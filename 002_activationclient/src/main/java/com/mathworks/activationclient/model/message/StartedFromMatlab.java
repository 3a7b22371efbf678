package com.mathworks.activationclient.model.message;

/**
 * The client was started from a running session, which must not be started again.
 */
public class StartedFromMatlab extends ActivationMessage {
}
