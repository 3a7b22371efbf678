package com.mathworks.activationclient.model.message;

/**
 * A change in the model that observers may react to; each kind is its own class.
 */
public abstract class ActivationMessage {
}
