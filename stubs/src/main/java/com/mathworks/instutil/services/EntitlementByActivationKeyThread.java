// Stand-in for the installer utilities' EntitlementByActivationKeyThread: looks up the entitlement of a key.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;

public class EntitlementByActivationKeyThread extends ServiceThread {
    private final ActivationService fService;
    private final String fSecurityToken;
    private final String fActivationKey;
    private MWAEntitlement fEntitlement;

    public EntitlementByActivationKeyThread(ServiceThreadView view, ActivationService service, String securityToken, String activationKey) {
        super(view, "service.entitlements", true);
        fService = service;
        fSecurityToken = securityToken;
        fActivationKey = activationKey;
    }

    protected ServiceThreadState call() throws Exception {
        MWAGetEntitlementsResponse response = fService.getEntitlementByActivationKey(fSecurityToken, fActivationKey, getView().intlString("releasenum.text"));
        if (response.getErrorCode() != 0) {
            return fail(response.getErrorMessage());
        }
        MWAEntitlement[] entitlements = response.getEntitlements();
        fEntitlement = (entitlements == null || entitlements.length == 0) ? null : entitlements[0];
        return ServiceThreadState.SUCCESS;
    }

    public MWAEntitlement getEntitlement() {
        return fEntitlement;
    }
}
