package com.mathworks.activationclient.model.message;

/**
 * A designated computer is activated without an account.
 */
public class ActivatingAnon extends ActivationMessage {
}
