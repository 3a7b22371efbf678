package com.mathworks.activationclient.model.message;

/**
 * How the client was started: which of a security token, activation key and entitlement id it was given.
 */
public abstract class StartState extends ActivationMessage {
}
