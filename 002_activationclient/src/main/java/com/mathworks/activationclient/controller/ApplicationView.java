package com.mathworks.activationclient.controller;

/**
 * Defines the public methods used by the controller to dispatch the view so
 * that view is only responsible for setting up the UI and responding to the
 * controllers messages.
 */
public interface ApplicationView {

    /**
     * Each show method switches the view to one panel. ShowPanelCommand.show receives this view to
     * do so.
     */
    public void showActivateOtherPanel();

    public void showActivationOptionsPanel();

    public void showActivationTypePanel();

    public void showConfirmationPanel();

    public void showCreateAccountPanel();

    public void showEntitlementSelectionPanel();

    public void showFinalPanel();

    public void showLoginPanel();

    public void showActivationKeyPanel();

    public void showUserNamePanel();

    public void showWelcomePanel();

    public void showNextStepsPanel();

    /**
     * start() calls this after the first panel has been set up.
     */
    public void showGUI();

    public boolean highContrast();
}
