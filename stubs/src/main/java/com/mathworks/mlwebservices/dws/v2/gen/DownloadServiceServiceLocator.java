// Stand-in for the download web service's generated locator: hands out the stand-in port.
package com.mathworks.mlwebservices.dws.v2.gen;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class DownloadServiceServiceLocator extends org.apache.axis.client.Service {
    public DownloadServiceServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public String getDownloadServiceAddress() {
        return "https://services.vendor.example/downloadservice/services/DownloadService";
    }

    /**
     * The port name is not set, unlike in a generated Axis locator.
     */
    public DownloadServiceSoapBindingStub getDownloadService(URL portAddress) throws ServiceException {
        return new DownloadServiceSoapBindingStub(portAddress, this);
    }
}
