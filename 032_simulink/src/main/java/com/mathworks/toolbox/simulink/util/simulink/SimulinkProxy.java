/*
 * Keeps one proxy per handler object in a static table and fans MATLAB completion results out to
 * the observers registered on that proxy. A caller gets a wrapping observer from
 * generateSimProxyCompletionObserver. When that observer completes and its parameter is null or
 * still equals the proxy's latest one, the result is stored as the data repository and passed to
 * each registered observer in order. Results from observers created before a newer parameter was
 * set are dropped.
 */
package com.mathworks.toolbox.simulink.util.simulink;

import com.mathworks.jmi.CompletionObserver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for establishing a clear interface with
 * the Simulink server.
 */

public final class SimulinkProxy {

    /**
     * Shared by all proxies and keyed by handler; Hashtable rejects a null key with
     * NullPointerException.
     */
    private static Hashtable fSimulinkProxySet = new Hashtable();
    /**
     * Starts with room for 2 observers and grows by 5 at a time.
     */
    private Vector fCompletionObservers = new Vector(2,5);

    private Object fDataRepository;

    private Object fResultAcceptanceParameter;

    private SimulinkProxy() {
    }

    /**
     * The same handler gets the same instance back until disposeSimulinkProxy removes it.
     */
    public static SimulinkProxy getSimulinkProxy(Object nHandler) {
        SimulinkProxy simulinkProxyInstance = (SimulinkProxy) SimulinkProxy.fSimulinkProxySet.get(nHandler);
        if (simulinkProxyInstance == null) {
            simulinkProxyInstance = new SimulinkProxy();
            fSimulinkProxySet.put(nHandler, simulinkProxyInstance);
        }
        return simulinkProxyInstance;
    }

    public static void disposeSimulinkProxy(Object nHandler) {
        SimulinkProxy simulinkProxyInstance = (SimulinkProxy) SimulinkProxy.fSimulinkProxySet.get(nHandler);
        if (simulinkProxyInstance != null)
            fSimulinkProxySet.remove(nHandler);
    }

    public void addCompletionObserver(com.mathworks.jmi.CompletionObserver compObs) {
        fCompletionObservers.addElement(compObs);
    }
    
    public void removeCompletionObserver(com.mathworks.jmi.CompletionObserver compObs) {
        fCompletionObservers.removeElement(compObs);
    }
    
    public void removeAllCompletionObservers() {
        fCompletionObservers.removeAllElements();
    }
    
    /**
     * Each call replaces the accepted parameter. After calls with "A" and then "B", the observer
     * made with "A" no longer delivers its results.
     */
    public com.mathworks.jmi.CompletionObserver generateSimProxyCompletionObserver(Object resultAcceptanceParameter) {
        // only observers created with the latest parameter will deliver their results
        fResultAcceptanceParameter = resultAcceptanceParameter;
        return new SimProxyCompletionObserver(resultAcceptanceParameter);
    }

    public Object getDataRepository() {
        return fDataRepository;
    }

    public void updateDataRepository(Object nData) {
        fDataRepository = nData;
    }
    
    private class SimProxyCompletionObserver implements com.mathworks.jmi.CompletionObserver {

        private Object fLocalResultAcceptanceParameter = null;

        public SimProxyCompletionObserver(Object resultAcceptanceParameter) {
            fLocalResultAcceptanceParameter = resultAcceptanceParameter;
        }

        public synchronized void completed(int requestId, Object result) {
            // The comparison uses the proxy's value at completion time, not at creation time.
            if ((fLocalResultAcceptanceParameter == null) || fLocalResultAcceptanceParameter.equals(fResultAcceptanceParameter)) {
                Enumeration enumObserver;
                enumObserver = fCompletionObservers.elements();
                fDataRepository = result;
                while (enumObserver.hasMoreElements()) {
                    ((com.mathworks.jmi.CompletionObserver)enumObserver.nextElement()).completed(requestId, result);
                }
            }
        }
    }
}
