package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;

/**
 * A CCPNetworkNode represents a network to which CCPMessage objects can be
 * sent. The user can send CCPMessages using the transmitCCPMessage() method,
 * and incoming CCPMessages are handed to a MessageDispatcher.
 */

public abstract class CCPNetworkNode  {

  /**
   * Holds exceptions posted through listeners from generateAsyncExceptionListener until they are
   * consumed.
   */
  private ExceptionPoster exceptionPoster = new ExceptionPoster();

  // net node listener
  private CCPNetworkNodeListener listener = null;

  ////////// abstracts /////////////
  public abstract void setCCPMessageDispatcher(MessageDispatcher rq) throws CCPNetworkException;
  public abstract void transmitCCPMessage(CCPMessage m) throws CCPNetworkException;
  public abstract void shutdownResources() throws CCPNetworkException;

    /**
     * Adds the specified CCP network node listener to receive CCP status events from this
     * node.
     * Only one listener can be registered at a time.
     * 
     * @param l The CCP network node listener.
     * @exception java.util.TooManyListenersException when a Listener is already registered.
     */ 
  public void addCCPNetworkNodeListener(CCPNetworkNodeListener l) throws TooManyListenersException {
    // Any second registration is rejected, even of the listener already present, so remove the
    // current one first.
    if (listener != null) throw new TooManyListenersException();
      listener = l;
    }

  /**
   * Removes the specified CCP network node listener.
   * 
   * @param l The CCP network node listener.
   */
  public void removeCCPNetworkNodeListener(CCPNetworkNodeListener l) {
    // The comparison is by reference; passing a different listener leaves the current one
    // registered.
    if (listener == l) listener = null;
      }
    
  /**
   * notifies listener of an event
   * 
   * @param e The event to be passed to the listener
   */
  protected void fireCCPNetworkNodeEvent( CCPNetworkNodeEvent e) {
      // With no listener registered, the event is simply dropped.
      if ( listener != null )
	listener.netNodeEvent(e);
  }
    
    
    /**
   * Returns true if an asynchronous exception has occurred that hasn't been consumed yet.
   */
  public boolean hasAsyncExceptionOccurred() {
    // This only checks; the exception stays pending until getAsyncException is called.
    return exceptionPoster.isExceptionPending();
  }

  /**
   * Returns the first pending asynchronous exception or null if no asynchronous exception has occurred that hasn't
   * been consumed yet.
   * NOTE: this pending Exception is NO LONGER PENDING after calling this method, until a new exception occurs.
   */
  public Exception getAsyncException() {
    return exceptionPoster.consumeException();
  }


  /**
   * Returns an AsyncExceptionListener intended for all exceptions that occur asynchronously.
   * Other methods can check to see what exceptions have been posted asynchronously
   * and consume those exceptions.
   */
  public AsyncExceptionListener generateAsyncExceptionListener() {
    // Every listener returned here posts into this node's one shared poster.
    return new AsyncExceptionListener() {
      public void asyncExceptionOccurred(AsyncExceptionEvent e) {
        exceptionPoster.postException(e.getException());
      }
    };
  }

}
