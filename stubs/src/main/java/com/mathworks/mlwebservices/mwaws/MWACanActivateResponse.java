// Stand-in for the activation web service's generated bean MWACanActivateResponse.
package com.mathworks.mlwebservices.mwaws;

public class MWACanActivateResponse extends MWAResponse {
    MWACanActivateResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
