package com.mathworks.activationclient.model.message;

/**
 * The user activates for themself.
 */
public class ActivatingForSelf extends ActivationMessage {
}
