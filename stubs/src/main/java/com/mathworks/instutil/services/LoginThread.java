// Stand-in for the installer utilities' LoginThread: logs in and keeps the security token.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.loginws.LoginResponse;

public class LoginThread extends ServiceThread {
    private final LoginService fService;
    private final String fUser;
    private final String fPassword;
    private String fSecurityToken;

    public LoginThread(ServiceThreadView view, LoginService service, String user, String password) {
        super(view, "service.login", true);
        fService = service;
        fUser = user;
        fPassword = password;
    }

    protected ServiceThreadState call() throws Exception {
        LoginResponse response = fService.login(fUser, fPassword, getView().getClientString());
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
