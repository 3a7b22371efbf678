// Stand-in for the activation web service's generated port interface.
package com.mathworks.mlwebservices.mwaws;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MWAService_V5 extends Remote {
    String ping(String clientString) throws RemoteException;

    MWAGetEntitlementsResponse getEntitlements(String securityToken, String release, String locale, String localeVersion) throws RemoteException;

    MWAGetEntitlementsResponse getEntitlementByActivationKey(String securityToken, String activationKey, String release, String locale, String localeVersion) throws RemoteException;

    MWAActivateResponse activateAnon(String activationKey, MWAMachineAttribute[] machineAttributes, String releaseName, String release, String osInfo, String[] termsOfUse, String locale, String productName) throws RemoteException;

    MWACanActivateResponse canActivate(String securityToken, String activationKey, String release, String locale, String productName) throws RemoteException;

    MWAActivateResponse activateOther(String adminToken, String userToken, String userName, String activationKey, int activationType, MWAMachineAttribute[] machineAttributes, String releaseName, String release, String osInfo, String[] termsOfUse, String locale, String productName) throws RemoteException;

    MWAActivateResponse activateSelf(String userName, String newUserName, String activationKey, int activationType, MWAMachineAttribute[] machineAttributes, String releaseName, String release, String osInfo, String[] termsOfUse, String locale, String productName) throws RemoteException;

    MWAProfileResponse createProfile(String emailAddress, String password, String firstName, String lastName, String locale, String productName) throws RemoteException;

    MWAProfileResponse createProfileForOther(String securityToken, String firstName, String lastName, String email, String alternateEmail, String locale, String productName) throws RemoteException;

    MWAValidateResponse validate(String securityToken, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException;

    MWARefreshRightsResponse refreshRights(String securityToken, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException;

    MWADeactivateResponse deactivate(String securityToken, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException;

    MWAValidateResponse validateByEntitlementId(String entitlementId, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException;

    MWARefreshRightsResponse refreshRightsByEntitlementId(String entitlementId, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException;

    MWADeactivateResponse deactivateByEntitlementId(String entitlementId, String release, int activationType, MWAMachineAttribute[] machineAttributes, String locale, String toolboxName) throws RemoteException;
}
