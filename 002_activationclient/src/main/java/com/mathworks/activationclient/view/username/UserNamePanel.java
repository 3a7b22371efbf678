package com.mathworks.activationclient.view.username;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The page where the user gives the login name the licence is locked to.
 */
public interface UserNamePanel extends PanelInterface {

    void setUserNameTextField(String name);
}
