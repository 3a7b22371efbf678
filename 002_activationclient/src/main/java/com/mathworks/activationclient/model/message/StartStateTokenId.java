package com.mathworks.activationclient.model.message;

/**
 * Started with a security token and an entitlement id.
 */
public class StartStateTokenId extends StartState {
}
