// Stand-in for the activation web service's generated bean MWAGetEntitlementsResponse.
package com.mathworks.mlwebservices.mwaws;

public class MWAGetEntitlementsResponse extends MWAResponse {
    private MWAEntitlement[] fEntitlements;

    MWAGetEntitlementsResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public MWAEntitlement[] getEntitlements() {
        return fEntitlements;
    }
}
