// Stand-in for the installer utilities' activation threads: sends one activation request and keeps
// the licence text the service returns.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;

abstract class ActivateThread extends ServiceThread {
    private String fLicenseString;

    ActivateThread(ServiceThreadView view) {
        super(view, "service.activate", true);
    }

    protected abstract MWAActivateResponse activate() throws Exception;

    protected final ServiceThreadState call() throws Exception {
        MWAActivateResponse response = activate();
        if (response.getErrorCode() != 0) {
            return fail(response.getErrorMessage());
        }
        fLicenseString = response.getLicenseString();
        return ServiceThreadState.SUCCESS;
    }

    public String getLicenseString() {
        return fLicenseString;
    }

    protected String release() {
        return getView().intlString("releasenum.text");
    }

    protected String[] termsOfUse() {
        return new String[] {getView().intlString("terms.accepted")};
    }
}
