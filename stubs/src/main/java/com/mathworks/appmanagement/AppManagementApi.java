// Stand-in for the maker's app management service: the tool set of the apps the user installed
// ("user_apps_toolset"). The app installer is not here, so no app is installed and the tool set stays empty.
package com.mathworks.appmanagement;

import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

public class AppManagementApi {
    private final TSToolSet fToolSet = new MatlabToolSet(new TSToolSetContents("user_apps_toolset"));

    public TSToolSet getToolSet() {
        return fToolSet;
    }

    /** Adds the installed apps to the tool set; there are none. */
    public void loadInstalledApps() {
    }
}
