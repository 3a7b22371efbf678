// Stand-in for the activation web service's generated bean MWARefreshRightsResponse.
package com.mathworks.mlwebservices.mwaws;

public class MWARefreshRightsResponse extends MWAResponse {
    MWARefreshRightsResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
