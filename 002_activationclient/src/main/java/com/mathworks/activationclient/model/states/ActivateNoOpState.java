package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.NotActivating;
import com.mathworks.mlwebservices.Account;

/**
 * Offline without a licence file: nothing is activated now; the user is shown the next steps.
 */
class ActivateNoOpState implements ActivateState
{
    private final ActivationModel activationModel;

    ActivateNoOpState(final ActivationModel theActivationModel)
    {
        activationModel = theActivationModel;
    }

    public void notifyState()
    {
        activationModel.sendMessage(new NotActivating());
    }

    public void validate()
    {
    }

    public String activate()
    {
        return null;
    }

    public Account getAccount()
    {
        return activationModel.getAccount();
    }
}
