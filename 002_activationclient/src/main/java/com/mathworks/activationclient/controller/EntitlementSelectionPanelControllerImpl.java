/*
 * Drives the panel where the user either picks one of the account's entitlements or enters an
 * activation key for a new one. Picking an entitlement calls validateEntitlementById, and typing a
 * key calls validateActivationKeyForNewEntitlement. The model replies with ValidEntitlement or
 * ValidActivationKey, and the matching dispatch overload sets Next, or clears it when the value is
 * invalid. The selection-mode flag lives in the model and is copied to the panel when
 * SetSelectingEntitlement arrives.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.SetSelectingEntitlement;
import com.mathworks.activationclient.model.message.UpdatedEntitlements;
import com.mathworks.activationclient.model.message.ValidActivationKey;
import com.mathworks.activationclient.model.message.ValidEntitlement;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanel;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelController;
import com.mathworks.mlwebservices.Account;

/**
 * Implementation of the entitlement selection panel controller.
 */
public class EntitlementSelectionPanelControllerImpl
    extends BasePanelController
    implements EntitlementSelectionPanelController {
    private EntitlementSelectionPanel panel;
    private String selectedEntitlement;
    private String activationKey;

    public EntitlementSelectionPanelControllerImpl(ApplicationController applicationController,
                                                   ActivationModel model,
                                                   ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    /**
     * Gives the panel the account and the model's current selection mode before super.setPanel.
     * Next is then cleared until a validation succeeds.
     */
    public final void setPanel(EntitlementSelectionPanel panel) {
        assert (null == this.panel);
        this.panel = panel;
        final Account account = model.getAccount();
        this.panel.setAccount(account);
        final boolean selectingEntitlement = model.getSelectingEntitlement();
        this.panel.setSelectingEntitlement(selectingEntitlement);
        super.setPanel(panel);
        setNextButtonCommand(null);
    }

    /**
     * Only changes the model. The panel follows when the SetSelectingEntitlement message comes
     * back.
     */
    public void setSelectingEntitlement(boolean selectingEntitlement) {
        model.setSelectingEntitlement(selectingEntitlement);
    }

    public String getActivationKeyMask() {
        return model.getActivationKeyMask();
    }

    public void selectEntitlement(String entitlementId) {
        // The id is stored so that the later ValidEntitlement reply knows which entitlement it
        // refers to.
        selectedEntitlement = entitlementId;
        model.validateEntitlementById(entitlementId);
    }

    /**
     * Stores the activation key and asks the model to validate it.
     */
    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
        model.validateActivationKeyForNewEntitlement(this.activationKey);
    }

    /**
     * Uses panel without a null check, so setPanel must have run before this message arrives.
     */
    void dispatch(SetSelectingEntitlement setSelectingEntitlement) {
        boolean selectingEntitlement = setSelectingEntitlement.getValue();
        panel.setSelectingEntitlement(selectingEntitlement);
    }

    /**
     * Sets the next button command once the model has validated the selected entitlement.
     */
    void dispatch(ValidEntitlement validEntitlement) {
        //If valid then
        if (validEntitlement.getValue()) {
            Account account = model.getAccount();
            ControllerCommand nextButtonCommand;
            // When an id is stored and account.a2ak returns true for it, Next validates the
            // entitlement by id. Otherwise the stored id, which may be null, is set on the model
            // as the entitlement, and Next shows the activation key panel.
            if (selectedEntitlement != null && account.a2ak(selectedEntitlement)) {
                nextButtonCommand = commandFactory.createValidateEntitlementByEntitlementIdCommand(selectedEntitlement);
            }
            else {
                model.setEntitlement(selectedEntitlement);
                nextButtonCommand = commandFactory.createShowActivationKeyPanelCommand();
            }
            setNextButtonCommand(nextButtonCommand);
        } else {
            setNextButtonCommand(null);
        }
    }

    void dispatch(ValidActivationKey validActivationKey) {
        if (validActivationKey.getValue()) {
            // Next validates the entitlement using the key stored by setActivationKey.
            setNextButtonCommand(commandFactory.createValidateEntitlementByActivationKeyCommand(activationKey));
        } else {
            setNextButtonCommand(null);
        }
    }

    /**
     * Refreshes the panel with the account's entitlements and switches it to selection mode.
     * @param updatedEntitlements
     */
    void dispatch(UpdatedEntitlements updatedEntitlements) {
        // Gives the panel the account again and forces selection mode on, without reading the
        // model's flag.
        Account account = model.getAccount();
        panel.setAccount(account);
        panel.setSelectingEntitlement(true);
    }
    
    @Override
    String getHelpPath() {
        return "help.select";
    }
}
