// Stand-in for the maker's sign-in service, which is not here and always refuses: no one is ever signed in,
// so the listeners never hear of a change and there is no one to sign out. Nothing leaves this machine.
package com.mathworks.matlab_login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MatlabLogin {
    private static final Map<String, StatusUpdateListener> LISTENERS = new ConcurrentHashMap<String, StatusUpdateListener>();

    public static void addStatusUpdateListener(String name, StatusUpdateListener listener) {
        LISTENERS.put(name, listener);
    }

    public static EmbeddedLoginInfo getInfoToCallEmbeddedLogin() {
        return new EmbeddedLoginInfo();
    }

    public static void initializeLoginServices() {
    }

    public static LoginInfo isUserLoggedIn(int level, String service) {
        return new LoginInfo();
    }

    public static boolean shouldLogout() {
        return false;
    }

    public static void logout() {
    }
}
