package com.mathworks.activationclient.model.message;

/**
 * The selected entitlement is activated for a designated computer.
 */
public class DcSelected extends ActivationMessage {
}
