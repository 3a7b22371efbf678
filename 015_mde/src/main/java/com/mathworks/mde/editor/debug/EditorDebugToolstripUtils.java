package com.mathworks.mde.editor.debug;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Disposable;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.debug.DebuggerManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

/**
 * This class keeps track of the MATLAB busy state and the MATLAB debug state
 * and refreshes the registered toolstrips when these change.
 */
public class EditorDebugToolstripUtils
{
    /**
     * True when a refresh is owed at the next idle. It is set by debug-mode changes, by observers
     * added while busy, and by the timer firing while still busy. It is cleared when that refresh
     * runs.
     */
    private static AtomicBoolean sForceToolstripRefreshOnIdle = new AtomicBoolean(false);
    /**
     * refreshToolstrips iterates this list on the event dispatch thread.
     */
    private static ArrayList<ToolstripRefresher> sToolstripRefresherListeners = new ArrayList<ToolstripRefresher>();
    private static BusyExecutionListener sBusyExecutionListener = new BusyExecutionListener();
    private static MatlabDebugObserver sDebugStateListener = new DebugStateListener();

    static {
        EditorStartup.addDebugObserver(sDebugStateListener);
        MLExecuteServices.addMLExecutionListener(sBusyExecutionListener);

        //Unregister listeners at shutdown.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() { //NOI18N
            public void actionPerformed(String actionType) {
                EditorStartup.removeDebugObserver(sDebugStateListener);
                MLExecuteServices.removeMLExecutionListener(sBusyExecutionListener);
            }
        });
    }

    /** No instances of this class are permitted.
     */    
    private EditorDebugToolstripUtils() {
    }

    public static void addDebugToolstripRefreshObserver(ToolstripRefresher observer)
    {
        sToolstripRefresherListeners.add(observer);

        //Refresh toolstrip on return to idle if busy.
        if(isBusy())
        {
            sForceToolstripRefreshOnIdle.set(true);
        }

    }

    public static void removeDebugToolstripRefreshObserver(ToolstripRefresher observer)
    {
        sToolstripRefresherListeners.remove(observer);
    }

    private static void refreshToolstrips()
    {
        for(ToolstripRefresher toolstripRefresher : sToolstripRefresherListeners) {
            if(toolstripRefresher.isOpen()) {
                toolstripRefresher.refreshToolstrip();
            }
        }
    }

    private static class DebugStateListener extends MatlabDebugAdapter
    {
        /**
         * inDebugMode is ignored. Entering and leaving debug both refresh now and again on the
         * next idle.
         */
        public void doDebugMode(boolean inDebugMode)
        {                
            //Refresh toolstrip on return to idle if in debug mode
            sForceToolstripRefreshOnIdle.set(true);
            
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    //Don't update tool strip when the desktop was requested at startup.
                    if(!NativeMatlab.desktopRequestedAtStartup())
                    {
                        refreshToolstrips();
                    }
                }
            });
        }

    }

    /**
     * Listener that keeps track of whether MATLAB is busy and refreshes the toolstrips accordingly.
     */
    private static class BusyExecutionListener implements MLExecutionListener
    {
        private final AtomicBoolean fIsBusy = new AtomicBoolean(false);
        private final static int UPDATE_TOOLSTRIP_DELAY = 100;
        /**
         * Debounce: the toolstrip is refreshed while busy only if busy lasts 100 ms. A command
         * that finishes within 100 ms causes no busy-state refresh.
         */
        private final Timer fUpdateToolstripTimer = new Timer(UPDATE_TOOLSTRIP_DELAY, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        //Force toolstrip refresh on idle if it was already requested or if still busy
                        //while updating the toolstrip.
                        sForceToolstripRefreshOnIdle.set(sForceToolstripRefreshOnIdle.get() || fIsBusy.get());
                        refreshToolstrips();
                    }
                });
            }
        });

        private BusyExecutionListener() {
            // One-shot timer. restart() on each busy event resets the 100 ms countdown instead of
            // queuing extra refreshes.
            fUpdateToolstripTimer.setRepeats(false);
        }

        public boolean isBusy() {
            return fIsBusy.get();
        }

        public void stateChanged(final ChangeEvent e) {

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {

                    // Assumes every event delivered here is an MLExecutionEvent.
                    final MLExecutionEvent.InterpretedStatus interpretedStatus = ((MLExecutionEvent) e).getInterpretedStatus();

                    // Set fIsBusy.
                    fIsBusy.set(interpretedStatus == MLExecutionEvent.InterpretedStatus.BUSY ||
                            interpretedStatus == MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING);

                    if(fIsBusy.get())
                    {
                        //If busy, start the timer to update the toolstrip button enabled status.
                        //Timer won't be triggered if MATLAB returns to idle before timer expires.
                        fUpdateToolstripTimer.restart();
                    }
                    //If no longer busy, update toolstrip elements.
                    else if(interpretedStatus == MLExecutionEvent.InterpretedStatus.IDLE ||
                            interpretedStatus == MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING ||
                            interpretedStatus == MLExecutionEvent.InterpretedStatus.AWAITING_INPUT ||
                            interpretedStatus == MLExecutionEvent.InterpretedStatus.PAUSED ||
                            interpretedStatus == MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT)
                    {
                        //Stop the timer to update the toolstrip button enabled status.
                        fUpdateToolstripTimer.stop();

                        //If a toolstrip refresh was requested while busy or debugging,
                        //refresh the toolstrips now that we return to idle.
                        if(sForceToolstripRefreshOnIdle.get()) {

                            sForceToolstripRefreshOnIdle.set(false);
                            refreshToolstrips();
                        }
                    }
                }
            });
        }
        
        /**
         * Stops only the timer; the listener registrations are removed by the shutdown hook.
         */
        protected void dispose()
        {
            fUpdateToolstripTimer.stop();
        }

    }    

    public static boolean isDebugging() {
        //Check both the Editor DebuggerManager and EditorStartup.
        return DebuggerManager.isDebugging() || EditorStartup.getInDebugMode();
    }

    /**
     * Returns true if MATLAB is busy, otherwise returns false.
     *
     * @return boolean
     */
    public static boolean isBusy()
    {
        return sBusyExecutionListener.isBusy();
    }    

    public static TSToolSet.ToolSupplier createStackToolSupplier()
    {
        return new TSToolSet.ToolSupplier()
        {
            public JComponent createTool(TSToolSet.ToolLocation toolLocation)
            {
                StackComboBox stackComboBox = createDisposableStack();
                Dimension prefferedSize = stackComboBox.getPreferredSize();
                // Width is fixed at 150 while height keeps the combo's own preferred value.
                prefferedSize.width = 150;
                stackComboBox.setPreferredSize(prefferedSize);
                return stackComboBox;
            }
        };
    }

    private static StackComboBox createDisposableStack()
    {
        final StackComboBox stackCombo = new StackComboBox();
        // As with the publish button, cleanup is attached under the "disposable" client property,
        // so disposing the tool disposes the combo.
        stackCombo.putClientProperty("disposable", new Disposable() //NOI18N
        {
            public void dispose()
            {
                stackCombo.dispose();
            }
        });
        return stackCombo;
    }

}
