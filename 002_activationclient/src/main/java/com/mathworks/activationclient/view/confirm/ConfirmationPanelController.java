/*
 * Adds to the shared button and folder methods a setPanel that binds the confirmation page's
 * panel.
 */
package com.mathworks.activationclient.view.confirm;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ConfirmationPanelController extends PanelControllerInterface {

    void setPanel(ConfirmationPanel panel);
}
