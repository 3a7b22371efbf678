// Stand-in for the maker's sign-in framework: the base of strategies whose sign-in shows in a dialog. No web
// service endpoint is set, so the proxy settings come from the default configuration.
package com.mathworks.login;

public abstract class AbstractDialogValidationStrategy implements ValidationStrategy {
    protected String getWsEndpoint() {
        return null;
    }
}
