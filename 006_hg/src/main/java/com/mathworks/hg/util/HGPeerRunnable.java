/*
 * Base for a queued peer operation: subclasses supply run, while this class fixes the peer, method
 * ID, method type and whether the operation may be coalesced. The key built in the constructor
 * lets HGPeerQueue replace an earlier coalescable runnable for the same peer and method ID.
 */
package com.mathworks.hg.util;

public abstract class HGPeerRunnable implements Runnable
    {
        /**
         * Method types; HGPeerQueue's runner uses them to order its passes and treats PEER_REMOVE
         * specially.
         */
        public final static int PEER_ADD = 0;
        public final static int PEER_REMOVE = 1;
        public final static int PEER_CREATE = 2;
        public final static int PEER_VISIBLE = 3;
        public final static int PEER_ADDCHILD = 4;
        public final static int PEER_REMOVECHILD = 5;
        public final static int PEER_PROPERTY = 6;
        public final static int PEER_OTHER = 7;
        public final static int PEER_FIGURE_SHOW = 8;
        public final static int PEER_FIGURE_HIDE = 9;
        public final static int PEER_FIGURE_EXPOSE = 10;
        private int fType;
        private HGPeerQueueUser fHGPeer;
        private int fMethodID;
        private Object fKey;
        private boolean fCoalescable;
        
        public HGPeerRunnable(HGPeerQueueUser hgPeer, int methodID) {
          // Defaults to a coalescable PEER_PROPERTY operation.
          this(hgPeer, methodID, PEER_PROPERTY, true);
        }
        
        public HGPeerRunnable(HGPeerQueueUser hgPeer, int methodID, int methodType) {
          this(hgPeer, methodID, methodType, true);
        }
        
        public HGPeerRunnable(HGPeerQueueUser hgPeer, int methodID,
                              int methodType, boolean isCoalescable) {
          fType = methodType;
          fHGPeer = hgPeer;
          fMethodID = methodID;
          fCoalescable = isCoalescable;
          // Puts the peer's hash in the upper 32 bits and adds the method ID; for hash 3 and ID 7
          // the key is 3 * 2^32 + 7 = 12884901895.
          fKey = Long.valueOf(((long)hgPeer.hashCode() << 32) + methodID);
        }
        
        public int getMethodType() {
          return fType;
        }        
        public int getMethodID() {
          return fMethodID;
        }
        public HGPeerQueueUser getHGPeer() {
          return fHGPeer;
        }
        
        public Object getKey() {
          return fKey;
        }
        
        public boolean isCoalescable() {
          return fCoalescable;
        }
                
    }
