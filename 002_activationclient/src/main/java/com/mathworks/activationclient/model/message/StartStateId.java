package com.mathworks.activationclient.model.message;

/**
 * Started with an entitlement id and no security token or activation key.
 */
public class StartStateId extends StartState {
}
