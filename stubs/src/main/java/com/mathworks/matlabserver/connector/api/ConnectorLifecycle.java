// Stand-in for the maker's connector: marks a method to be called when the connector reaches a phase
// of its life; the stand-in connector calls no such methods.
package com.mathworks.matlabserver.connector.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectorLifecycle {
    enum Phase {
        CONNECTOR_STARTED, WORKER_STARTING, USER_LOGGED_IN
    }

    Phase value();
}
