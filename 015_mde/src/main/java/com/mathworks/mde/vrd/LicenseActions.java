package com.mathworks.mde.vrd;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * The licensing actions the desktop offers: whether licensing is enabled, its start-up check, and the
 * menu actions (each possibly followed by a separator).
 */
public interface LicenseActions
{
    boolean isEnabled();

    boolean startup(Frame owner);

    Action[] getActions(ResourceBundle localizer);

    boolean doesSeparatorFollow(Action action);
}
