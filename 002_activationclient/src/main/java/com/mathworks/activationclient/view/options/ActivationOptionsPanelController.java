/*
 * Lets the options panel report which activation route the user picks and which license file path
 * they enter.
 */
package com.mathworks.activationclient.view.options;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ActivationOptionsPanelController extends PanelControllerInterface {
    void setPanel(ActivationOptionsPanel activationOptionsPanelImpl);

    void activatingFromLicenseFile(boolean activatingFromMLFLFile);

    void setLicenseFile(String fileName);
}
