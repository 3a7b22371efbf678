/*
 * One ActivateState for the model. notifyState announces the mode, validate reports whether the
 * account's activation key is filled in, and activate returns whatever string the web service
 * caller's anonymous activation gives back. The account used is the model's own, not the
 * other-user account.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.ActivatingAnon;
import com.mathworks.activationclient.model.message.ValidDataForActivateAnon;
import com.mathworks.mlwebservices.Account;

/**
 * Activating a designated computer without an account: only the activation key is needed.
 */
class ActivateAnonState implements ActivateState
{
    private final ActivationModel activationModel;
    private final WebServiceCaller webServiceCaller;

    ActivateAnonState(final ActivationModel theActivationModel, final WebServiceCaller theWebServiceCaller)
    {
        activationModel = theActivationModel;
        webServiceCaller = theWebServiceCaller;
    }

    public void notifyState()
    {
        activationModel.sendMessage(new ActivatingAnon());
    }

    public void validate()
    {
        final String key = getAccount().getActivationKey();
        // Any non-empty key sends true, and the empty string sends false.
        activationModel.sendMessage(new ValidDataForActivateAnon(!"".equals(key)));
    }

    public String activate()
    {
        return webServiceCaller.activateAnonymous();
    }

    public Account getAccount()
    {
        return activationModel.getAccount();
    }
}
