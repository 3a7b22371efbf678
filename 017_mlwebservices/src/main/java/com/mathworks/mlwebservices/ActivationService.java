/*
 * Declares the remote calls of the activation web service: fetching entitlements for a token or an
 * activation key, creating a profile for the caller or for someone else, activating for self, for
 * another user or anonymously, and asking whether activation is possible. Every call may throw
 * RemoteException, and Service supplies the connect-before-use lifecycle.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWACanActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;

import java.rmi.RemoteException;

public interface ActivationService extends Service {

    public MWAGetEntitlementsResponse getEntitlements(String securityToken, String localeVersion)
            throws RemoteException;

    public MWAGetEntitlementsResponse getEntitlementByActivationKey(String securityToken, String activationKey, String localeVersion)
            throws RemoteException;

    public MWAProfileResponse createProfileForSelf(String emailAdress, String password, String firstName, String lastName, String productName)
            throws RemoteException;

    public MWAProfileResponse createProfileForOther(String securityToken, String firstname, String lastname, String email, String alternateEmail, String productName)
            throws RemoteException;

    public MWAActivateResponse activateSelf(MWAMachineAttribute[] machineAttributes, String userName, Account account, String releaseName, String[] termsOfUse, String productName)
            throws RemoteException;

    /**
     * Takes two accounts: the administrator's supplies the selected entitlement and token, the
     * other user's supplies token and user name, as DefaultActivationService shows.
     */
    public MWAActivateResponse activateOther(MWAMachineAttribute[] machineAttributes, Account adminAccount, Account otherAccount, String releaseName, String[] termsOfUse, String productName)
            throws RemoteException;

    public MWAActivateResponse activateAnonymous(MWAMachineAttribute[] machineAttributes, Account account, String releaseName, String[] termsOfUse, String productName)
            throws RemoteException;

    public MWACanActivateResponse canActivate(Account account, String productName)
            throws RemoteException;
}
