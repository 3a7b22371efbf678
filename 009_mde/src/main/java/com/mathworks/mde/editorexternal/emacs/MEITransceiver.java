package com.mathworks.mde.editorexternal.emacs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * <code>MEITransceiver</code> is a class that transmits and receives messages 
 * to and from Emacs.
 * <p>
 *
 */
public class MEITransceiver {
    /* Thread that makes the Emacs-to-MATLAB connection. */
    private Thread fConnectThread;

    /* The socket and streams that are used to communicate with Emacs. */
    private Socket fMEISocket;
    private BufferedWriter fMEISocketWriter;
    private BufferedReader fMEISocketReader;

    /* Flag that indicates if this class is connected to Emacs. */
    private boolean fConnectedToEmacs = false;

    /**
     * Sends the <code>Emacs</code> instance a 
     * Lisp form to execute.
     */
    public void send(String expr) {
        // A null form is rejected without touching the socket.
        if (expr == null) {
            System.err.println("Attempted to send a null message to Emacs."); //$NON-NLS-1$
            return;
        }

        // The writer is null until a connection is accepted, so sends before then are dropped.
        if (fMEISocketWriter == null) {
            System.err.println("Null socket writer. Cannot send message:\n" + expr + "\n to Emacs."); //$NON-NLS-2$ //$NON-NLS-1$
            return;
        }

        try { 
            // Each form is one line: newLine ends the message and flush pushes it out immediately.
            fMEISocketWriter.write(expr); 
            fMEISocketWriter.newLine(); 
            fMEISocketWriter.flush(); 
        } catch (IOException e) { 
            System.err.println("Cannot send message:\n" + expr + "\n to Emacs. Shutting down.");  //$NON-NLS-2$ //$NON-NLS-1$
            // A write failure shuts down the whole Emacs link, which also clears the transceiver
            // held by Emacs.
            Emacs.getTheEditor().quit(); 
        }
    }

    /**
     * Receive an <code>Emacs</code> instance's response to a message sent to it.
     *
     * @return Lisp expression returned by Emacs.
     */
    public String receive() {
        if (fMEISocketReader == null) {
            System.err.println("Null socket reader. Cannot receive input from Emacs."); //$NON-NLS-1$
            return null;
        }
        String expr = null;
        
        try {
            // readLine returns null at end of stream, which is treated as Emacs closing the
            // connection.
            expr = fMEISocketReader.readLine();
            
            if (expr == null) {
                System.err.println("   End of file received from Emacs."); //$NON-NLS-1$
                System.err.println("   Shutting down Emacs interface."); //$NON-NLS-1$
                Emacs.getTheEditor().quit();
            }
        } catch (IOException e) { 
            // The above "readLine()" call may get interrupted for various reasons when 
            // closing or quitting Emacs. If the socket hasn't been explicitly closed on 
            // the MATLAB side then we know that an unintentional error has occurred 
            // in the message exchange protocol between MATLAB and Emacs. 
            if (fConnectedToEmacs) {
                System.err.println("Cannot read input from Emacs. Shutting down Emacs interface."); //$NON-NLS-1$
                Emacs.getTheEditor().quit();
            }
        }
        
        return expr;
    }

    /**
     * Receive a <code>Matlab</code> instance's response to a message sent to it.
     *
     * @param exprLength Expected length of the Lisp expression returned by Emacs.
     * @return Lisp expression returned by Emacs.
     */
    public String receiveExpression(int exprLength) {
        if (fMEISocketReader == null) {
            System.err.println("Null socket reader. Cannot receive input from Emacs."); //$NON-NLS-1$
            return null;
        }

        // exprLength must not be negative. The returned string always has exprLength characters,
        // or is null if Emacs closes the stream first.
        char[] charBuf = new char[exprLength];
        
        try {
            int total = 0;
            while (total < exprLength) {
                int count = fMEISocketReader.read(charBuf, total, exprLength - total);
                if (count < 0) {
                    charBuf = null;
                    break;
                }
                total += count;
            }
            if (charBuf == null) {
                System.err.println("   End of file received from Emacs."); //$NON-NLS-1$
                System.err.println("   Shutting down Emacs interface."); //$NON-NLS-1$
                Emacs.getTheEditor().quit();
            }
        } catch (IOException e) { 
            System.err.println("Error occurred reading Matlab expression from Emacs. Shutting down Emacs interface."); //$NON-NLS-1$
            Emacs.getTheEditor().quit();
        }

        // We need to get the characters from the char array and return a string reference to them.
        return (charBuf == null ? null : new String(charBuf));
    }

