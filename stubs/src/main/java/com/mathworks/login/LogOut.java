// Stand-in for the maker's sign-in framework: signing out of the account. The sign-in stand-in never signs
// anyone in, so there is nothing to end.
package com.mathworks.login;

public class LogOut {
    public void logOutMWA() {
    }
}
