/*
 * Builds each activation state from the model and web service caller given at construction,
 * creating a new instance on every call.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;

public class ActivateStateFactoryImpl implements ActivateStateFactory
{
    /**
     * Shared by every state built here, so all of them work with the same accounts and the same
     * bound services.
     */
    private final ActivationModel activationModel;
    private final WebServiceCaller webServiceCaller;

    public ActivateStateFactoryImpl(ActivationModel theActivationModel, WebServiceCaller theWebServiceCaller)
    {
        activationModel = theActivationModel;
        webServiceCaller = theWebServiceCaller;       
    }

    public ActivateState createActivateAnonState()
    {
        final ActivateState rv = new ActivateAnonState(activationModel, webServiceCaller);
        return rv;
    }

    public ActivateState createActivateOtherState()
    {
        final ActivateState rv = new ActivateOtherState(activationModel, webServiceCaller);
        return rv;
    }

    public ActivateState createActivateSelfState()
    {
        final ActivateState rv = new ActivateSelfState(activationModel, webServiceCaller);
        return rv;
    }

    public ActivateState createActivateFromLicenseFileState()
    {
        // Reading a license file needs no web service, so this state and the no-op state get only
        // the model.
        final ActivateState rv = new ActivateFromLicenseFileState(activationModel);
        return rv;
    }


    public ActivateState createActivateNoOpState()
    {
        final ActivateState rv = new ActivateNoOpState(activationModel);
        return rv;
    }
}