    /**
     * Starts the task of connecting to an Emacs process through a socket.
     * <p>
     * Since the establishment of the connection to Emacs can potentially 
     * take a long time, a separate thread is created to wait for and 
     * set up the connection.
     *
     * @return true if making the connection was initiated successfully, and false 
     * otherwise.
     */
    public boolean startConnect() {

        // Create the server socket and handle any exceptions that pop up.
        final Emacs emacs = Emacs.getTheEditor();
        // Fails if the port is already bound, for example by an earlier link still open; launch
        // then reports failure.
        final ServerSocket connectSocket;
        try {
            // The spawned Emacs process runs on this machine, so listen on the loopback interface only.
            connectSocket = new ServerSocket(emacs.getConnectPort(), 0, InetAddress.getByName(null));
        } catch (IOException e) {
            System.err.println("Unable to create Matlab-to-Emacs server socket."); //$NON-NLS-1$
            return false;
        }

        // Setup the connection-making thread.
        fConnectThread = new Thread() {
            // Runs on its own thread so launch can spawn Emacs while this waits; launch joins it.
            public void run() {
                try {
                    // Set the connect timeout.
                    connectSocket.setSoTimeout(emacs.getConnectTimeout() * 1000);

                    // Try to make the connection with the spawned Emacs process.
                    // This call blocks until Emacs connects or the timeout expires.
                    fMEISocket = connectSocket.accept();

                    // If the connection has been made, close the server socket.
                    connectSocket.close();

                    // Open the streams for communicating with Emacs from MATLAB.
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        inputStream = fMEISocket.getInputStream();
                        outputStream = fMEISocket.getOutputStream();
                    } catch (IOException e) {
                        System.err.println("Unable to get Matlab-to-Emacs socket I/O stream."); //$NON-NLS-1$
                        return;
                    }

                    // Set the streams up as a reader and writer respectively.
                    fMEISocketReader = new BufferedReader(new InputStreamReader(inputStream));
                    // Both streams use the platform default charset.
                    fMEISocketWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                    // A connection has been successfully made to Emacs.
                    fConnectedToEmacs = true;
                } catch (InterruptedIOException e) {
                    System.err.println("Gave up waiting for Emacs to connect to MATLAB."); //$NON-NLS-1$
                } catch (IOException e) {
                    System.err.println("Unable to accept Emacs connection."); //$NON-NLS-1$
                } finally {
                    try {
                        connectSocket.close();
                    } catch (IOException e) {
                        // Already closed or not closable; nothing more to do.
                    }
                }
            } // End run().
        }; // End anonymous thread subclass.

        // Returns as soon as the thread starts; whether a connection was made is known only from
        // isConnectedToEmacs after the thread ends.
        fConnectThread.start();

        return true;
    }

    /**
     * Returns the thread that makes a connection to an Emacs process.
     *
     * @return null if there is no connection-making thread, and the 
     *         connection-making thread otherwise.
     */
    public Thread getConnectThread() {
        return fConnectThread;
    }

    /**
     * Reports if a connection to Emacs is in place.
     */
    public boolean isConnectedToEmacs() {
        return fConnectedToEmacs;
    }

    /**
     * Close any streams or sockets which are still open.
     */
    public void disconnect() {
        try {
            if (fMEISocketWriter != null) {
                // Closed in order: writer, reader, then socket.
                fMEISocketWriter.close();
            }

            if (fMEISocketReader != null) {
                fMEISocketReader.close();
            }

            if (fMEISocket != null) {
                fMEISocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace(System.out);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Informs this <code>MEITransceiver</code> object that Emacs is no
     * longer connected.
     */
    void quit() {
        // Clears the flag so receive no longer reports read errors as protocol failures.
        fConnectedToEmacs = false;
    }
}
