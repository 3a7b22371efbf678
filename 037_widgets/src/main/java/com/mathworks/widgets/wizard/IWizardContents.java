package com.mathworks.widgets.wizard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The pages of a wizard and what may be done on the current one. The contents tell the frame to
 * refresh its buttons by sending its listeners NAVIGATION_UPDATE_EVENT itself.
 */
public interface IWizardContents {

    ActionEvent NAVIGATION_UPDATE_EVENT = new ActionEvent(IWizardContents.class, ActionEvent.ACTION_PERFORMED, "navigation-update");

    String getName();

    Dimension getPreferredSize();

    JPanel getStartupPanel();

    JPanel getNextPanel();

    JPanel getPreviousPanel();

    boolean isNextAvailable();

    boolean isBackAvailable();

    boolean isFinishAvailable();

    boolean needsBothNextAndFinish();

    boolean isHelpAvailable();

    void showHelp();

    void cancel();

    /** @return true when the wizard may close */
    boolean finish();

    void addActionListener(ActionListener listener);

    void removeActionListener(ActionListener listener);
}
