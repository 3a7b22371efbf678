// Stand-in for the login web service's generated locator: hands out the stand-in port.
package com.mathworks.mlwebservices.loginws;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class LoginServiceLocator extends org.apache.axis.client.Service {
    public LoginServiceLocator() {
    }

    public LoginServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public String getLoginAddress() {
        return "https://services.vendor.example/login/services/Login";
    }

    public LoginSoapBindingStub getLogin(URL portAddress) throws ServiceException {
        return new LoginSoapBindingStub(portAddress, this);
    }
}
