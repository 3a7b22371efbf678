// Stand-in for the maker's file-system adapter: runs work once the connector (the later desktop's
// local web server, on this machine only) is up.
package com.mathworks.filesystem_adapter;

import com.mathworks.matlabserver.connector.api.Connector;

public final class ConnectorFactory {
    private ConnectorFactory() {
    }

    public static void runWhenReady(Runnable task) {
        Connector.ensureServiceOn();
        task.run();
    }
}
