/*
 * Controller of the entitlement page: setSelectingEntitlement switches between picking an
 * entitlement by id and entering a new key, with a mask from getActivationKeyMask.
 */
package com.mathworks.activationclient.view.selection;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface EntitlementSelectionPanelController extends PanelControllerInterface {

    void setPanel(EntitlementSelectionPanel panel);

    void setSelectingEntitlement(boolean selectingEntitlement);

    String getActivationKeyMask();

    void selectEntitlement(String entitlementId);

    void setActivationKey(String activationKey);
}
