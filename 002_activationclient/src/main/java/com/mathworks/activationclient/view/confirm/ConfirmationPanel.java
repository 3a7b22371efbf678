package com.mathworks.activationclient.view.confirm;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The page that sums up the activation before it is sent.
 */
public interface ConfirmationPanel extends PanelInterface {

    void setConfirmationText(String text);
}
