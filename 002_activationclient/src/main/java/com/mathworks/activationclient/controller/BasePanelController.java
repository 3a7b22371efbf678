package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.DoubleDispatch;
import com.mathworks.activationclient.UnknownMethodHandler;
import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.ActivationModelObserver;
import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.activationclient.view.PanelControllerInterface;
import com.mathworks.activationclient.view.PanelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared part of the panel controllers. Each observes the model and handles the messages it
 * has a dispatch method for. Messages that arrive before its panel exists are kept and handled
 * once the panel is set, in the order they came. The Next button is enabled exactly when a next
 * command is set, and runs it.
 */
abstract class BasePanelController implements PanelControllerInterface, ActivationModelObserver {

    protected final ApplicationController applicationController;
    protected final ActivationModel model;
    protected final ControllerCommandFactory commandFactory;
    private PanelInterface fPanel;
    private ControllerCommand fNextButtonCommand;
    private final List<ActivationMessage> fPending = new ArrayList<ActivationMessage>();

    BasePanelController(ApplicationController applicationController, ActivationModel model,
                        ControllerCommandFactory commandFactory) {
        this.applicationController = applicationController;
        this.model = model;
        this.commandFactory = commandFactory;
        model.attach(this);
    }

    void setPanel(PanelInterface panel) {
        fPanel = panel;
        fPanel.setNextButtonEnabled(fNextButtonCommand != null);
        while (!fPending.isEmpty()) {
            dispatchNow(fPending.remove(0));
        }
    }

    public final void sendMessage(ActivationMessage message) {
        if (fPanel == null) {
            fPending.add(message);
        } else {
            dispatchNow(message);
        }
    }

    private void dispatchNow(ActivationMessage message) {
        DoubleDispatch.execute(this, message, new UnknownMethodHandler() {
            public void execute(Object o, NoSuchMethodException ex) {
            }
        });
    }

    void setNextButtonCommand(ControllerCommand command) {
        fNextButtonCommand = command;
        if (fPanel != null) {
            fPanel.setNextButtonEnabled(command != null);
        }
    }

    public void nextButton() {
        if (fNextButtonCommand != null) {
            fNextButtonCommand.execute(applicationController);
        }
    }

    public void backButton() {
        applicationController.backPanel();
    }

    public void helpButton() {
        applicationController.helpButton(getHelpPath());
    }

    public String getRootDir() {
        return model.getRootDir();
    }

    /**
     * The resource key of this panel's help page.
     */
    abstract String getHelpPath();
}
