/*
 * Declares what the create-account panel calls on its controller: binding the panel, supplying the
 * activation key mask, and receiving each edited field value.
 */
package com.mathworks.activationclient.view.create;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface CreateAccountPanelController extends PanelControllerInterface {

    void setPanel(final CreateAccountPanel panel);

    String getActivationKeyMask();

    void setActivationKey(final String key);

    void updateEmailAddress(final String email);

    void updateFirstName(final String firstName);

    void updateLastName(final String lastName);
}
