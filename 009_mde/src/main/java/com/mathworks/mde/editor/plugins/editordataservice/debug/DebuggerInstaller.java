/*
 * Connects MATLAB's debugger and the editor over the message service in both directions. Listeners
 * on the debugger manager, MATLAB debug services and the stack registry publish debug-mode
 * changes, stops, continues, stack changes and stop-if status to /editor/debugger topics.
 * Subscribers on other topics run debugger actions, move the stack level, toggle stop-if settings
 * or republish state on request. A static flag guarded by a shared lock ensures only one instance
 * at a time holds these registrations; dispose on that instance removes them and lets a later
 * instance register again. The debug mode reported by MATLAB is kept in a static volatile flag
 * readable through isDebugging.
 */
package com.mathworks.mde.editor.plugins.editordataservice.debug;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mde.editor.EditorPauseAction;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.widgets.debug.DebuggerManager;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

public class DebuggerInstaller
{
    /**
     * Assigned only by the instance that performs the registration; on any other instance it stays
     * null.
     */
    private MessageService fMessageService;
 
    private static final String IS_DEBUGGING_KEY = "isDebugging";
    private static final String FILENAME_KEY  = "fileName";
    private static final String LINE_NUMBER_KEY  = "lineNumber";
    private static final String DEBUG_STOP_CONDITIONS_KEY = "dbStopConditions";

    private static final String STACK_WORKSPACE_NAMES_KEY = "stack";    
    private static final String STACK_CURRENT_INDEX_KEY = "currentIndex";
    private static final String STACK_LINE_NUMBERS_KEY = "lineNumbers";
    private static final String STACK_FILE_NAMES_KEY = "fullFileNames";

    /**
     * True while some instance holds the registrations; it is read and written only under sLock.
     */
    private static boolean sInitialized = false;
    private static final Object sLock = new Object();
    private static MatlabMCR sMatlab = new MatlabMCR();

    /**
     * Volatile so that a write made in the debug-mode callback is visible to the static
     * isDebugging on any thread.
     */
    private static volatile boolean sDebugging = false;

    private final DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener;
    private final StackInfoRegistry.StackInfoChange fDebuggerStackInfoListener;
    private final MatlabDebugObserver fDebugStateListener;
    private final ExtraStepOnLastLineOfFunctionInterceptor fExtraStepOnLastLineOfFunctionInterceptor;
    /**
     * Maps each topic to its handler so dispose can unsubscribe exactly the objects that were
     * subscribed.
     */
    private final HashMap<String, Subscriber> fSubscribers;
    /**
     * Marks the instance that did the registration; dispose acts only when it is true, so
     * disposing an instance that found registration already done changes nothing.
     */
    private boolean fRegistered = false;
    

    public DebuggerInstaller()
    {
        fDebuggerManagerStateListener = createDebuggerManagerStateListener();
        fDebuggerStackInfoListener = new StackCallback();
        fDebugStateListener = new DebugStateListener();
        fExtraStepOnLastLineOfFunctionInterceptor = new ExtraStepOnLastLineOfFunctionInterceptor();
        fSubscribers = new HashMap <String, Subscriber>();
        // Listeners are built for every instance but attached only when no other instance is
        // currently registered.
        initializeListeners();
    }

