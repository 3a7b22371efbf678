package com.mathworks.activationclient.model.message;

/**
 * Started with a security token and an activation key.
 */
public class StartStateTokenKey extends StartState {
}
