package com.mathworks.activationclient.model.message;

/**
 * An administrator activates for another user.
 */
public class ActivatingForOther extends ActivationMessage {
}
