package com.mathworks.activationclient.view.key;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The page where the activation key is typed.
 */
public interface ActivationKeyPanel extends PanelInterface {
}
