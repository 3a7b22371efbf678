// Stand-in for the maker's web-service address book: the usage-data (UDC) service's address. It points at this
// machine only: the system property udc.endpoint, else http://127.0.0.1/udc, where the UDC stand-in
// (webservices.udc.client.UDCClientImpl) refuses every batch.
package com.mathworks.mlwebservices;

public final class WSEndPoints {
    private WSEndPoints() {
    }

    public static String getUDCEndPoint() {
        return System.getProperty("udc.endpoint", "http://127.0.0.1/udc");
    }
}
