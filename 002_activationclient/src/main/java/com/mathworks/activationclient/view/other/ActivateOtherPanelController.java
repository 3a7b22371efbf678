/*
 * Controller of the page that picks whom the licence is for: two calls choose self or another
 * person, and setters take the self user name or the other person's first name, last name, email
 * and login.
 */
package com.mathworks.activationclient.view.other;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ActivateOtherPanelController extends PanelControllerInterface {

    void setPanel(ActivateOtherPanel panel);

    void activatingForOther();

    void activatingForSelf();

    void setUserNameForSelf(String userName);

    void setFirstNameForOther(String firstName);

    void setLastNameForOther(String lastName);

    void setEmailForOther(String email);

    void setUserNameForOther(String userName);
}
