/*
 * Controls the final panel: it sets whether Next finishes or starts MATLAB, and it shows, hides
 * and pre-selects the start-MATLAB checkbox in response to model messages. setPanel has to run
 * before any activating message arrives, because those handlers write to the panel. Once a
 * StartedFromMatlab message clears the show flag, every later visibility check hides the checkbox,
 * whatever the entitlement is.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.StartedFromMatlab;
import com.mathworks.activationclient.view.finish.FinalPanel;
import com.mathworks.activationclient.view.finish.FinalPanelController;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public class FinalPanelControllerImpl extends BasePanelController implements FinalPanelController {
    private FinalPanel panel;
    /**
     * Starts true. Only a StartedFromMatlab message clears it, and it is never set back to true.
     */
    private boolean fShowMatlabCheckbox = true;
    
    public FinalPanelControllerImpl(ApplicationController controller, ActivationModel model, ControllerCommandFactory commandFactory) {
        super(controller, model, commandFactory);
    }
    
    /**
     * With assertions enabled, a second call fails. Next begins on the finish command, which
     * matches an unchecked box.
     */
    public final void setPanel(FinalPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        setNextButtonCommand(commandFactory.createFinishCommand());
        super.setPanel(panel);
    }
    
    /**
     * Passing false puts back the same finish command that setPanel installed.
     */
    public void startMatlab(boolean start) {
        if (start) {
            setNextButtonCommand(commandFactory.createStartMatlabCommand());
        } else {
            setNextButtonCommand(commandFactory.createFinishCommand());
        }
    }
    
    void dispatch(ActivatingForSelf activatingForSelf) {
        // When activating for yourself, the box is selected exactly when it is shown. A hidden box
        // is therefore also left unselected.
        boolean visible = handleStartMatlabCheckboxVisibility();
        panel.setStartMatlabSelected(visible);
    }
    
    void dispatch(ActivatingForOther activatingForOther) {
        handleStartMatlabCheckboxVisibility();
        // When activating for another user, visibility is still recalculated, but the box always
        // starts unselected.
        panel.setStartMatlabSelected(false);
    }
    
    void dispatch(StartedFromMatlab startedFromMatlab) {
        fShowMatlabCheckbox = false;
    }

    /**
     * Works out the visibility, applies it to the panel and returns it. It is false only when the
     * entitlement type matches and the names differ, or when the show flag has been cleared.
     * Example: type "186", user "ann" and activating account "bob" gives false. With "Ann" and
     * "ann" it stays true.
     */
    private boolean handleStartMatlabCheckboxVisibility() {
        boolean visible = true;
        String myName = model.getUserName();
        Account account = model.getActivatingAccount();
        MWAEntitlement entitlement = model.getAccount().getSelectedEntitlement();
        if (entitlement != null) {
            final String type = entitlement.getActivationTypeId();
            // Activation type "186" for a different user hides the checkbox
            if (type != null && type.equalsIgnoreCase("186")) {
                if (!myName.equalsIgnoreCase(account.getUserName())) {
                    visible = false;
                }
            }
        }
        // The StartedFromMatlab flag overrides the entitlement result, so a true from the type
        // check can still end as false.
        visible = visible && fShowMatlabCheckbox;
        panel.setStartMatlabVisible(visible);
        return visible;
    }
    
    @Override
    String getHelpPath() {
        return "";
    }
}