    private void initializeListeners()
    {
        synchronized(sLock)
        {
            // A second instance created while the first is still registered skips this whole
            // block, so its own listeners stay unattached and its fRegistered stays false.
            if(!sInitialized)
            {
                fMessageService = MessageServiceFactory.getMessageService();

                DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);

                MatlabDebugServices.addDefaultObserverListener(fDebugStateListener);

                StackInfoRegistry.addListener(fDebuggerStackInfoListener);
                MatlabDebugServices.addEventInterceptor(fExtraStepOnLastLineOfFunctionInterceptor);

                fSubscribers.put("/editor/debugger/debugger-state-request", debuggerStateRequestSubscriber());
                fSubscribers.put("/editor/debugger/stack-request", debuggerStackRequestSubscriber());
                fSubscribers.put("/editor/debugger/debug-stop-if-status-request",createDBStopIfStatusRequestSubscriber());

                // Each action is fetched once here and captured by its subscriber, so a different
                // action returned by DebuggerManager later is not used.
                fSubscribers.put("/editor/debugger/debug-continue", createDebuggerActionSubscriber(DebuggerManager.getInstance().getContinueActionNoEcho()));                
                fSubscribers.put("/editor/debugger/debug-pause", createDebuggerActionSubscriber(EditorPauseAction.getAction()));
                fSubscribers.put("/editor/debugger/debug-step", createDebuggerActionSubscriber (DebuggerManager.getInstance().getStepActionNoEcho()));
                fSubscribers.put("/editor/debugger/debug-step-in", createDebuggerActionSubscriber (DebuggerManager.getInstance().getStepInActionNoEcho()));
                fSubscribers.put("/editor/debugger/debug-step-out", createDebuggerActionSubscriber (DebuggerManager.getInstance().getStepOutActionNoEcho()));
                fSubscribers.put("/editor/debugger/debug-exit", createDebuggerActionSubscriber (DebuggerManager.getInstance().getExitDebugAction()));
                fSubscribers.put("/editor/debugger/stack-up-down", debuggerStackUpDownSubscriber());

                // Break if conditional buttons
                fSubscribers.put("/editor/debugger/debug-stop-if-error", createToggleDBStopIfErrorSubscriber());
                fSubscribers.put("/editor/debugger/debug-stop-if-warning", createToggleDBStopIfWarningSubscriber());
                fSubscribers.put("/editor/debugger/debug-stop-if-nan-inf", createToggleDBStopIfNanInfSubscriber());
    
                for (String subscriberPath: fSubscribers.keySet())
                {
                    fMessageService.subscribe(subscriberPath, fSubscribers.get(subscriberPath));
                }
                // Publishes the current debug state right after subscribing, so clients see it
                // without having to ask.
                publishDebuggerChange();
                sInitialized = true;
                fRegistered = true;
            }
        }
    }
    
    public void dispose()
    {
        synchronized(sLock)
        {
            // Both checks are needed, because sInitialized alone would let an instance that never
            // registered tear down another instance's listeners.
            if(sInitialized && fRegistered)
            {
                MatlabDebugServices.removeDefaultObserverListener(fDebugStateListener);
                DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
                StackInfoRegistry.removeListener(fDebuggerStackInfoListener);
                MatlabDebugServices.removeEventInterceptor(fExtraStepOnLastLineOfFunctionInterceptor);

                for (String subscriberPath: fSubscribers.keySet())
                {
                    fMessageService.unsubscribe(subscriberPath, fSubscribers.get(subscriberPath));
                }
                
                // Clearing the map and both flags lets a new DebuggerInstaller register afresh;
                // calling dispose again on this instance then does nothing.
                fSubscribers.clear();
                sInitialized = false;
                fRegistered = false;
            }
        }
    }

    
    private Subscriber createDebuggerActionSubscriber(final Action debugAction)
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                // The message payload is ignored and the action receives a null event, so every
                // action wired here must accept null.
                debugAction.actionPerformed(null);
            }            	
        };
    }

    private Subscriber debuggerStateRequestSubscriber()
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                publishDebuggerChange();
            }            
        };
    }

    private void publishDebuggerChange()
    {
        Map<String, Object> data = new HashMap<String, Object>();

        // Reports debugging if either the debugger manager or the flag set by MATLAB's debug-mode
        // callback says so.
        data.put(IS_DEBUGGING_KEY, DebuggerManager.isDebugging() || isDebugging());
        fMessageService.publish("/editor/debugger/debugger-state-change", data);
    }
    
    private void publishDBStop(String fileName, int lineNumber)
    {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put(FILENAME_KEY, fileName);
        data.put(LINE_NUMBER_KEY, lineNumber);
        fMessageService.publish("/editor/debugger/dbstop", data);
    }
    
    private void publishDBCont()
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        fMessageService.publish("/editor/debugger/dbcont", data);
    }

    private Subscriber debuggerStackUpDownSubscriber()
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                Map<?,?> decodedMessage = (Map<?,?>) message.getData();
                // The delta arrives as a Double, and intValue truncates toward zero: a deltaValue
                // of -1.0 gives -1, while 0.5 gives 0, which is then ignored.
                int desiredLevel = ((Double) decodedMessage.get("deltaValue")).intValue();
                
                // A zero delta means no move, so no MATLAB command is evaluated.
                if (desiredLevel != 0)
                {
                    final String changeStackLevelCommand = MatlabDebugServices.getStackLevelChangeCommand(desiredLevel);
                    sMatlab.evalNoOutput(changeStackLevelCommand, 1024);
                }
            }
        };
    }

    private Subscriber debuggerStackRequestSubscriber()
    {
        return new Subscriber() {
            @Override
            public void handle(Message message)
            {
                MatlabDebugServices.StackInfo lastInfo = StackInfoRegistry.getLastStackInfo();
                formatAndPublishStackInfo(lastInfo);
            }            
        };
    }

    private void formatAndPublishStackInfo(MatlabDebugServices.StackInfo stackInfo)
    {
        if (stackInfo == null)
        {
            // With no stack info, an empty stack is published with current index -1, so clients
            // can clear what they show.
            publishStackChange(new String[] {}, -1, new String[] {}, new int[] {});
        }
        else
        {
            String[] workspaceNames = stackInfo.getWorkspaceNames();
            String[] fullFilenames = stackInfo.getFullFilenames();
            int desiredLevel = stackInfo.getCurrentEntryIndex();
            int[] lineNumbers = stackInfo.getLineNumbers();

            // The last entry is renamed from "<Base>" to "Base" in place, in the array obtained
            // from the stack info, before it is published.
            if (workspaceNames[workspaceNames.length - 1].equals("<Base>") )
            {
                workspaceNames[workspaceNames.length - 1] = "Base";
            }        
            publishStackChange(workspaceNames, desiredLevel, fullFilenames, lineNumbers);
        }
        
    }    

    /**
     * Sends each stack change reported by the registry through the same formatting used for an
     * explicit stack request.
     */
    private class StackCallback implements StackInfoRegistry.StackInfoChange
    {
        @Override
        public void stackChanged(MatlabDebugServices.StackInfo mlStackInfo)
        {
            formatAndPublishStackInfo(mlStackInfo);
        }
    }

    private void publishStackChange(String[] stackNames, int desiredLevel, String[] filenames, int[] lineNumbers)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        
        data.put(STACK_WORKSPACE_NAMES_KEY, stackNames);
        data.put(STACK_CURRENT_INDEX_KEY, desiredLevel);   
        data.put(STACK_LINE_NUMBERS_KEY, lineNumbers);    
        data.put(STACK_FILE_NAMES_KEY, filenames);
        fMessageService.publish("/editor/debugger/stack-change", data);
    }
    
    private void publishDBStopConditions(int statusValue)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(DEBUG_STOP_CONDITIONS_KEY, statusValue);
        fMessageService.publish("/editor/debugger/debug-stop-if", data);
    }
      
    /**
     * Each toggle builds a fresh MatlabStopIf, sets only its own condition, and sends it to
     * MATLAB.
     */
    private Subscriber createToggleDBStopIfErrorSubscriber()
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                MatlabDebugServices.MatlabStopIf breakServiceIf = new MatlabDebugServices.MatlabStopIf();
                // The payload must be a Boolean; true sends 1 and false sends 0 for stop-if-error.
                boolean status = ((Boolean)message.getData()).booleanValue();
                breakServiceIf.setStopIfError(status ? 1 : 0, null);
                breakServiceIf.sendToMATLAB();
            }
        };
    }
    
    private Subscriber createToggleDBStopIfWarningSubscriber()
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                MatlabDebugServices.MatlabStopIf breakServiceIf = new MatlabDebugServices.MatlabStopIf();
                boolean status = ((Boolean)message.getData()).booleanValue();
                breakServiceIf.setStopIfWarning(status ? 1 : 0,null);
                breakServiceIf.sendToMATLAB();
            }
        };
    }
    
    private Subscriber createToggleDBStopIfNanInfSubscriber()
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                MatlabDebugServices.MatlabStopIf breakServiceIf = new MatlabDebugServices.MatlabStopIf();
                boolean status = ((Boolean)message.getData()).booleanValue();
                // Uses the same Boolean-to-1/0 mapping as the error and warning toggles, here for
                // NaN/Inf stops.
                breakServiceIf.setStopIfNanInf(status ? 1 : 0);
                breakServiceIf.sendToMATLAB();
            }
        };
    }    
    
    private Subscriber createDBStopIfStatusRequestSubscriber()
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                /*
                 * This message triggers a response event by plumbing through the registered listener.
                 * i.e. doStopConditions(int statusValue).
                 */
                MatlabDebugServices.MatlabStopIf breakServiceIf = new MatlabDebugServices.MatlabStopIf();
                breakServiceIf.sendToMATLAB();
            }
        };
    }
       
    private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener()
    {
        return new DebuggerManager.DebuggerManagerStateListener()
        {            
            @Override
            public void stateUpdated(DebuggerManager.DebuggerTransition transition,
                                     Class<? extends DebuggerActions> actionsCls)
            {
                // Compares the class exactly, so a subclass of MatlabDebuggerActions still causes
                // a publish.
                if(MatlabDebuggerActions.class.equals(actionsCls))
                {
                    //If actions are MATLAB-controlled, this state change has already been published.
                    return;
                }
                //Editor controlled: let's publish a debugger change
                publishDebuggerChange();
            }
        };
    }

    private class DebugStateListener extends MatlabDebugAdapter
    {
        @Override
        public void doDebugMode(boolean inDebugMode)
        {
            // The static flag is set before publishing so that publishDebuggerChange reads the new
            // mode.
            setInDebugMode(inDebugMode);
            publishDebuggerChange();
        }
        
        @Override
        public void doDBStop(String absoluteFileName, int lineNumber)
        {
            publishDBStop(absoluteFileName, lineNumber);
        }
        
        @Override
        public void doDBCont()
        {
            publishDBCont();
        }
        
        @Override
        public void doStopConditions(int statusValue)
        {
            // Publishes any stop-condition status MATLAB reports, including the one triggered by
            // the stop-if status request.
            publishDBStopConditions(statusValue);
        }
    }  
    
    /**
     * Reflects only the debug-mode callbacks received by a registered listener: it is false until
     * the first one arrives and keeps its last value after dispose.
     */
    public static boolean isDebugging()
    {
        return sDebugging;
    }
    
    private static void setInDebugMode(boolean debugMode)
    {
        sDebugging = debugMode;
    }     
}
