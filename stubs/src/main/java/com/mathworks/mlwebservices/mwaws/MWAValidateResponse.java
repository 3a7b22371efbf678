// Stand-in for the activation web service's generated bean MWAValidateResponse.
package com.mathworks.mlwebservices.mwaws;

public class MWAValidateResponse extends MWAResponse {
    MWAValidateResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
