package com.mathworks.toolbox.ecoder.canlib.ccp.vectorcan;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;
import com.mathworks.toolbox.ecoder.canlib.vector.CAN_FRAME;
import com.mathworks.toolbox.ecoder.canlib.vector.MasterPort;
import com.mathworks.toolbox.ecoder.canlib.vector.ReadPort;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorException;

import java.util.TooManyListenersException;

/**
 * Realises the adaptation required to pass CCP messages over a Vector CAN
 * network.
 */
public class VectorCCPNetworkNode
    extends CCPNetworkNode {
    private int cro;
    private int dto;
    private int idType;
    private VectorChannel channel;
    private MasterPort masterPort;
    private ReadPort readPort;
    private ReadPortMonitor readPortMonitor;

    /**
     * Constructs a vector CAN network node.
     * @param channel the vector CAN channel to use for comms
     * @param cro the identifier the master will transmit messages on
     * @param dto the identifier the slave will transmit messages on
     * @param idType the type of CAN identifier (STD or EXT).  The value used
     * should be either VectorCAN.CAN_MESSAGE_STANDARD or
     * VectorCAN.CAN_MESSAGE_EXTENDED.
     */
    public VectorCCPNetworkNode(VectorChannel channel,
                  int cro,
                  int dto,
                  int idType) throws CCPNetworkException {
        this.channel = channel;
        this.cro = cro;
        this.dto = dto;
        this.idType = idType;

        // The read port is created on the master port and filters on dto alone.
        masterPort = channel.createMasterPort("CCP Write Port");
        if (idType == VectorCAN.CAN_MESSAGE_STANDARD) {
            // The position of the one-element dto list selects 11-bit (first list) or 29-bit
            // (second list) identifier filtering.
            readPort = channel.createReadPort(masterPort,
                                              new long[]{dto }, null,
                                              "CCP Read Port");
        } else if (idType == VectorCAN.CAN_MESSAGE_EXTENDED) {
            readPort = channel.createReadPort(masterPort,
                                              null, new long[]{dto },
                                              "CCP Read Port");
        } else {
            // Any idType other than the two constants is rejected, after the master port has
            // already been created.
            throw new CCPNetworkException("Bad id Type passed.");
        }
    }

    /**
     * Connects this network node with the specified ccpMessageDispatcher.
     * Causes implementers to start a background thread which dispatches
     * messages.
     * @throws CCPNetworkException if an appropriate dispatcher cannot be
     * realised
     */
    @Override
    public void setCCPMessageDispatcher(MessageDispatcher dispatcher)
        throws CCPNetworkException {
        // Each call creates and starts a new monitor thread. Only the most recent monitor is kept
        // for shutdownResources().
        readPortMonitor = new ReadPortMonitor(readPort, dispatcher);
        try {
            // If the listener cannot be added, a CCPNetworkException is thrown before any thread
            // is started.
            readPortMonitor.addAsyncExceptionListener(
                generateAsyncExceptionListener());
        } catch (TooManyListenersException e) {
            throw new CCPNetworkException("Could not add asyn exception " +
                                          "listener. " + e.getMessage());
        }
        Thread t = new Thread(readPortMonitor);
        t.setName("ReadPortMonitor");
        // As a daemon thread it does not keep the JVM alive. Maximum priority favours draining
        // slave responses.
        t.setDaemon(true);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Realises the message passed.
     * @param message the message to transmit.
     */
    @Override
    public void transmitCCPMessage(CCPMessage message) throws
        CCPNetworkException {
        // The master always transmits on cro, with the identifier type fixed by idType.
        CAN_FRAME frame = createFrame(message.getData(), cro);
        try {
            masterPort.sendData(frame);
        } catch (VectorException e) {
            // A full transmit queue is ignored, so that message is dropped without error. Every
            // other VectorException is rethrown.
            if (!e.getErrorName().equals("VERR_QUEUE_IS_FULL")) {
                throw e;
            }
        }
    }

    /**
     * Shutdown connection to the network. Any resources allocated are to be
     * shutdown.
     * @throws CCPNetworkException if an exception is encountered shutting down
     * the network
     */
    @Override
    public void shutdownResources() throws CCPNetworkException {
        // The monitor is stopped before the read port shuts down, so readData is not called on a
        // shut port. Requires setCCPMessageDispatcher() to have run first.
        readPortMonitor.stop();
        readPort.ShutdownPort();
        masterPort.ShutdownPort();
    }

    private CAN_FRAME createFrame(byte[] data, int id) {
        CAN_FRAME frame;
        if (idType == VectorCAN.CAN_MESSAGE_STANDARD) {
            frame = CAN_FRAME.createStd(id);
        } else if (idType == VectorCAN.CAN_MESSAGE_EXTENDED) {
            frame = CAN_FRAME.createXtd(id);
        } else {
            // The constructor already rejects other idType values.
            throw new RuntimeException("Bad id Type passed.");
        }
        frame.setDATA(data);
        return frame;
    }
}
