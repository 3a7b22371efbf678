// Stand-in for the licence server behind the activation web service. It answers only at an
// address on this machine (elsewhere every call fails, so no outside host is reached), and there
// it always refuses: no entitlement, no account, no activation, no validation.
package com.mathworks.mlwebservices.mwaws;

import java.net.URL;
import java.rmi.RemoteException;

public class ActivationSoapBindingStub extends org.apache.axis.client.Stub implements MWAService_V5 {
    static final int REFUSED = 1;
    static final String NO_ENTITLEMENT = "The licence server refused: this account has no entitlement.";
    static final String NOT_ACTIVATED = "The licence server refused to activate this computer.";
    static final String NO_ACCOUNT = "The licence server refused to create the account.";
    static final String NOT_VALID = "The licence server refused: the activation is not valid.";

    public ActivationSoapBindingStub(URL endpoint, javax.xml.rpc.Service service) {
        this.cachedEndpoint = endpoint;
        this.service = service;
    }

    /**
     * Only the URL's host is checked, and its port and path are ignored.
     */
    private void reach() throws RemoteException {
        String host = cachedEndpoint.getHost();
        if (!"127.0.0.1".equals(host) && !"localhost".equalsIgnoreCase(host)) {
            throw new RemoteException("No connection to " + host + ": only a service on this machine is reached.");
        }
    }

    /**
     * This echoes the argument back without sending anything, whereas a generated Axis stub sends
     * it to the service and returns the reply.
     */
    public String ping(String clientString) throws RemoteException {
        reach();
        return clientString;
    }

    public MWAGetEntitlementsResponse getEntitlements(String securityToken, String release, String locale, String localeVersion) throws RemoteException {
        reach();
        // The response carries no entitlements, so its getEntitlements gives null.
        return new MWAGetEntitlementsResponse(REFUSED, NO_ENTITLEMENT);
    }

    public MWAGetEntitlementsResponse getEntitlementByActivationKey(String securityToken, String activationKey, String release, String locale, String localeVersion) throws RemoteException {
        reach();
        return new MWAGetEntitlementsResponse(REFUSED, NO_ENTITLEMENT);
    }

    public MWAActivateResponse activateAnon(String activationKey, MWAMachineAttribute[] machineAttributes, String releaseName, String release, String osInfo, String[] termsOfUse, String locale, String productName) throws RemoteException {
        reach();
        return new MWAActivateResponse(REFUSED, NOT_ACTIVATED);
    }

    public MWACanActivateResponse canActivate(String securityToken, String activationKey, String release, String locale, String productName) throws RemoteException {
        reach();
        return new MWACanActivateResponse(REFUSED, NOT_ACTIVATED);
    }

    public MWAActivateResponse activateOther(String adminToken, String userToken, String userName, String activationKey, int activationType, MWAMachineAttribute[] machineAttributes, String releaseName, String release, String osInfo, String[] termsOfUse, String locale, String productName) throws RemoteException {
        reach();
        return new MWAActivateResponse(REFUSED, NOT_ACTIVATED);
    }

    public MWAActivateResponse activateSelf(String userName, String newUserName, String activationKey, int activationType, MWAMachineAttribute[] machineAttributes, String releaseName, String release, String osInfo, String[] termsOfUse, String locale, String productName) throws RemoteException {
        reach();
        return new MWAActivateResponse(REFUSED, NOT_ACTIVATED);
    }

    public MWAProfileResponse createProfile(String emailAddress, String password, String firstName, String lastName, String locale, String productName) throws RemoteException {
        reach();
        return new MWAProfileResponse(REFUSED, NO_ACCOUNT);
    }

    public MWAProfileResponse createProfileForOther(String securityToken, String firstName, String lastName, String email, String alternateEmail, String locale, String productName) throws RemoteException {
        reach();
        return new MWAProfileResponse(REFUSED, NO_ACCOUNT);
    }

    public MWAValidateResponse validate(String securityToken, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException {
        reach();
        return new MWAValidateResponse(REFUSED, NOT_VALID);
    }

    public MWARefreshRightsResponse refreshRights(String securityToken, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException {
        reach();
        return new MWARefreshRightsResponse(REFUSED, NOT_VALID);
    }

    public MWADeactivateResponse deactivate(String securityToken, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException {
        reach();
        return new MWADeactivateResponse(REFUSED, NOT_VALID);
    }

    public MWAValidateResponse validateByEntitlementId(String entitlementId, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException {
        reach();
        return new MWAValidateResponse(REFUSED, NOT_VALID);
    }

    public MWARefreshRightsResponse refreshRightsByEntitlementId(String entitlementId, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException {
        reach();
        return new MWARefreshRightsResponse(REFUSED, NOT_VALID);
    }

    public MWADeactivateResponse deactivateByEntitlementId(String entitlementId, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException {
        reach();
        return new MWADeactivateResponse(REFUSED, NOT_VALID);
    }
}
