/*
 * Keeps one shared Pause action for the editor toolstrip in step with MATLAB's execution state. A
 * static initializer wraps the debug pause action, attaches a tooltip provider, and registers an
 * execution listener and a pause observer, so this setup runs once, when the class is first
 * initialized. The execution listener enables the action while MATLAB is busy and disables it
 * otherwise; the pause observer relabels and disables it once a pause is requested. Both make
 * their changes on the event dispatch thread.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabPauseObserver;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;

public class EditorPauseAction {

    private static ChildAction sPauseAction = null;
    private static MatlabPauseObserver sPauseObserver;
    private static MLExecutionListener sMLExecutionListener;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(EditorToolSetFactory.class.getPackage().getName() + ".resources.RES_Editor_Toolstrip");

    static {

        // Wraps the shared debug pause action so its label and enabled state can be set here.
        sPauseAction = new ChildAction(DebugActions.getPauseAction(), false);

        sPauseAction.putValue("toolTipProvider", createTooltipProvider());

        sMLExecutionListener = createExecutionObserver(sPauseAction);
        MLExecuteServices.addMLExecutionListener(sMLExecutionListener);

        sPauseObserver = createPauseObserver(sPauseAction);
        MatlabDebugServices.addDefaultPauseObserverListener(sPauseObserver);
        
    }

    /**
     * Empty on purpose: calling it forces the class to initialize, which runs the static setup
     * above.
     */
    public static void initialize() {}
    
    public static ChildAction getAction() {
        return sPauseAction;
    }


    private static ToolTipProvider createTooltipProvider() {
        return new ToolTipProvider() {
            public String getToolTipText() {
                // While a pause is in progress the tooltip shows the pausing text with no
                // shortcut; otherwise the pause description with the action's key shortcut
                // appended.
                if (MatlabDebugServices.isMatlabPausing()) {
                    return BUNDLE.getString("Tool.pausing_execution.Description");
                }
                else {
                    return KeyStrokeUtils.appendShortcut(BUNDLE.getString("Tool.pause_execution.Description"), sPauseAction);
                }
            }

            public String getToolTipText(MouseEvent arg0) {
                return getToolTipText();
            }
        };
    }

    private static MatlabPauseObserver createPauseObserver(final ChildAction pauseAction) {
        return new MatlabPauseObserver() {
            public void doPause() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        pauseAction.putValue(Action.NAME, BUNDLE.getString("Tool.pausing_execution.Label"));
                        // Stays disabled until the next execution state change re-enables it and
                        // restores the normal label.
                        pauseAction.setEnabled(false);
                    }
                });
            }
        };
    }

    private static MLExecutionListener createExecutionObserver(final ChildAction pauseAction) {
        return new MLExecutionListener() {
            public void stateChanged(ChangeEvent event) {
                final MLExecutionEvent execEvent = (MLExecutionEvent) event;
                // BUSY and BUSY_AND_PROFILING both count as running; any other status disables the
                // action. Both branches reset the label to the normal pause text.
                boolean busy = execEvent.getInterpretedStatus() == MLExecutionEvent.InterpretedStatus.BUSY
                               || execEvent.getInterpretedStatus() == MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING;
                if (busy) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            pauseAction.setEnabled(true);
                            pauseAction.putValue(Action.NAME, BUNDLE.getString("Tool.pause_execution.Label"));
                        }
                    }); 
                }
                else {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            pauseAction.setEnabled(false);
                            pauseAction.putValue(Action.NAME, BUNDLE.getString("Tool.pause_execution.Label"));
                        }
                    });
                }
            }
        };
    }    

}
