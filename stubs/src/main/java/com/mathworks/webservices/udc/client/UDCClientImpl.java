// Stand-in for the maker's usage-data (UDC) service client. The service is not contacted: whatever its end
// point, the stand-in accepts nothing and sends nothing over the network; it keeps each batch it refused, with
// the application and end point it was meant for, where a test can read it (refused()), and logs the refusal.
package com.mathworks.webservices.udc.client;

import com.mathworks.webservices.udc.model.Events;

import java.util.ArrayList;
import java.util.List;

public class UDCClientImpl {
    private static final List<String> REFUSED = new ArrayList<String>();

    private String fEndPoint;
    private String fApplication;

    public static List<String> refused() {
        synchronized (REFUSED) {
            return new ArrayList<String>(REFUSED);
        }
    }

    public void setEndPoint(String endPoint) {
        fEndPoint = endPoint;
    }

    public void setApplicationName(String name) {
        fApplication = name;
    }

    public void setApplicationVersion(String version) {
        fApplication += " " + version;
    }

    public void setClientString(String client) {
    }

    public void setLocale(String locale) {
    }

    public void setToken(String token) {
    }

    public void logEvents(Events events) {
        String batch = fApplication + " to " + fEndPoint + ": " + events.getEvent();
        synchronized (REFUSED) {
            REFUSED.add(batch);
        }
        System.err.println("Usage data not accepted (no usage-data service here): " + batch);
    }
}
