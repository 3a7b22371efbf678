// Stand-in for the activation web service's generated bean MWAProfileResponse: the new account's token.
package com.mathworks.mlwebservices.mwaws;

public class MWAProfileResponse extends MWAResponse {
    private String fSecurityToken;

    MWAProfileResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public String getSecurityToken() {
        return fSecurityToken;
    }
}
