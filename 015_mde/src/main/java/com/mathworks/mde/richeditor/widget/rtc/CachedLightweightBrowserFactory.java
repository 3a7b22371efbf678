/*
 * Hands out LightweightBrowser instances and keeps one pre-built browser waiting. Each call takes
 * the browser from the pending future, or creates one directly if there is none, and then submits
 * the creation of the next one to a single daemon thread. When the global shutdown event fires, a
 * finished cached browser is disposed and an unfinished creation is cancelled. Turning caching off
 * makes every call create a browser directly.
 */
package com.mathworks.mde.richeditor.widget.rtc;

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

/**
 * Provides pre-allocated {@link LightweightBrowser} instances. The next browser is created
 * in the background so that its initialization does not occur on the calling thread.
 */
public class CachedLightweightBrowserFactory {

	/**
	 * A single thread means at most one background creation runs at a time.
	 */
	private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("CachedLightweightBrowserFactory");
	
	// Private Fields
	
	private static Future<LightweightBrowser> sCreateCachedBrowserFuture = null;
	/**
	 * When false, calls create browsers directly, and any pending future is left untouched.
	 */
	private static boolean sEnableCaching = true;
	
	// Public API
	
	private CachedLightweightBrowserFactory() {}

    /**
     * Being synchronized keeps two callers from taking the same cached browser; each successful
     * call consumes the current future and replaces it.
     */
    public static synchronized LightweightBrowser createLightweightBrowser() throws BrowserCreationException {
    	
        // If caching has been disabled just return a new LightweightBrowser
    	
    	if (!sEnableCaching) {
    		return LightweightBrowserFactory.createLightweightBrowser();
    	}
    	
    	// Get a browser from the cache
    	
    	LightweightBrowser browser = null;
    	
		if (sCreateCachedBrowserFuture != null) {
			try {
				// This blocks until the background creation finishes.
				browser = sCreateCachedBrowserFuture.get();
				if (browser == null) {
					sCreateCachedBrowserFuture = null;
					throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR,
													   new Throwable("Future returned null."));
				}
			}
			catch (InterruptedException | ExecutionException e) {
				if (e instanceof ExecutionException) {
					sCreateCachedBrowserFuture = null;
				}
				throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, e);
			}
		}
		else {
			browser = LightweightBrowserFactory.createLightweightBrowser();
		}

        // Create the next LightweightBrowser
        
		sCreateCachedBrowserFuture = createLightweightBrowserFuture(sExecutorService);


		return browser;
    }

	// Private Methods
    
	private static Future<LightweightBrowser> createLightweightBrowserFuture(ExecutorService executorService) {
		return executorService.submit(new Callable<LightweightBrowser>() {
            
			public LightweightBrowser call() {
                try {
                    return LightweightBrowserFactory.createLightweightBrowser();
                } catch (BrowserCreationException e) {
                	Log.logException(e);
                	// A null result marks a failed creation; createLightweightBrowser turns it
                	// into a BrowserCreationException.
                	return null;
                }
            }

        });
	}
    
    static {
    	// Register a callback to dispose of a pre-allocated browser 
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            // A finished browser is disposed; an unfinished creation is cancelled, with an
            // interrupt.
            public void actionPerformed(String name) {
                if (sCreateCachedBrowserFuture != null) {
                    if (sCreateCachedBrowserFuture.isDone()) {
                        try {
                            final LightweightBrowser lBrowser = sCreateCachedBrowserFuture.get();
                            if (lBrowser != null) {
                                lBrowser.dispose();
                            }
                        } catch (final InterruptedException | ExecutionException lE) {
                            // Nothing to dispose.
                        }
                    } else {
                        sCreateCachedBrowserFuture.cancel(true);
                    }
                }
            }
        });

    }
    
    /**
     * Enables or disables caching of pre-allocated browsers.
     */
	public static void setCaching(final boolean enableCaching) {
		sEnableCaching = enableCaching;
	}
	
    /**
     * Returns the component of the given browser.
     */
	public static Component getActualLightWeightComponent(final LightweightBrowser pLightweightBrowser) {
    	return pLightweightBrowser.getComponent();
	}
}
