package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

/**
 * Class for creating and preloading LiveEditorClients. 
 * 
 * When caching is enabled, an extra LiveEditorClient is created in a separate thread (LiveEditorClientFactory.init).
 * When a real LiveEditorClient is needed (LiveEditorClientFactory.getLiveEditorClient), the preloaded one is given
 * the new BackingStore, and another one is queued asynchronously.
 * 
 * When caching is disabled, a fresh LiveEditorClient is created for every BackingStore.
 */
public class LiveEditorClientFactory
{
    /**
     * A single worker thread means at most one client is being preloaded at a time. As a daemon
     * thread, it does not keep the JVM alive.
     */
    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("LiveEditorClientFactory");
    private static Future<LiveEditorClient> sLiveEditorClientFuture = null;
    /**
     * Off by default. Until caching is enabled, init does nothing and every request builds a fresh
     * client.
     */
    private static boolean sCachingEnabled = false;
    
    static {
        // At shutdown, a finished preloaded client is disposed and a pending creation is
        // cancelled.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener()
        {
            public void actionPerformed(String event)
            {
                LiveEditorClientFactory.dispose();
            }
        });
    }

    /**
     * Sets whether preloaded LiveEditorClients are used.
     * @param cachingEnabled
     */
    public static synchronized void setCachingEnabled(boolean cachingEnabled)
    {
        sCachingEnabled = cachingEnabled;
    }
    
    /**
     * Returns whether preloaded LiveEditorClients are used.
     * @return
     */
    public static boolean isCachingEnabled()
    {
        return sCachingEnabled;
    }
    
    /**
     * If caching is enabled, starts creating a LiveEditorClient in a separate thread, unless one is already queued.
     */
    public static synchronized void init()
    {
        if (!isCachingEnabled()) {
            return;
        }

        // Repeated calls queue at most one future.
        if (sLiveEditorClientFuture == null) {
            sLiveEditorClientFuture = createFuture();
        }
    }

    /**
     * If caching is enabled, the preloaded LiveEditorClient is used.
     * 
     * If caching is disabled, a new LiveEditorClient is created using the createLiveEditorClient() method.
     * 
     * In both cases the client is initialized with the given backing store.
     */
    public static LiveEditorClient getLiveEditorClient(final AbstractDocumentBackingStore backingStore) throws Exception
    {
        LiveEditorClient liveEditorClient;

        if (isCachingEnabled()) {
            liveEditorClient = getCachedLiveEditorClient();
            if (liveEditorClient == null) {
                liveEditorClient = createLiveEditorClient();
            }
        } else {
            liveEditorClient = createLiveEditorClient();
        }
        liveEditorClient.initializeWithBackingStore(backingStore);
        return liveEditorClient;
    }

    /**
     * Returns the LiveEditorClient of sLiveEditorClientFuture, waiting for it if needed. If no future is queued,
     * one is created and waited for. Afterwards a new future is queued for the next call.
     * 
     * @return
     */
    private static synchronized LiveEditorClient getCachedLiveEditorClient()
    {
        // Synchronized so that two callers never receive the same preloaded client.
        assert (SwingUtilities.isEventDispatchThread()) : "LiveEditorClient must be retrieved on EDT.";

        LiveEditorClient liveEditorClient = null;
        try {
            if (sLiveEditorClientFuture != null) {
                // Blocks until the background creation finishes. If creation failed, the error is
                // logged and null is returned.
                liveEditorClient = sLiveEditorClientFuture.get();
            } else {
                // No future queued yet: create one and wait for it.
                liveEditorClient = createFuture().get();
            }
        } catch (InterruptedException | ExecutionException ex) {
            Log.logException(ex);
        }
        
        // Queue a new future.
        sLiveEditorClientFuture = createFuture();
        
        return liveEditorClient;
    }

    private static Future<LiveEditorClient> createFuture()
    {
        return sExecutorService.submit(new Callable<LiveEditorClient>()
        {
            @Override
            public LiveEditorClient call() throws Exception
            {
                return createLiveEditorClient();
            }
        });
    }
    
    private static LiveEditorClient createLiveEditorClient() throws Exception
    {
        return new LiveEditorClient();
    }

    /**
     * Only a finished client is disposed. A pending creation is cancelled with interruption rather
     * than awaited.
     */
    private static synchronized void dispose()
    {
        if (sLiveEditorClientFuture != null) {
            if (sLiveEditorClientFuture.isDone()) {
                try {
                    LiveEditorClient liveEditorClient = sLiveEditorClientFuture.get();
                    liveEditorClient.dispose();
                } catch (Exception ex) {
                    Log.logException(ex);
                }
            } else {
                sLiveEditorClientFuture.cancel(true);
            }
        }
    }
}
