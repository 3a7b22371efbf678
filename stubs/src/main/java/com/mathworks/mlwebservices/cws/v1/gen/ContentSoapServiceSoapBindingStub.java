// Stand-in for the vendor's content service: it holds no content, so every request is refused
// (no outside host is reached).
package com.mathworks.mlwebservices.cws.v1.gen;

import java.net.URL;
import java.rmi.RemoteException;

public class ContentSoapServiceSoapBindingStub extends org.apache.axis.client.Stub implements ContentServiceFacade {
    public ContentSoapServiceSoapBindingStub(URL endpoint, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        this.cachedEndpoint = endpoint;
        this.service = service;
    }

    private RemoteException refused() {
        return new RemoteException("The content service at " + cachedEndpoint + " refused the request.");
    }

    public java.util.Calendar getLastUpdatedDate() throws RemoteException {
        throw refused();
    }

    public String getContent(String uuid) throws RemoteException {
        throw refused();
    }
}
