/*
 * Lifecycle shared by the web services: endpoint, connection state, bind timeout, binding worker,
 * disconnect.
 */
package com.mathworks.mlwebservices;

public interface Service {

    public final int TIME_OUT = 20000;

    boolean isConnected();

    String getServiceToUse();

    int getBindTimeout();

    void setBindTimeout(int newTimeout);

    WSSwingWorker getBindingThread(String productName);

    void disconnect();
}
