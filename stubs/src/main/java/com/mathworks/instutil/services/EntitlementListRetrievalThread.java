// Stand-in for the installer utilities' EntitlementListRetrievalThread: fetches the account's entitlements.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;

public class EntitlementListRetrievalThread extends ServiceThread {
    private final ActivationService fService;
    private final String fSecurityToken;
    private MWAEntitlement[] fEntitlements;

    public EntitlementListRetrievalThread(ServiceThreadView view, ActivationService service, String securityToken) {
        super(view, "service.entitlements", true);
        fService = service;
        fSecurityToken = securityToken;
    }

    protected ServiceThreadState call() throws Exception {
        MWAGetEntitlementsResponse response = fService.getEntitlements(fSecurityToken, getView().intlString("releasenum.text"));
        if (response.getErrorCode() != 0) {
            return fail(response.getErrorMessage());
        }
        fEntitlements = response.getEntitlements();
        return ServiceThreadState.SUCCESS;
    }

    public MWAEntitlement[] getEntitlementList() {
        return fEntitlements;
    }
}
