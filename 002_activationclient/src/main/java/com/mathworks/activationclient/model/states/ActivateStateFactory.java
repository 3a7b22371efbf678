/*
 * Declares one factory method per activation route, each returning an ActivateState: anonymous,
 * other, self, license file or no-op.
 */
package com.mathworks.activationclient.model.states;

public interface ActivateStateFactory
{
    public ActivateState createActivateAnonState();

    public ActivateState createActivateOtherState();

    public ActivateState createActivateSelfState();
    
    public ActivateState createActivateFromLicenseFileState();

    public ActivateState createActivateNoOpState();
}
