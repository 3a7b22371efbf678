package com.mathworks.activationclient.view.create;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The page where a user creates an account with an activation key.
 */
public interface CreateAccountPanel extends PanelInterface {
}
