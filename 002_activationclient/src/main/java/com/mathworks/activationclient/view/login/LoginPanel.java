/*
 * What a login controller can change on its page: whether the email and password fields are
 * enabled, and which of login or create-account is selected.
 */
package com.mathworks.activationclient.view.login;

import com.mathworks.activationclient.view.PanelInterface;

public interface LoginPanel extends PanelInterface {

    void setEmailTextFieldEnabled(boolean b);

    void setPasswordFieldEnabled(boolean b);

    void setLoggingIn(boolean b);

}
