// Stand-in for the student-activation web service's generated bean ActivateResponse: the state of
// the student's account and proof of status, and the licence file the service issued.
package com.mathworks.mlwebservices.svact;

public class ActivateResponse extends Response {
    private String emailAddressStatus;
    private String licenseFileType;
    private String[] license;

    public String getEmailAddressStatus() {
        return emailAddressStatus;
    }

    public void setEmailAddressStatus(String emailAddressStatus) {
        this.emailAddressStatus = emailAddressStatus;
    }

    /** "TEMP" for a licence that runs out unless the proof of status is accepted, "PERM" otherwise. */
    public String getLicenseFileType() {
        return licenseFileType;
    }

    /** The lines of the licence file. */
    public String[] getLicense() {
        return license;
    }
}
