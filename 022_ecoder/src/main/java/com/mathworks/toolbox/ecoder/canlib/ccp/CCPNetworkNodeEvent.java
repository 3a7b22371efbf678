package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventObject;

/** 
 * This event is used to inform the user about current CCP Network Node status
 *
 */

public class CCPNetworkNodeEvent extends EventObject {

  /**
   * Expected to be one of the four constants below, though the constructor does not check the
   * value.
   */
  private int status;
  
  // event constants
  public final static int FLOODING = 0;
  public final static int TARGET_ALIVE = 1;
  public final static int SENDING_BREAK = 2;
  public final static int SYNC_COMPLETE = 3;

  /** create an event
    * @param source The originator of this event
    * @param status The state of the node 
    */
  public CCPNetworkNodeEvent(CCPNetworkNode source, int status) {
    // The source is the node that raised the event.
    super( source );
    this.status = status;
  }

  /** return the node's status
    * @return The nodes current state
    */  
  public int getStatus() {
    return this.status;
  }

}
