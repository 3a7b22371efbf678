package com.mathworks.activationclient.view;

import com.mathworks.instwiz.WIPanel;

/**
 * What a panel controller needs of its panel.
 */
public interface PanelInterface {

    WIPanel getPanel();

    void setNextButtonEnabled(boolean enabled);
}
