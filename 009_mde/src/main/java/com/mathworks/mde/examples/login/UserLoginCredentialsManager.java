/*
 * Runs the blocking login workflow on the calling thread and, on success, builds credentials from
 * the response's user name and token.
 */
package com.mathworks.mde.examples.login;

import com.mathworks.login.CompletionStatus;
import com.mathworks.login.WorkFlowReturn;
import com.mathworks.widgets.login.LoginResponse;

public final class UserLoginCredentialsManager {

    public static UserLoginCredentials getsUserLoginCredentials() {
        ExamplesLoginValidation exampleLoginValidationFlow = new ExamplesLoginValidation();
        WorkFlowReturn wfr = exampleLoginValidationFlow.startWorkflow();

        // Null comes back when there is no result or the status is not SUCCEEDED, for example
        // after an interrupt.
        if (wfr != null && wfr.getCompletionStatus().equals(CompletionStatus.SUCCEEDED)) {
            LoginResponse loginResponse = wfr.getLoginResponse();
            return new UserLoginCredentials(loginResponse.getMwaUserName(), loginResponse.getToken());
        }

        return null;
    }
}
