// Stand-in for the installer utilities' ServiceThreadView: the window that shows a web-service
// call while it runs, and its refusal when it fails.
package com.mathworks.instutil.services;

public interface ServiceThreadView {
    void serviceCallStarted(ServiceThread thread, String title, String message);

    void serviceCallDone();

    void error(String title, String message);

    String intlString(String key);

    String getClientString();
}
