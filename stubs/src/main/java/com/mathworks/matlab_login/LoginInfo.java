// Stand-in for the maker's sign-in service: who is signed in. The sign-in service always refuses, so no one is.
package com.mathworks.matlab_login;

public class LoginInfo {
    public boolean getLogInStatus() {
        return false;
    }

    public String getFirstName() {
        return "";
    }

    public String getLastName() {
        return "";
    }

    public String getEmailAddress() {
        return "";
    }
}
