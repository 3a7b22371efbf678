// Stand-in for the vendor's download service: it offers no software, so every request is refused
// (no outside host is reached).
package com.mathworks.mlwebservices.dws.v2.gen;

import java.net.URL;
import java.rmi.RemoteException;

public class DownloadServiceSoapBindingStub extends org.apache.axis.client.Stub {
    public DownloadServiceSoapBindingStub(URL endpoint, javax.xml.rpc.Service service) {
        this.cachedEndpoint = endpoint;
        this.service = service;
    }

    private RemoteException refused() {
        return new RemoteException("The download service at " + cachedEndpoint + " refused the request.");
    }

    /**
     * There is no host check here: every call is refused, even at an address on this machine.
     */
    public Software[] getUpdatedSoftwareWithinRelease(BitVer[] versions, String locale, String passcode) throws RemoteException {
        throw refused();
    }

    public Software[] getAllUpdatedSoftware(String locale, String passcode) throws RemoteException {
        throw refused();
    }

    public Software[] getUpdatedSoftwareWithinPasscodeAndArch(BitVer[] versions, String passcode, String locale, String arch) throws RemoteException {
        throw refused();
    }

    public SoftwareProductInfoResponseContainer getSoftwareProductInfoByLicenseAndArchitectures(String license, String target, String email, String[] arch, String password, String locale) throws RemoteException {
        throw refused();
    }

    public String ping(String clientString) throws RemoteException {
        throw refused();
    }
}
