package com.mathworks.activationclient.model.message;

/**
 * The user activates offline from a licence file.
 */
public class ActivatingFromLicenseFile extends ActivationMessage {
}
