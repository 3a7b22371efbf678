package com.mathworks.activationclient.model.message;

/**
 * The user activates offline without a licence file, so nothing is activated now.
 */
public class NotActivating extends ActivationMessage {
}
