/*
 * Wraps a native window handle so that the desktop window registry can list, rename, activate and
 * close the window, and keeps a static table that maps each nonzero handle to its wrapper. The
 * constructor registers the wrapper in that table and with DTWindowRegistry, and destroyWindow
 * undoes both. To close, canClose asks NativeJava to destroy the window on a MatlabWorker thread,
 * then reports the outcome to a listener on the event thread.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTAsyncWindowCloser;
import com.mathworks.mwswing.desk.DTCloseReplyListener;
import com.mathworks.mwswing.desk.DTShutdownExcludedCloser;
import com.mathworks.mwswing.desk.DTWindowActivator;
import com.mathworks.mwswing.desk.DTWindowRegistry;
import com.mathworks.util.LongHashtable;
import com.mathworks.util.NativeJava;

import javax.swing.SwingUtilities;

/**
 * MLNativeWindow represents a native window, either a figure or a model window.
 * It registers itself with the window registry, can destroy itself,
 * and returns its group name for use in the Window menu.
 */

public class MLNativeWindow implements DTWindowActivator, DTAsyncWindowCloser, DTShutdownExcludedCloser {

    private static LongHashtable sNativeWindowTable = new LongHashtable();

    private long fHWND;
    private String fTitle;
    private boolean fIsFigure;
    private boolean fIsClosed;


    public MLNativeWindow(long hwnd, boolean isFigure) {
        fHWND = hwnd;
        fIsFigure = isFigure;
        // A zero handle gives an inert wrapper that is neither tabled nor registered, and
        // destroyWindow and setTitle also return early for it.
        if (hwnd == 0) return;
        addToNativeWindowTable(this, hwnd);
        DTWindowRegistry.getInstance().addActivator(this);
    }

    public void destroyWindow() {
        if (fHWND == 0) return;
        removeFromNativeWindowTable(fHWND);
        // Remove the activator on the AWT thread
        if (SwingUtilities.isEventDispatchThread())
            DTWindowRegistry.getInstance().removeActivator(this);
        else {
            // Off the event thread the removal is queued, so the activator can stay registered
            // briefly after fIsClosed is set below.
            SwingUtilities.invokeLater(new Runnable( ) {
                    public void run() {
                        DTWindowRegistry.getInstance().removeActivator(MLNativeWindow.this);
                    }
                });
        }
        fIsClosed = true;
    }

    public void setTitle(String title) {
        if (fHWND == 0) return;
        fTitle = title;
        DTWindowRegistry.getInstance().nameChange(this);
    }

    public long getHWND() {
        return fHWND;
    }

    public void activate() {
        NativeJava.setMinimized(fHWND, false);
        NativeJava.setfocus(fHWND);
    }

    public String getShortTitle() {
        if (fTitle == null) {
            fTitle = NativeJava.getWindowTitle(fHWND) ;
            // A null or empty native title falls back to the localized untitled string. The result
            // is cached, so later title changes show only through setTitle.
            if (null == fTitle || fTitle.equals("")) {
                fTitle = MJUtilities.intlString("window.Untitled");
            }
        }
        return fTitle;
    }

    public String getGroupName() {
        return fIsFigure ? "Figure" : "Simulink";
    }

    /** Starts an asynchronous close without a reply listener.
     * @return true if the close request did not return 0
     */
    public boolean canClose() {
        return canClose(null) != 0;
    }

    public int canClose(final DTCloseReplyListener listener) {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                Boolean closed = null;
                try {
                    // The window counts as closed if destroywindow returns 0 or destroyWindow
                    // already ran. If the call throws, closed stays null and the listener receives
                    // null.
                    closed = NativeJava.destroywindow(fHWND) == 0 || fIsClosed;
                } catch (Exception ignored) {}
                return closed;
            }

            public void runOnAWTEventDispatchThread(Object bool) {
                if (listener != null) listener.closeReply(MLNativeWindow.this, (Boolean) bool);
            }
        }.start();
        // Returns 2 at once, before the worker finishes, so canClose() with no arguments always
        // reports true.
        return 2;
    }

    public void close() {
    }

    private static synchronized void addToNativeWindowTable(MLNativeWindow nw, long hwnd) {
        sNativeWindowTable.put(hwnd, nw);
    }

    private static synchronized void removeFromNativeWindowTable(long hwnd) {
        sNativeWindowTable.remove(hwnd);
    }

    /**
     * Looks up the wrapper that the constructor stored under this handle. destroyWindow removes
     * the entry, and all table access is synchronized on the class.
     */
    public static synchronized MLNativeWindow NativeWindowFromHWND(long hwnd) {
        return (MLNativeWindow) sNativeWindowTable.get(hwnd);
    }
}
