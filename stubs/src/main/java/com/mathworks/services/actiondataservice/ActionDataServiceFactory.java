// Stand-in for the maker's action data service: gives the service of a namespace (see ActionDataService).
package com.mathworks.services.actiondataservice;

public final class ActionDataServiceFactory {
    private ActionDataServiceFactory() {
    }

    public static ActionDataService createClientActionDataService(String namespace) {
        return new ActionDataService(namespace);
    }
}
