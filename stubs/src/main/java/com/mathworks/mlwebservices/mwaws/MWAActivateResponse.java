// Stand-in for the activation web service's generated bean MWAActivateResponse: the licence text.
package com.mathworks.mlwebservices.mwaws;

public class MWAActivateResponse extends MWAResponse {
    private String fLicenseString;

    MWAActivateResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public String getLicenseString() {
        return fLicenseString;
    }
}
