// Stand-in for the licence server's login service. It answers only at an address on this machine
// (elsewhere every call fails, so no outside host is reached), and there it refuses every login.
package com.mathworks.mlwebservices.loginws;

import java.net.URL;
import java.rmi.RemoteException;

public class LoginSoapBindingStub extends org.apache.axis.client.Stub {
    public LoginSoapBindingStub(URL endpoint, javax.xml.rpc.Service service) {
        this.cachedEndpoint = endpoint;
        this.service = service;
    }

    private void reach() throws RemoteException {
        String host = cachedEndpoint.getHost();
        if (!"127.0.0.1".equals(host) && !"localhost".equalsIgnoreCase(host)) {
            throw new RemoteException("No connection to " + host + ": only a service on this machine is reached.");
        }
    }

    public void ping() throws RemoteException {
        reach();
    }

    public LoginResponse getLoginToken(String emailAddress, String password, String locale, String productName) throws RemoteException {
        reach();
        return new LoginResponse(null, 1, "The licence server refused the login for " + emailAddress + ".");
    }
}
