// Stand-in for the installer utilities' CreateProfileForSelfThread: creates the user's own account,
// with the activation key as its first password.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;

public class CreateProfileForSelfThread extends ServiceThread {
    private final ActivationService fService;
    private final String fEmail;
    private final String fFirstName;
    private final String fLastName;
    private final String fActivationKey;
    private String fSecurityToken;

    public CreateProfileForSelfThread(ServiceThreadView view, ActivationService service, String email, String firstName, String lastName, String activationKey) {
        super(view, "service.account", true);
        fService = service;
        fEmail = email;
        fFirstName = firstName;
        fLastName = lastName;
        fActivationKey = activationKey;
    }

    protected ServiceThreadState call() throws Exception {
        MWAProfileResponse response = fService.createProfileForSelf(fEmail, fActivationKey, fFirstName, fLastName, getView().getClientString());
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
