// Stand-in for the login web service's generated bean LoginResponse: a token, or the refusal.
package com.mathworks.mlwebservices.loginws;

public class LoginResponse {
    private final String fSecurityToken;
    private final int fErrorCode;
    private final String fErrorMessage;

    LoginResponse(String securityToken, int errorCode, String errorMessage) {
        fSecurityToken = securityToken;
        fErrorCode = errorCode;
        fErrorMessage = errorMessage;
    }

    public String getSecurityToken() {
        return fSecurityToken;
    }

    public int getErrorCode() {
        return fErrorCode;
    }

    public String getErrorMessage() {
        return fErrorMessage;
    }
}
