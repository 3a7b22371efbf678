package com.mathworks.activationclient.view.selection;

import com.mathworks.activationclient.view.PanelInterface;
import com.mathworks.mlwebservices.Account;

/**
 * The page where an entitlement of the account is picked, or a new activation key typed.
 */
public interface EntitlementSelectionPanel extends PanelInterface {

    void setAccount(Account account);

    void setSelectingEntitlement(boolean selectingEntitlement);
}
