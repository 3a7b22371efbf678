package com.mathworks.activationclient.model.message;

/**
 * Started with an activation key and no security token.
 */
public class StartStateKey extends StartState {
}
