// Stand-in for the maker's sign-in widgets: the account service's answer to a sign-in (user name and token).
package com.mathworks.widgets.login;

public class LoginResponse {
    private final String fUserName;
    private final String fToken;

    public LoginResponse(String userName, String token) {
        fUserName = userName;
        fToken = token;
    }

    public String getMwaUserName() {
        return fUserName;
    }

    public String getToken() {
        return fToken;
    }
}
