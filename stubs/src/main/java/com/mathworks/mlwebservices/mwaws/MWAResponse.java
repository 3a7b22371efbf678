// Stand-in for the activation web service's generated response beans: what every answer carries,
// an error code (0 when the service agreed) and the service's message.
package com.mathworks.mlwebservices.mwaws;

public class MWAResponse {
    private final int fErrorCode;
    private final String fErrorMessage;

    MWAResponse(int errorCode, String errorMessage) {
        fErrorCode = errorCode;
        fErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return fErrorCode;
    }

    public String getErrorMessage() {
        return fErrorMessage;
    }
}
