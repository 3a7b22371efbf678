// Stand-in for the activation web service's generated locator: hands out the stand-in port.
package com.mathworks.mlwebservices.mwaws;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class MWAService_V5ServiceLocator extends org.apache.axis.client.Service {
    public MWAService_V5ServiceLocator() {
    }

    public MWAService_V5ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public String getActivationAddress() {
        return "https://services.vendor.example/mwaws/services/Activation";
    }

    /**
     * The port name is not set, unlike in a generated Axis locator.
     */
    public MWAService_V5 getActivation(URL portAddress) throws ServiceException {
        return new ActivationSoapBindingStub(portAddress, this);
    }
}
