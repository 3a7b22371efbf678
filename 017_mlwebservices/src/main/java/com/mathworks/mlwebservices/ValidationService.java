/*
 * Declares six remote calls in three pairs: validate, refresh and deactivate, each keyed once by a
 * security token and once by an entitlement id. Every call takes the activation type, the machine
 * attributes and the toolbox name, returns its matching response object, and may throw
 * RemoteException.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWADeactivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWARefreshRightsResponse;
import com.mathworks.mlwebservices.mwaws.MWAValidateResponse;

import java.rmi.RemoteException;

/**
 * Remote calls that check, refresh or give up an existing activation, identified by a security
 * token or by an entitlement id.
 */
public interface ValidationService extends Service {

    /**
     * Checks the activation that the security token identifies, for the given activation type,
     * machine attributes and toolbox.
     */
    MWAValidateResponse validate(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String securityToken) throws RemoteException;

    MWARefreshRightsResponse refresh(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String securityToken) throws RemoteException;

    MWADeactivateResponse deactivate(String unused, int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String securityToken) throws RemoteException;

    /**
     * Takes the same arguments as validate, with an entitlement id in place of the security token.
     */
    MWAValidateResponse validateByEntitlementId(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String entitlementId) throws RemoteException;

    MWARefreshRightsResponse refreshByEntitlementId(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String entitlementId) throws RemoteException;

    MWADeactivateResponse deactivateByEntitlementId(String unused, int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String entitlementId) throws RemoteException;
}
