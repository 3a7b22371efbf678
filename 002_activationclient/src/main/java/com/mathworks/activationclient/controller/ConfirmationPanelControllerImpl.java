/*
 * Builds the HTML confirmation summary that is shown before activation and keeps it up to date.
 * setPanel gives Next the activate command and draws the text once. After that, each handled model
 * message redraws the text from the model's entitlement, account and activating account.
 * DcSelected and SnuSelected also set entitlementIsDC, which decides whether the activating
 * account's email and user-name lines are included.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingAnon;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.DcSelected;
import com.mathworks.activationclient.model.message.SnuSelected;
import com.mathworks.activationclient.model.message.ValidDataForActivateAnon;
import com.mathworks.activationclient.model.message.ValidDataForActivateOther;
import com.mathworks.activationclient.model.message.ValidDataForActivateSelf;
import com.mathworks.activationclient.view.confirm.ConfirmationPanel;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelController;
import com.mathworks.instutil.HtmlUtility;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * Confirmation panel controller implementation.
 */
public class ConfirmationPanelControllerImpl
    extends BasePanelController
    implements ConfirmationPanelController {

    /**
     * Null until setPanel. setConfirmationText does nothing while it is null, so messages that
     * arrive earlier have no effect.
     */
    private ConfirmationPanel panel = null;
    /**
     * Starts true, so the activating account's lines stay hidden until an SnuSelected message
     * arrives.
     */
    private boolean entitlementIsDC = true;

    public ConfirmationPanelControllerImpl(ApplicationController applicationController,
                                           ActivationModel model,
                                           ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    /**
     * Only one panel may be attached, which the assert checks when assertions are enabled. The
     * field is assigned before setConfirmationText, because that method returns early while panel
     * is null.
     */
    public final void setPanel(ConfirmationPanel panel) {
        assert (null == this.panel);
        this.panel = panel;
        setNextButtonCommand(commandFactory.createActivateCommand());
        setConfirmationText();
        super.setPanel(panel);
    }

    /**
     * Concatenates lines of the form label resource, two spaces, value, then <br>. Optional lines
     * are left out when their value is null or empty. Values are inserted as they come from the
     * model, except the user name, which goes through HtmlUtility.htmlize.
     */
    private void setConfirmationText() {
        final MWAEntitlement entitlement = model.getEntitlement();
        final Account account = model.getAccount();
        final Account activatingAccount = model.getActivatingAccount();

        if(panel != null) {
            final WIResourceBundle resources = panel.getPanel().getApp().getResources();
            // Confirmation 2a
            String confirmText = "";

            // The activation key line is added only when the model is not in entitlement-selection
            // mode.
            if (!(model.getSelectingEntitlement())) {
                // build confirmation string
                final String activationKey = entitlement.getActivationKey();

                confirmText += resources.getString("confirm.2a");
                confirmText += "  ";
                confirmText += activationKey;
                confirmText += "<br>";
            }
            // Confirmation 2b
            String licenseNumber;

            // When the entitlement type id equals "288" (ignoring case), the entitlement id is
            // shown in the license-number line; otherwise the license number is shown.
            if ("288".equalsIgnoreCase(entitlement.getEntitlementTypeId())) {
                licenseNumber = entitlement.getId();
            } else {
                licenseNumber = entitlement.getLicenseNumber();
            }

            confirmText += resources.getString("confirm.2b");
            confirmText += "  ";
            confirmText += licenseNumber;
            confirmText += "<br>";

            // This line is always added, with the license option and the activation type joined by
            // " - ".
            String actType = entitlement.getActivationType();
            confirmText += resources.getString("confirm.5");
            confirmText += "  ";
            confirmText += entitlement.getLicenseOption();
            confirmText += " - ";
            confirmText += actType;
            confirmText += "<br>";
            
            String email = account.getEmailAddress();
            if (null != email && !"".equalsIgnoreCase(email)) {
                confirmText += resources.getString("confirm.6");
                confirmText += "  ";
                confirmText += email;
                confirmText += "<br>";

                if (false == entitlementIsDC) {
                    String activatingEmail = activatingAccount.getEmailAddress();
                    if (null != activatingEmail && !"".equalsIgnoreCase(activatingEmail)) {
                        if (!activatingEmail.equalsIgnoreCase(email)) {
                            confirmText += resources.getString("confirm.7");
                            confirmText += "  ";
                            confirmText += activatingEmail;
                            confirmText += "<br>";
                        }
                    }
                }
            }

            // expiration date
            String expirationDate = entitlement.getExpirationDate();
            if (null != expirationDate && !"".equalsIgnoreCase(expirationDate)) {
                confirmText += resources.getString("confirm.12");
                confirmText += "  ";
                confirmText += entitlement.getExpirationDate();
                confirmText += "<br>";
            }

            if (false == entitlementIsDC) {
                String userNameLabel;
                String userName = activatingAccount.getUserName();
                String arch = MachineInfo.getArch();
                // The label resource key ends with the machine architecture, so each architecture
                // has its own user-name label, followed by the colon resource.
                userNameLabel = resources.getString("label.user." + arch) + resources.getString("colon");
                confirmText += resources.getString("confirm.8a");
                confirmText += userNameLabel;
                confirmText += resources.getString("confirm.8b");
                confirmText += "  ";
                confirmText += HtmlUtility.htmlize(userName);
                confirmText += "<br>";
            }

            // A blank line separates the details from the closing confirm.9 text.
            confirmText += "<br>";
            confirmText += resources.getString("confirm.9");

            panel.setConfirmationText(confirmText);
        }
    }

    /**
     * This and each of the following overloads redraws the whole text from the current model
     * state, whatever message type arrives.
     */
    void dispatch(ValidDataForActivateSelf selfActivation) {
        setConfirmationText();
    }

    void dispatch(ValidDataForActivateOther otherActivation) {
        setConfirmationText();
    }

    void dispatch(ValidDataForActivateAnon anonActivation) {
        setConfirmationText();
    }

    /**
     * The flag is set before the redraw, so the text rebuilt here already reflects the new DC
     * choice.
     */
    void dispatch(DcSelected msg){
        entitlementIsDC = true;
        setConfirmationText();
    }

    void dispatch(SnuSelected msg){
        entitlementIsDC = false;
        setConfirmationText();
    }

    void dispatch(ActivatingForSelf activatingSelf) {
        setConfirmationText();
    }

    void dispatch(ActivatingForOther activatingOther) {
        setConfirmationText();
    }

    void dispatch(ActivatingAnon activatingAnon) {
        setConfirmationText();
    }
    
    @Override
    String getHelpPath() {
        return "help.confirm";
    }
}
