package com.mathworks.hg.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the figure-peer and plot-tool tests share: the engine's drawnow, work on the event thread,
 * typing Enter, and closing a message dialog.
 */
public final class HgTestSupport {
    private HgTestSupport() {
    }

    /** The engine's drawnow: the queued peer calls run on the event thread; returns once they have. */
    public static void drawnow() throws Exception {
        HGPeerQueue.getInstance().flush();
        settle();
    }

    /** Waits until the event thread has run what is queued so far, and what that queued. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    public static <T> T onEdt(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void onEdt(Runnable work) throws Exception {
        SwingUtilities.invokeAndWait(work);
    }

    /** Presses and releases Enter in the component, as a user does. */
    public static void pressEnter(Component c) {
        long now = System.currentTimeMillis();
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_ENTER, '\n'));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_ENTER, '\n'));
    }

    /** Waits for a shown message dialog, closes it and returns its message. */
    public static String closeMessage() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? optionPane((Container) w) : null;
                if (pane != null) {
                    SwingUtilities.invokeAndWait(w::dispose);
                    settle();
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message shown");
    }

    private static JOptionPane optionPane(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JOptionPane) {
                return (JOptionPane) c;
            }
            if (c instanceof Container && optionPane((Container) c) != null) {
                return optionPane((Container) c);
            }
        }
        return null;
    }
}
