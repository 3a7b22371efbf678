// Stand-in for the maker's app management service: the one app management interface of the session.
package com.mathworks.appmanagement;

public class AppManagementApiBuilder {
    private static final AppManagementApi API = new AppManagementApi();

    public static AppManagementApi getAppManagementApi() {
        return API;
    }
}
