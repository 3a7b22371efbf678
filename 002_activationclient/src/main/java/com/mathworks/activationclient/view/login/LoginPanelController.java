/*
 * Receives the login page's events: the panel to act on, each edit of the email and password text,
 * and the chosen sign-in or create-account mode.
 */
package com.mathworks.activationclient.view.login;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface LoginPanelController extends PanelControllerInterface {

    void setPanel(LoginPanel loginPanel);

    void setEmailAddress(String text);

    void setPassword(String text);

    void setLoggingIn(boolean isLoggingIn);

}
