package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventListener;

/**
 * A CCPNetworkNode listener receives events from a CCP network node.
 */
public interface CCPNetworkNodeListener extends EventListener {
  /**
   * Called by the node's fireCCPNetworkNodeEvent while this listener is registered.
   */
  public void netNodeEvent(CCPNetworkNodeEvent c);
}
