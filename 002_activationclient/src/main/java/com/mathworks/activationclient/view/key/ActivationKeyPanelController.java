/*
 * Controller of the activation-key page: it binds its panel, supplies a key mask and receives the
 * key through updateActivationKey.
 */
package com.mathworks.activationclient.view.key;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ActivationKeyPanelController extends PanelControllerInterface {

    void setPanel(ActivationKeyPanel panel);

    String getActivationKeyMask();

    void updateActivationKey(String activationKey);
}
