// Stand-in for the installer utilities' CreateProfileForOtherThread: an administrator creates an
// account for another user.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;

public class CreateProfileForOtherThread extends ServiceThread {
    private final ActivationService fService;
    private final String fAdminToken;
    private final String fEmail;
    private final String fFirstName;
    private final String fLastName;
    private String fSecurityToken;

    public CreateProfileForOtherThread(ServiceThreadView view, ActivationService service, String adminToken, String email, String firstName, String lastName, String activationKey) {
        super(view, "service.account", true);
        fService = service;
        fAdminToken = adminToken;
        fEmail = email;
        fFirstName = firstName;
        fLastName = lastName;
    }

    protected ServiceThreadState call() throws Exception {
        MWAProfileResponse response = fService.createProfileForOther(fAdminToken, fFirstName, fLastName, fEmail, "", getView().getClientString());
        if (response.getErrorCode() != 0) {
            return fail(response.getErrorMessage());
        }
        fSecurityToken = response.getSecurityToken();
        return ServiceThreadState.SUCCESS;
    }

    public String getSecurityToken() {
        return fSecurityToken;
    }
}
