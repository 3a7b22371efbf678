// Stand-in for the online engine's client services: the registry that hands out the user manager.
package com.mathworks.matlabserver.workercommon.client;

import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;

public class ClientServiceRegistryFactory {
    public static final class ClientServiceRegistryFacade {
        private final UserManager fUserManager = new UserManager();

        public UserManager getUserManager() {
            return fUserManager;
        }
    }

    private static final ClientServiceRegistryFacade FACADE = new ClientServiceRegistryFacade();

    public static ClientServiceRegistryFacade getClientServiceRegistryFacade() {
        return FACADE;
    }
}
