package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for loading all contributed tools. Will fire off worker thread to load, while still allowing
 * desktop to finish showing and other parts of the desktop to init.
 *
 */
public class ContributedToolsLoader {

    private ContributedToolsLoader() { }

    public interface DoneListener {
        void loadingDone(ContributedTools contributedTools);
    }

    /**
     * These statics are only read or written on the event dispatch thread; calls from other
     * threads are re-posted there.
     */
    private static boolean sLoadInitiated = false;
    private static ContributedTools sContributedTools = null;
    private static List<DoneListener> sDoneListeners = new ArrayList<DoneListener>();

    /**
     * Add a callback to be notified when contributed tools are loaded.  If the tools are loaded by the time
     * addDoneListener is called, then the callback will be notified immediately.
     * @param listener The callback to notify
     */
    public static void addDoneListener(final DoneListener listener) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addDoneListener(listener);
                }
            });
        }

        else if (sContributedTools != null) {
            // Tools already loaded: notify at once instead of queueing.
            listener.loadingDone(sContributedTools);
        } else {
            sDoneListeners.add(listener);
        }
    }

    /**
     * Start loading the contributed tools, unless already started, and add a callback to be notified when they are
     * loaded.  If the tools are already loaded, then the callback will be notified immediately.
     * @param listener The callback to notify
     */
    static void load(final DoneListener listener) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    load(listener);
                }
            });
        }
        else if (sContributedTools != null) {
            listener.loadingDone(sContributedTools);
        } else {
            sDoneListeners.add(listener);
            // Only one loader thread ever starts. If construction throws, sContributedTools stays
            // null and queued listeners are never called.
            if (!sLoadInitiated) {
                sLoadInitiated = true;
                Thread contributedToolsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan of path and files runs here, off the event dispatch thread.
                        final ContributedTools contributedTools = new ContributedTools();

                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Add all toolsets to the registry. Do this in the EDT to ensure thread safety when
                                // listeners are notified about the new tool sets.
                                TSRegistry registry = MLDesktop.getInstance().getToolstripRegistry();
                                for (TSToolSetContents toolSetContents : contributedTools.getContentList()) {
                                    registry.addToolSetContents(toolSetContents);
                                }
                                for (TSToolSet ts : contributedTools.getToolSetList()) {
                                    registry.addToolSet(ts);
                                }

                                // Set before notifying so a listener added during notification is
                                // called directly instead of being added to the list being
                                // iterated.
                                sContributedTools = contributedTools;
                                notifyDoneListeners();
                            }
                        });
                    }
                }, "ContributedToolsLoader");
                // The loader thread does not keep the JVM alive.
                contributedToolsThread.setDaemon(true);
                contributedToolsThread.start();
            }
            
        }
    }

    private static void notifyDoneListeners() {
        // Listeners are not removed after notification.
        for (DoneListener doneListener : sDoneListeners) {
            doneListener.loadingDone(sContributedTools);
        }

        // Mark the factory favorites as loaded
        if (FavoriteCommands.isEnabled()) {
            FavoriteCommands.getInstance().setFactoryFavoritesLoaded();
        }
    }
}
