// Stand-in for the activation web service's generated bean MWADeactivateResponse.
package com.mathworks.mlwebservices.mwaws;

public class MWADeactivateResponse extends MWAResponse {
    MWADeactivateResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
