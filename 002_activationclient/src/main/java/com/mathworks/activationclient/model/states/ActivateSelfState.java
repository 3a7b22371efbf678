/*
 * Implements activating for the account's own user. notifyState announces this choice as a model
 * message. validate checks the selected entitlement and announces the result the same way.
 * activate hands off to the web service caller. The account is read from the model on each call
 * and never cached.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.ValidDataForActivateSelf;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * Activating for the logged-in user. A named-user entitlement (type 186) needs the user's login
 * name.
 */
class ActivateSelfState implements ActivateState
{
    private final ActivationModel activationModel;
    private final WebServiceCaller webServiceCaller;

    ActivateSelfState(final ActivationModel theActivationModel, final WebServiceCaller theWebServiceCaller)
    {
        activationModel = theActivationModel;
        webServiceCaller = theWebServiceCaller;
    }

    public void notifyState()
    {
        activationModel.sendMessage(new ActivatingForSelf());
    }

    public void validate()
    {
        final Account account = getAccount();
        final MWAEntitlement entitlement = account.getSelectedEntitlement();
        // With no entitlement selected the data is invalid, and the short-circuit keeps
        // getActivationTypeId from being called on null.
        boolean valid = entitlement != null;
        if (valid && "186".equals(entitlement.getActivationTypeId()))
        {
            final String userName = account.getUserName();
            // For type 186 a null or empty user name fails, but a name made only of spaces still
            // passes.
            valid = userName != null && !"".equals(userName);
        }
        activationModel.sendMessage(new ValidDataForActivateSelf(valid));
    }

    public String activate()
    {
        return webServiceCaller.activateSelf();
    }

    public Account getAccount()
    {
        return activationModel.getAccount();
    }
}
