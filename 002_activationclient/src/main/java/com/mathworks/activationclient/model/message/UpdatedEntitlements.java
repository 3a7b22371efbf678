package com.mathworks.activationclient.model.message;

/**
 * The account's entitlements were fetched again.
 */
public class UpdatedEntitlements extends ActivationMessage {
}
