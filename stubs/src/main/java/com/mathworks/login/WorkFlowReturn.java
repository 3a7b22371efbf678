// Stand-in for the maker's sign-in framework: the outcome of a sign-in work flow, with the service's answer
// when it succeeded (never here).
package com.mathworks.login;

import com.mathworks.widgets.login.LoginResponse;

public class WorkFlowReturn {
    private final CompletionStatus fStatus;
    private final LoginResponse fResponse;

    public WorkFlowReturn(CompletionStatus status, LoginResponse response) {
        fStatus = status;
        fResponse = response;
    }

    public CompletionStatus getCompletionStatus() {
        return fStatus;
    }

    public LoginResponse getLoginResponse() {
        return fResponse;
    }
}
