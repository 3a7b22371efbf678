package com.melralix.event;

import com.melralix.MutableRequestHeaders;

import java.security.cert.X509Certificate;
import java.util.EventObject;

/**
 * <p>
 * Fired by the IBrowserCanvas on any event that is raised within its boundaries, specifically capturing the Events of a "Progress" on the canvas, due to navigation
 * </p>
 * 
 * <p>
 * Extending this class should be done with caution. Simply in the event that certain properties are unable to be captured,
 * on a particular platform or browser engine. This may cause the receiver's value to be null
 * </p>
 * 
 * 
 */
public class NetworkEvent extends EventObject
{
    /**
     * Constructs a new instance of NetworkEvent
     */
    public NetworkEvent (Object source)
    {
        super(source);
    }

    public NetworkEvent (Object source, MutableRequestHeaders mutable)
    {
        super(source);
        mutableHeaders = mutable;
    }

    protected String      strURL;
    protected String      strFrame;

    protected int         transactionId = 0;
    protected X509Certificate cert = null;
    // Failure reasons
    /** One of the possible values for a FailedReason, indicating that DNS resolution has failed */
    public static final int FAILED_DNS = 0x001;
    /** One of the possible values for a FailedReason, indicating that the connection has failed */
    public static final int FAILED_CONNECT = 0x0002;
    /** One of the possible values for a FailedReason, indicating that timeout has expired */
    public static final int FAILED_TIMEOUT = 0x0004;
    /** One of the possible values for a FailedReason, indicating that the user has cancelled a request */
    public static final int FAILED_USER_CANCEL = 0x0008;

    // Status constants
    /** Indicates that a connection is currently in the process of being redirected */
    public static final int STATUS_REDIRECTING = 0x0001; // One of the possible values of a Status
    /** Indicates that a connection is currently in the process of transferring data */
    public static final int STATUS_TRANSFERRING = 0x0002; // One of the possible values of a Status
    /** Indicates that a connection is currently in the process of negotiating a connection */
    public static final int STATUS_NEGOTIATING = 0x0003; // One of the possible values of a Status

    protected MutableRequestHeaders mutableHeaders = null;
    /**
     * Returns the current request headers, which can be modified to add additional headers
     */
    public MutableRequestHeaders getMutableRequestHeaders()
    {
        return mutableHeaders;
    }

    protected int failure = 0;

    protected int status = 0;
    protected int current = 0;
    protected int maximum = 0;

    String        statusText;
    String        headers;

    String        requestHeaders;
    String        responseHeaders;

    /**
     * <p>
     * Get the current progress, in the context of a ProgressEvent
     * </p>
     */
    public int getCurrentProgress ()
    {
        return current;
    }

    /**
     * <p>
     * Get the maximum progress, in the context of a ProgressEvent
     * </p>
     */
    public int getMaximumProgress ()
    {
        return maximum;
    }

    /**
     * <p>
     * Sets the current progress and maximum, within the context of a ProgressEvent.
     * </p>
     */
    public void setProgress (int current, int maximum)
    {
        this.current = current;
        this.maximum = maximum;
    }

    /**
     * <p>
     * Sets the type of failure, within the context of a FailBegin Event
     * </p>
     */
    public void setFailure (int failure)
    {
        this.failure = failure;
    }

    /**
     * <p>
     * Get the failure type, in the context of a FailBegin Event
     * </p>
     */
    public int getFailure ()
    {
        return failure;
    }

    /**
     * <p>
     * Sets the type of status, within the context of a StatusBegin Event
     * </p>
     */

    public void setStatus (int status)
    {
        this.status = status;
    }

    /**
     * <p>
     * Get the status, in the context of a StatusBegin Event
     * </p>
     */
    public int getStatus ()
    {
        return status;
    }

    /**
     * <p>
     * Gets the complete HTTP headers, in the context of a ResponseBegin Event
     * </p>
     */
    public String getHeaders ()
    {
        return headers;
    }
    
    public X509Certificate getCertificate()
    {
        return cert;
    }
    
    public void setCertificate(X509Certificate certIn)
    {
        cert = certIn;
    }

    /**
     * <p>
     * Gets the HTTP status line, in the context of a ResponseBegin Event
     * </p>
     */
    public String getStatusText ()
    {
        return statusText;
    }

    /**
     * <p>
     * Sets the HTTP headers, within the context of a ResponseBegin Event
     * </p>
     */

    public void setHeaders (String headers)
    {
        this.headers = headers;
    }

    /**
     * <p>
     * Sets the HTTP status line, within the context of a ResponseBegin Event
     * </p>
     */
    public void setStatusText (String statusText)
    {
        this.statusText = statusText;
    }

    /**
     * <p>
     * Gets the Name of the frame, associated with the NetworkEvent
     * </p>
     */
    public String getFrame ()
    {
        return strFrame;
    }

    /**
     * <p>
     * Gets the URL for the NetworkEvent, i.e. the URL of the site requesting an action
     * </p>
     */
    public String getURL ()
    {
        return strURL;
    }

    /**
     * <p>
     * Sets the Name of the frame, associated with the NetworkEvent
     * </p>
     */
    public void setFrame (String frame)
    {
        this.strFrame = frame;
    }

    /**
     * <p>
     * Sets the URL for the NetworkEvent, i.e. the URL of the site requesting an action
     * </p>
     */
    public void setURL (String nevURL)
    {
        this.strURL = nevURL;
    }

    public int getTransactionId ()
    {
        return transactionId;
    }

    public void setTransactionId (int transactionId)
    {
        this.transactionId = transactionId;
    }

    /**
     * <p>
     * Gets the HTTP Request headers, in the context of a ResponseBegin Event
     * </p>
     */
    public String getRequestHeaders ()
    {
        return requestHeaders;
    }

    /**
     * <p>
     * Gets the HTTP Response headers, in the context of a ResponseEnd Event
     * </p>
     */
    public String getResponseHeaders ()
    {
        return responseHeaders;
    }

    /**
     * <p>
     * Sets the Request Headers, in the context of a user initiated request
     * </p>
     */
    public void setRequestHeaders (String requestHeaders)
    {
        this.requestHeaders = requestHeaders;
    }

    /**
     * <p>
     * Sets the Response Headers, in the context of a user initiated request
     * </p>
     */
    public void setResponseHeaders (String responseHeaders)
    {
        this.responseHeaders = responseHeaders;
    }
}
