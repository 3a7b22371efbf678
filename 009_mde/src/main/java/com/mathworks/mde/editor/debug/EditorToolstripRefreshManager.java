/*
 * Keeps a process-wide list of ToolstripRefresher objects and refreshes all of them when MATLAB's
 * state changes. Construction subscribes to three sources: debug-mode changes, batched busy/idle
 * changes and editor display-setting changes. A "shutdown" global event removes all three
 * subscriptions. Each source moves to the event dispatch thread and passes EditorToolstripOptions,
 * built from a busy flag and a debugging flag, to refreshToolstrips. The class also supplies
 * toolstrip tools showing the call stack.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.editor.BusyIdleStateManager;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mde.editor.MatlabBatchedBusyIdleStateManager;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Disposable;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class EditorToolstripRefreshManager {
    private static EditorToolstripRefreshManager sSingleton = null;

    /**
     * The instance is created on the first call. Because the constructor registers listeners, that
     * first call also starts delivering refreshes.
     */
    public static EditorToolstripRefreshManager getInstance() {
        if (sSingleton == null) {
            sSingleton = new EditorToolstripRefreshManager();
        }
        return sSingleton;
    }

    /**
     * Read and changed only inside synchronized methods, so this object's lock guards it.
     */
    private final List<ToolstripRefresher> toolstripRefresherListeners = new ArrayList<ToolstripRefresher>();
    private MatlabDebugObserver debugStateListener = new DebugStateListener();
    private BusyIdleListener busyIdleListener = new BusyIdleListener();
    private SettingListener fSettingListener = new EditorSettingListener();
    private MatlabBatchedBusyIdleStateManager busyIdleManager =
        MatlabBatchedBusyIdleStateManager.getInstance();

    private EditorToolstripRefreshManager() {
        EditorStartup.addDebugObserver(debugStateListener);
        busyIdleManager.addListener(busyIdleListener);
        final SettingPath editorNode = ErrorHandlingGroupFactory.getEditorDisplaySettingsPath();
        // If the settings node is missing, the exception is swallowed; refreshes then come only
        // from the debug and busy/idle sources.
        try {
            editorNode.addListener(fSettingListener);
        } catch (SettingNotFoundException noSetting) {
            // NOOP
        }
        // Shutdown removes the subscriptions but leaves the singleton in place.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(final String s) {
                EditorStartup.removeDebugObserver(debugStateListener);
                busyIdleManager.removeListener(busyIdleListener);
                try {
                    editorNode.removeListener(fSettingListener);
                } catch (SettingNotFoundException noSetting) {
                    // NOOP
                }
            }
        });
    }

    public synchronized void addDebugToolstripRefreshObserver(final ToolstripRefresher support) {
        // The contains check, which uses equals, keeps each refresher in the list at most once.
        if (!toolstripRefresherListeners.contains(support)) {
            toolstripRefresherListeners.add(support);
        }
    }

    public synchronized void removeDebugToolstripRefreshObserver(final ToolstripRefresher support) {
        toolstripRefresherListeners.remove(support);
    }

    /**
     * Callers run this on the event dispatch thread while holding the lock, so add and remove
     * calls from other threads wait until every refresher has finished.
     */
    private synchronized void refreshToolstrips(final EditorToolstripOptions options) {
        for (final ToolstripRefresher support : toolstripRefresherListeners) {
            support.refreshToolstrip(options);
        }
    }

    private class BusyIdleListener implements BusyIdleStateManager.BusyIdleListener {
        public void handleBusyIdleStateChange(final boolean isBusy) {
            // The busy flag comes from the event, while the debugging flag is read when the
            // runnable executes.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    refreshToolstrips(new EditorToolstripOptions(isBusy, MatlabDebugServices.isDebugging()));
                }
            });
        }
    }

    private class DebugStateListener extends MatlabDebugAdapter {
        public void doDebugMode(final boolean debugEnabled) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The busy flag is always false here. Example: entering debug mode while
                    // MATLAB is busy sends busy=false, debugging=true.
                    refreshToolstrips(new EditorToolstripOptions(false,
                                                                 debugEnabled));
                }
            });
        }
    }

    private class EditorSettingListener extends SettingAdapter {
        public void settingChanged(final SettingChangeEvent event) {
            // A setting change carries no state of its own, so the options are rebuilt from the
            // current busy and debugging flags.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    refreshToolstrips(getToolstripOptionsForCurrentState());
                }
            });
        }
    }

    /**
     * A snapshot combining the batched manager's busy flag and the debugger's current state.
     */
    public EditorToolstripOptions getToolstripOptionsForCurrentState() {
        return new EditorToolstripOptions(busyIdleManager.isBusy(),
                                          MatlabDebugServices.isDebugging());
    }

    public static TSToolSet.ToolSupplier createStackToolSupplier() {
        return new TSToolSet.ToolSupplier() {
            // Each call creates a new combo. Its preferred width is fixed at 150 pixels while its
            // preferred height stays as computed.
            public JComponent createTool(final TSToolSet.ToolLocation toolLocation) {
                final StackComboBox stackCombo = createDisposableStack();
                final Dimension preferred = stackCombo.getPreferredSize();
                preferred.width = 150;
                stackCombo.setPreferredSize(preferred);
                return stackCombo;
            }
        };
    }

    private static StackComboBox createDisposableStack() {
        final StackComboBox stackCombo = new StackComboBox();
        // The Disposable stored under "disposable" disposes the combo, the same hook PublishMenu
        // uses for its tooltip registration.
        stackCombo.putClientProperty("disposable", new Disposable() {
            public void dispose() {
                stackCombo.dispose();
            }
        });
        return stackCombo;
    }
}
