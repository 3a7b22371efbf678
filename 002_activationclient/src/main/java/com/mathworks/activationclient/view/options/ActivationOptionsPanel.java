package com.mathworks.activationclient.view.options;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The offline page: activate from a licence file, or not now.
 */
public interface ActivationOptionsPanel extends PanelInterface {

    void setLicenseSelectionEnabled(boolean enabled);
}
