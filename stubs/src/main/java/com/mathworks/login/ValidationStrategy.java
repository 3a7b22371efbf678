// Stand-in for the maker's sign-in framework: ValidationStrategy, what a client asks of a sign-in and where
// it is told the outcome.
package com.mathworks.login;

public interface ValidationStrategy {
    ProxySettings getProxySettings();

    ValidationConsumer getValidationConsumer();

    boolean forceNewAuthentication();

    String getClientString();

    String getValidationCriteria();

    void workFlowComplete(WorkFlowReturn workFlowReturn);
}
