// Stand-in for the maker's transport library: makes the proxy settings for a URL scheme
// (each call its own).
package com.mathworks.net.transport;

public final class MWTransportClientPropertiesFactory {
    private MWTransportClientPropertiesFactory() {
    }

    public static MWTransportClientProperties create(String scheme) {
        return new MWTransportClientProperties();
    }
}
