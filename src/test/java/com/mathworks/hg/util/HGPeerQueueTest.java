/*
 * Queues HGPeerRunnables through HGUtils.invokeLater and records each one's name in fRan when it
 * runs. Nothing runs until drawnow flushes the queue. The calls then run on the event thread,
 * grouped by type. A later coalescable call for the same peer and method replaces the earlier one
 * in its place, and a removed peer's other calls are dropped. A call that throws does not stop the
 * ones after it.
 */
package com.mathworks.hg.util;

import static com.mathworks.hg.util.HgTestSupport.drawnow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.hg.peer.FigurePeer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The peer-update queue: calls from the engine's thread run on the event thread, pass by pass. */
public class HGPeerQueueTest {
    private final List<String> fRan = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A minimal queue user: it has no parent figure, reports 10 as its last method ID and gives no
     * method descriptions.
     */
    private static class Peer implements HGPeerQueueUser {
        public FigurePeer getUserParentFigure() {
            return null;
        }

        public int getUserLastMethodID() {
            return 10;
        }

        public String getUserMethodDescription(int methodID) {
            return null;
        }
    }

    /**
     * Each queued call fails if run off the event thread and also fails when its name starts with
     * "failing". Otherwise it records its name, so a failed call leaves no name behind.
     */
    private void queue(Peer peer, int methodID, int type, boolean coalescable, String name) {
        HGUtils.invokeLater(new HGPeerRunnable(peer, methodID, type, coalescable) {
            public void run() {
                if (!SwingUtilities.isEventDispatchThread()) {
                    throw new IllegalStateException(name + " off the event thread");
                }
                if (name.startsWith("failing")) {
                    throw new IllegalStateException(name);
                }
                fRan.add(name);
            }
        });
    }

    @Test
    public void callsRunAtTheFlushInHideRemoveCreateOtherShowOrder() throws Exception {
        Peer figure = new Peer();
        Peer control = new Peer();
        Peer removed = new Peer();
        queue(figure, 1, HGPeerRunnable.PEER_FIGURE_SHOW, false, "show");
        queue(control, 2, HGPeerRunnable.PEER_PROPERTY, false, "property");
        queue(control, 3, HGPeerRunnable.PEER_CREATE, false, "create");
        queue(control, 4, HGPeerRunnable.PEER_OTHER, false, "other");
        queue(figure, 5, HGPeerRunnable.PEER_FIGURE_HIDE, false, "hide");
        queue(removed, 6, HGPeerRunnable.PEER_REMOVE, false, "remove");
        // Two hundred milliseconds pass with nothing run, showing that queued calls wait for the
        // flush.
        Thread.sleep(200);
        assertTrue(fRan.toString(), fRan.isEmpty());

        drawnow();
        // The queueing order was show, property, create, other, hide, remove; they run as hide,
        // remove, create, property, other, show.
        assertEquals(Arrays.asList("hide", "remove", "create", "property", "other", "show"), fRan);
    }

    @Test
    public void laterCallReplacesEarlierInPlaceRemovedPeerOnlyRemovedAndFailureStopsNothing() throws Exception {
        Peer control = new Peer();
        Peer other = new Peer();
        Peer removed = new Peer();
        // Trace: "first value" and "second value" share peer and method 7, so the second takes the
        // first's place ahead of "other peer", which uses method 7 on a different peer.
        queue(control, 7, HGPeerRunnable.PEER_PROPERTY, true, "first value");
        queue(other, 7, HGPeerRunnable.PEER_PROPERTY, true, "other peer");
        queue(control, 7, HGPeerRunnable.PEER_PROPERTY, true, "second value");
        // This property call is dropped because the same peer's remove follows it.
        queue(removed, 8, HGPeerRunnable.PEER_PROPERTY, false, "property of removed");
        queue(removed, 9, HGPeerRunnable.PEER_REMOVE, false, "remove");
        queue(other, 10, HGPeerRunnable.PEER_OTHER, false, "failing call");
        queue(other, 11, HGPeerRunnable.PEER_OTHER, false, "after failure");

        drawnow();
        // The remove pass runs first, then the property pass with "second value" in the first
        // slot. The failing call's exception does not keep "after failure" from running.
        assertEquals(Arrays.asList("remove", "second value", "other peer", "after failure"), fRan);
    }
}
