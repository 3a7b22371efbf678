package com.mathworks.activationclient.model.message;

/**
 * Started with none of a security token, activation key or entitlement id.
 */
public class StartStateStandard extends StartState {
}
