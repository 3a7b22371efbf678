/*
 * Hands out lightweight browsers while one more is built ahead of time on a single daemon thread.
 * The first call builds a browser directly. Each later call takes the pre-built browser from the
 * pending Future, blocking until it is ready. Every successful call then queues the next
 * background build. The static Future is the shared state, and the synchronized method keeps two
 * callers from taking the same browser. A shutdown listener disposes a finished browser nobody
 * took, or cancels a build still in progress. setCaching(false) makes later calls build directly
 * without touching the Future.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.mlwidgets.html.LightweightBrowserFactory;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class CachedLightweightBrowserFactory {
    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("CachedLightweightBrowserFactory");
    private static Future<LightweightBrowser> sCreateCachedBrowserFuture = null;
    /**
     * When false, createLightweightBrowser builds each browser directly and leaves any pending
     * Future as it is.
     */
    private static boolean sEnableCaching = true;

    static {
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String eventName) {
                if (sCreateCachedBrowserFuture != null) {
                    // A finished Future holds a browser no caller has taken, so it is disposed;
                    // errors from get are ignored during shutdown.
                    if (sCreateCachedBrowserFuture.isDone()) {
                        try {
                            LightweightBrowser lightweightBrowser = sCreateCachedBrowserFuture.get();
                            if (lightweightBrowser != null) {
                                lightweightBrowser.dispose();
                            }
                        } catch (InterruptedException | ExecutionException e) {

                        }
                    } else {
                        // cancel(true) interrupts the worker thread if it is still building.
                        sCreateCachedBrowserFuture.cancel(true);
                    }
                }
            }
        });
    }

    private CachedLightweightBrowserFactory() {
    }

    public synchronized static LightweightBrowser createLightweightBrowser() throws BrowserCreationException {
        if (!sEnableCaching)
            return LightweightBrowserFactory.createLightweightBrowser();

        LightweightBrowser lightweightBrowser = null;
        if (sCreateCachedBrowserFuture != null) {
            try {
                lightweightBrowser = sCreateCachedBrowserFuture.get();
                // A null result means the background build failed and was logged; clearing the
                // Future makes the next call build directly.
                if (lightweightBrowser == null) {
                    sCreateCachedBrowserFuture = null;
                    throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, new Throwable("Future returned null."));
                }
            } catch (InterruptedException | ExecutionException e) {
                // An interrupted wait keeps the Future so a later call can still take its browser,
                // while a failed build clears it.
                if (e instanceof ExecutionException) {
                    sCreateCachedBrowserFuture = null;
                }
                throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, e);
            }
        } else {
            lightweightBrowser = LightweightBrowserFactory.createLightweightBrowser();
        }
        // Reached on both the cached and the direct path, so each browser handed out is followed
        // by exactly one new background build.
        sCreateCachedBrowserFuture = createLightweightBrowserFuture(sExecutorService);
        return lightweightBrowser;
    }

    private static Future<LightweightBrowser> createLightweightBrowserFuture(ExecutorService executorService) {
        return executorService.submit(new Callable<LightweightBrowser>() {
            @Override
            public LightweightBrowser call() {
                try {
                    // A failure is logged and turned into a null result, which
                    // createLightweightBrowser reports as an instantiation error.
                    return LightweightBrowserFactory.createLightweightBrowser();
                } catch (BrowserCreationException browserCreationException) {
                    Log.logException(browserCreationException);
                    return null;
                }
            }
        });
    }
    /**
     * Turns caching of a pre-created browser on or off.
     */
    public static void setCaching(boolean caching) {
        sEnableCaching = caching;
    }

    /**
     * Returns the Java component hidden in the Lightweight Browser.
     */
    public static Component getActualLightWeightComponent(LightweightBrowser lightweightBrowser) {
        return lightweightBrowser.getComponent();
    }
}
