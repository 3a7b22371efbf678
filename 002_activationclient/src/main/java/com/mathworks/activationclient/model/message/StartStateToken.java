package com.mathworks.activationclient.model.message;

/**
 * Started with a security token only.
 */
public class StartStateToken extends StartState {
}
