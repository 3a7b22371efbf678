package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelController;
import com.mathworks.activationclient.view.create.CreateAccountPanelController;
import com.mathworks.activationclient.view.finish.FinalPanelController;
import com.mathworks.activationclient.view.key.ActivationKeyPanelController;
import com.mathworks.activationclient.view.login.LoginPanelController;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelController;
import com.mathworks.activationclient.view.other.ActivateOtherPanelController;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelController;
import com.mathworks.activationclient.view.steps.NextStepsPanelController;
import com.mathworks.activationclient.view.type.ActivationTypePanelController;
import com.mathworks.activationclient.view.username.UserNamePanelController;
import com.mathworks.activationclient.view.welcome.WelcomePanelController;

/**
 * Gives commands and panel controllers shared access to the model, view, command factory and
 * MATLAB process, so one command can fetch the factory and run the next. main calls
 * handleCommandLineArgs before start. getMatlabProcess returns what setMatlabProcess stored;
 * StartMatlabCommand stores the process before the finish step runs. When MATLAB is started,
 * getApplicationView is cast to InstWizard, so an implementation used for that must return such a
 * view. Each Adapter getter returns the controller for one panel; commands reach panels through
 * them and switch pages with nextPanel and backPanel.
 */
public interface ApplicationController {
    /**
     * Start the controller.  This must be called by the main program.
     */
    void start();

    /**
     * This method should be called when the command line arguments
     * are passed in to the main program.
     *
     * @param args are the arguments passed from the command line.
     */
    void handleCommandLineArgs(String[] args);

    /**
     * Get the activate other panel controller.
     *
     * @return the activate other panel controller
     */
    ActivateOtherPanelController getActivateOtherPanelAdapter();

    /**
     * Get the activation options panel controller.
     *
     * @return the activation options panel controller
     */
    ActivationOptionsPanelController getActivationOptionsPanelAdapter();

    /**
     * Get the activation type panel controller.
     *
     * @return the activation type panel controller
     */
    ActivationTypePanelController getActivationTypePanelAdapter();

    /**
     * Get the confirmation panel controller.
     *
     * @return the confirmation panel controller
     */
    ConfirmationPanelController getConfirmationPanelAdapter();

    /**
     * Get the create account panel controller.
     *
     * @return the create account panel controller
     */
    CreateAccountPanelController getCreateAccountPanelAdapter();

    /**
     * Get the entitlement panel controller.
     *
     * @return the entitlement panel controller
     */
    EntitlementSelectionPanelController getEntitlementSelectionPanelAdapter();

    /**
     * Get the FinalPanelController.
     * @return the FinalPanelController
     */
    FinalPanelController getFinalPanelAdapter();

    /**
     * Get the LoginPanelController.
     * @return the LoginPanelController
     */
    LoginPanelController getLoginPanelAdapter();

    /**
     * Get the ActivationKeyPanelController.
     * @return the ActivationKeyPanelController
     */
    ActivationKeyPanelController getActivationKeyPanelAdapter();

    /**
     * Get the UserNamePanelController.
     * @return the UserNamePanelController
     */
    UserNamePanelController getUserNamePanelAdapter();

    /**
     * Get the WelcomePanelController.
     * @return the WelcomePanelController
     */
    WelcomePanelController getWelcomePanelAdapter();

    /**
     * Get the NextStepsPanelController.
     * @return the NextStepsPanelController
     */
    NextStepsPanelController getNextStepsPanelAdapter();

    /**
     * Get the current application view object, as required.
     * @return the current application view
     */
    ApplicationView getApplicationView();

    /**
     * Callback interface for nextPanel.
     *
     * @param command to be executed by nextPanel()
     */
    void nextPanel(ShowPanelCommand command);

    /**
     * Callback interface for backPanel.
     */
    void backPanel();

    /**
     * Dispatch an error message.
     *
     * @param msg message that the controller should dispatch
     */
    void dispatch(ErrorMessage msg);

    /**
     * Get the ActivationModel.
     *
     * @return the ActivationModel.
     */
    ActivationModel getModel();

    /**
     * Exit the application
     */
    void exit();

    /**
     * Display the appropriate help popup for the current page.
     */
    void helpButton(String pageID);

    /**
     * Set the MATLAB Process
     */
    void setMatlabProcess(final Process matlab);

    /**
     * Get the MATLAB Process
     */
    Process getMatlabProcess();

    /**
     * Get the command factory.
     *
     * @return the command factory
     */
    ControllerCommandFactory getCommandFactory();
}
