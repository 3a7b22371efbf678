// Stand-in for the maker's sign-in service: the release and platform that a sign-in names.
package com.mathworks.matlab_login;

public class EmbeddedLoginInfo {
    public String getRelease() {
        return System.getProperty("java.specification.version");
    }

    public String getPlatform() {
        return System.getProperty("os.name").toLowerCase().replace(' ', '_');
    }
}
