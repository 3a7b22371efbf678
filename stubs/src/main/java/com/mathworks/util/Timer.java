// Stand-in for the maker's utility timer: a Swing timer that fires its listener every delay milliseconds, or
// once a delay after each start when made so, and can be held (stopped) and reset (restarted).
package com.mathworks.util;

import java.awt.event.ActionListener;

public class Timer extends javax.swing.Timer {
    /** priority and threads are the maker's scheduling hints; this timer fires on the event thread. */
    public Timer(int delay, ActionListener listener, int priority, int threads, String name) {
        super(delay, listener);
        setActionCommand(name);
    }

    /** mode 1 fires every delay (a monitor), mode 2 once, a delay after each start (to follow a burst of events). */
    public Timer(int delay, ActionListener listener, int mode, String name) {
        this(delay, listener, name);
        setRepeats(mode != 2);
    }

    public Timer(int delay, ActionListener listener, String name) {
        super(delay, listener);
        setActionCommand(name);
    }

    public void hold() {
        stop();
    }

    public void reset() {
        restart();
    }
}
