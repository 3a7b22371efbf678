package com.mathworks.hg.util;

import com.mathworks.hg.peer.FigurePeer;

/**
 * A peer whose calls go through the HGPeerQueue: the queue validates its figure after a batch,
 * and its method ids name its calls in the figure's log.
 */
public interface HGPeerQueueUser {
    FigurePeer getUserParentFigure();

    int getUserLastMethodID();

    String getUserMethodDescription(int methodID);
}
