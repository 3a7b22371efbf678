package com.mathworks.activationclient.model.message;

/**
 * The selected entitlement is activated for a named user.
 */
public class SnuSelected extends ActivationMessage {
}
