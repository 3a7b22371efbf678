package com.mathworks.activationclient.view.type;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The page where a changeable entitlement is set to a named user or a designated computer.
 */
public interface ActivationTypePanel extends PanelInterface {
}
