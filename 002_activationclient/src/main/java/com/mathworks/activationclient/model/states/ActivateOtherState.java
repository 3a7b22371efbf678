/*
 * ActivateState used while activating for someone else. validate checks the other-user account
 * held by the model and sends a single ValidDataForActivateOther verdict, and activate hands off
 * to the web service caller.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ValidDataForActivateOther;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * An administrator activating for another user: the other user's names and e-mail address are
 * needed, and for a named-user entitlement (type 186) their login name too.
 */
class ActivateOtherState implements ActivateState
{
    private final ActivationModel activationModel;
    private final WebServiceCaller webServiceCaller;

    ActivateOtherState(final ActivationModel theActivationModel, final WebServiceCaller theWebServiceCaller)
    {
        activationModel = theActivationModel;
        webServiceCaller = theWebServiceCaller;
    }

    public void notifyState()
    {
        activationModel.sendMessage(new ActivatingForOther());
    }

    public void validate()
    {
        final Account other = getAccount();
        boolean valid = filled(other.getFirstName()) && filled(other.getLastName())
                        && EmailValidator.validate(other.getEmailAddress());
        // The selection is read from the main account, not the other user's; with no selection, no
        // login name is required.
        final MWAEntitlement entitlement = activationModel.getAccount().getSelectedEntitlement();
        if (valid && entitlement != null && "186".equals(entitlement.getActivationTypeId()))
        {
            // Reached only when the names and e-mail address already pass, so a missing login name
            // turns the verdict false. For example, a filled name and address with an empty login
            // name under type 186 gives false.
            valid = filled(other.getUserName());
        }
        activationModel.sendMessage(new ValidDataForActivateOther(valid));
    }

    private static boolean filled(final String value)
    {
        // Treats null and the empty string alike as missing.
        return value != null && !"".equals(value);
    }

    public String activate()
    {
        return webServiceCaller.activateOther();
    }

    public Account getAccount()
    {
        return activationModel.getOtherAccount();
    }
}
