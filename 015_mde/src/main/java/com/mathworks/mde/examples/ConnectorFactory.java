package com.mathworks.mde.examples;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Starts the MATLAB Connector and gives other classes access to the url.
 */
final class ConnectorFactory {

    private static final String START_CONNECTOR_CODE = "internal.examples.setup";

    /*
     * Contains the port that is used by the connector server.
     */
    private static String sPort;

    /**
     * Represents the status of communication with the connector process.
     */
    public enum ConnectorState {

        /**
         * The connector process has failed to start for an unknown reason.
         */
        FAILED,
        /**
         * The request for a connector has not been sent to MATLAB.
         */
        NOT_STARTED,

        /**
         * The initial request for the connector has been sent to MATLAB, but no response has yet been
         * received.
         */
        STARTING,

        /**
         * The connector process is running as expected, the port is present to communicate with the
         * connector server.
         */
        RUNNING;
    }

    /**
     * Changes to RUNNING only after the port has been stored. FAILED is kept until start is called
     * again.
     */
    private static ConnectorState sConnectorState = ConnectorState.NOT_STARTED;

    static {
        // The connector is requested when the class first loads, so callers do not have to call
        // start themselves.
        start();
    }

    /**
     * Requests that a connector be started on MATLAB. Will only start a connector if a connector
     * has not been started.
     */
    public static synchronized void start() {
        // Only NOT_STARTED and FAILED get past this check, so calling start again after a failure
        // retries.
        if (sConnectorState.equals(ConnectorState.RUNNING)
            || sConnectorState.equals(ConnectorState.STARTING)) {
            return;
        }

        // This is set before the worker runs, so a second call made in the meantime returns early.
        sConnectorState = ConnectorState.STARTING;
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                return feval(START_CONNECTOR_CODE, new Object[0], 1);
            }

            @Override
            public void runOnAWTEventDispatchThread(final Object port) {
                // The single output of the MATLAB call is taken as the port text.
                sPort = (String)port;
                sConnectorState = ConnectorState.RUNNING;
            }

            @Override
            protected void handleException(final Exception e, final boolean anotherCommandRunning) {
                sConnectorState = ConnectorState.FAILED;
                super.handleException(e, anotherCommandRunning);
            }
        }.start();
    }

    /**
     * Whether the connector server is ready to be communicated to on AWT thread.
     * @return {@code true} if the connector server is running on the local machine.
     */
    public static boolean isRunning() {
        // The RUNNING state alone is not enough. The message service must also be obtainable, and
        // if getting it throws, the exception is logged and false is returned.
        if (!sConnectorState.equals(ConnectorState.RUNNING)) {
            return false;
        }

        try {
            MessageServiceFactory.getMessageService();
            return true;
        } catch (final Exception e) {
            Log.logException(e);
            return false;
        }
    }

    /**
     * Returns the url that is used to communicate with the connector server.
     * <p>
     * Assertion failure if {@code !isRunning()}.
     */
    public static String getConnectorURL() {
        assert (isRunning()) : "Connector url does not exist because the connector is not running.";

        return "http://localhost:" + sPort + "/";
    }

    /**
     * Runs the runnable when the env is in a state to receive messages.
     */
    public static void runWhenReady(final Runnable runnable) {
        // While not ready, this checks again every 500 ms on the event queue with no limit. In the
        // FAILED state it keeps checking and the runnable never runs.
        if (isRunning()) {
            runnable.run();
        } else {
            MJUtilities.invokeLater(new Runnable() {
                public void run() {
                    runWhenReady(runnable);
                }
            }, 500, TimeUnit.MILLISECONDS);
        }
    }
}
