/*
 * Connects the MATLAB debugger to the message service for editor breakpoints. The constructor
 * subscribes four request channels. Add and remove requests become MatlabBreakpoint objects that
 * go to the debugger. A get request republishes one file's breakpoints, and a clear request runs
 * the desktop clear-all action. A debug listener publishes the debugger's changes back as added,
 * removed and cleared events, with each breakpoint flattened to a map by createMatlabBreakpointDO.
 * synchronizeBreakpoints reads one file's list from a peer model store, replaces that file's
 * breakpoints in the debugger, then publishes a refreshed or errored event.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.debug.DebugListener;
import com.mathworks.mde.editor.breakpoints.BreakpointInstallationResult;
import com.mathworks.mde.editor.breakpoints.DebugAdapter;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mde.editor.breakpoints.MatlabDebugger;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Handles the interaction of breakpoints core functions with Messaging Service
 * 
 */
public class MatlabBreakpointMessageService {
    
    /**
     * Created lazily by getInstance and left null in standalone mode.
     */
    private static MatlabBreakpointMessageService sInstance = null;
    private final MatlabDebugger fDebugger;
    private final MessageService fMessageService;
    /**
     * The subscribers and the listener are built in field initializers, which run before the
     * constructor assigns fDebugger and fMessageService. This works because the anonymous classes
     * read those fields only when a message or event arrives, and they are registered only after
     * both fields are set.
     */
    private final Subscriber fAddBreakpointRequestSubscriber = createAddBreakpointRequestSubscriber();
    private final Subscriber fRemoveBreakpointRequestSubscriber = createRemoveBreakpointRequestSubscriber();
    private final Subscriber fGetBreakpointsRequestSubscriber = createGetBreakpointsRequestSubscriber();
    private final Subscriber fClearAllBreakpointsRequestSubscriber = createClearAllBreakpointsRequestSubscriber();
    /**
     * This one object is registered with the debugger in initializeListeners, removed in dispose
     * and returned by getBreakpointListener.
     */
    private final DebugListener<MatlabBreakpoint> fMatlabBreakpointsListener = createMatlabBreakpointsListener();
    /**
     * Peer model whose root holds one property per file, keyed by absolute path;
     * synchronizeBreakpoints reads a map with a "breakpoints" array from it.
     */
    private final PeerModelManager fBreakpointsDataStore;
    
    // Breakpoints request messages
    public static final String BREAKPOINT_ADD_REQUEST = "/editor/breakpoints/addBreakpointsRequest";
    public static final String BREAKPOINT_REMOVE_REQUEST = "/editor/breakpoints/removeBreakpointsRequest";
    public static final String GET_BREAKPOINTS_REQUEST = "/editor/breakpoints/getBreakpoints";
    public static final String CLEAR_ALL_BREAKPOINTS_REQUEST = "/editor/breakpoints/clearBreakpoints";
    
    // Breakpoints Events messages
    public static final String BREAKPOINT_ADDED = "/editor/breakpoint/breakpointsAdded";
    public static final String BREAKPOINT_REMOVED = "/editor/breakpoint/breakpointsRemoved";
    public static final String BREAKPOINTS_CLEARED = "/editor/breakpoint/breakpointsCleared";
    public static final String BREAKPOINTS_FILE_REFRESHED = "/editor/breakpoint/breakpointsFileRefreshed";
    public static final String BREAKPOINTS_ERRORED = "/editor/breakpoint/breakpointsErrored";
    
    /**
     * The root is created only when missing, so an existing root and its properties are kept; sync
     * is enabled on every construction.
     */
    private void initializeBreakpointDataStore() {
        if (!fBreakpointsDataStore.hasRoot()) {
            fBreakpointsDataStore.setRoot("matlab_editor_breakpoint_store");
        }
        fBreakpointsDataStore.setSyncEnabled(true);
    }
    
    /**
     * The constructor subscribes at once, so every instance keeps receiving requests until dispose
     * is called.
     */
    public MatlabBreakpointMessageService(final MatlabDebugger debugger,
                                          final MessageService messageService) {
        fDebugger = debugger;
        fMessageService = messageService;
        fBreakpointsDataStore = PeerModelManagers.getInstance("/matlabbreakpointsdatastore");
        initializeBreakpointDataStore();
        initializeListeners();
    }

    /**
     * Obtains singleton instance of MatlabBreakpointMessageService
     * @return singleton instance.  If MATLAB is running in standalone mode, this will return null.
     */
    public static MatlabBreakpointMessageService getInstance() {
        // In standalone mode no service is created and every call returns null, so callers must
        // check the result.
        if (!Matlab.isStandaloneMode()) {
            if (sInstance == null) {
                sInstance = new MatlabBreakpointMessageService();
            }
            return sInstance;
        }
        return null;
    }

    private MatlabBreakpointMessageService() {
        // Uses the debugger from MatlabBreakpointUtils and the shared message service from the
        // factory.
        this(MatlabBreakpointUtils.getDebugger(), MessageServiceFactory.getMessageService());
    }
    
    private void initializeListeners() {
        fMessageService.subscribe(BREAKPOINT_ADD_REQUEST, fAddBreakpointRequestSubscriber);
        fMessageService.subscribe(BREAKPOINT_REMOVE_REQUEST, fRemoveBreakpointRequestSubscriber);
        fMessageService.subscribe(GET_BREAKPOINTS_REQUEST, fGetBreakpointsRequestSubscriber);
        fMessageService.subscribe(CLEAR_ALL_BREAKPOINTS_REQUEST, fClearAllBreakpointsRequestSubscriber);
        // The debugger listener is added only after all four request channels are subscribed.
        fDebugger.addDebugListener(fMatlabBreakpointsListener);
        // Tell clients to start from an empty breakpoint set
        fMessageService.publish(BREAKPOINTS_CLEARED, "");
    }

    /**
     * Unsubscribe methods from service
     */
    public void dispose() {
        // Undoes initializeListeners channel by channel, passing the same Subscriber and listener
        // instances held in the fields.
        fMessageService.unsubscribe(BREAKPOINT_ADD_REQUEST, fAddBreakpointRequestSubscriber);
        fMessageService.unsubscribe(BREAKPOINT_REMOVE_REQUEST, fRemoveBreakpointRequestSubscriber);
        fMessageService.unsubscribe(GET_BREAKPOINTS_REQUEST, fGetBreakpointsRequestSubscriber);
        fMessageService.unsubscribe(CLEAR_ALL_BREAKPOINTS_REQUEST, fClearAllBreakpointsRequestSubscriber);
        fDebugger.removeDebugListener(fMatlabBreakpointsListener);
    }

    /**
     * Get DebugListener to track editor breakpoints in MATLAB.
     */
    public DebugListener<MatlabBreakpoint> getBreakpointListener() {
        return fMatlabBreakpointsListener;
    }
    
    private DebugAdapter<MatlabBreakpoint> createMatlabBreakpointsListener() {
    	return new DebugAdapter<MatlabBreakpoint>() {
            @Override
            public void breakpointsAdded(final Collection<MatlabBreakpoint> matlabBreakpoints) {
                // Each debugger notification becomes a single message carrying one map per
                // breakpoint; for example, two breakpoints added together produce one event with a
                // two-element list.
                final List<Map<String, Object>> clientMessages = convertBreakpointsToServerMessages(matlabBreakpoints);
                fMessageService.publish(BREAKPOINT_ADDED, clientMessages);
            }

            /**
             * Convert MATLAB breakpoints to client (web) breakpoint messages
             */
            private List<Map<String, Object>> convertBreakpointsToServerMessages(final Collection<MatlabBreakpoint> matlabBreakpoints) {
                List<Map<String, Object>> clientMessages = new ArrayList<Map<String, Object>>();
                for (MatlabBreakpoint breakpoint : matlabBreakpoints) {
                    clientMessages.add(createMatlabBreakpointDO(breakpoint));
                }
                return clientMessages;
            }
            
            @Override
            public void breakpointsRemoved(Collection<MatlabBreakpoint> matlabBreakpoints) {
                final List<Map<String, Object>> clientMessages = convertBreakpointsToServerMessages(matlabBreakpoints);
                fMessageService.publish(BREAKPOINT_REMOVED, clientMessages);
            }

            @Override
            public void breakpointsCleared() {
                // The payload is an empty map with no file or breakpoint data.
                fMessageService.publish(BREAKPOINTS_CLEARED, new HashMap<String,Object>());
            }
    	};
    }
    
    private Subscriber createGetBreakpointsRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // The request data must be a file path String. The reply goes out on the
                // BREAKPOINT_ADDED channel, so every subscriber to added events receives it, and a
                // file with no breakpoints yields an empty list.
                List<MatlabBreakpoint> matlabBreakPoints = fDebugger.getBreakpoints(new File((String) message.getData()));
                List<Map<String, Object>> clientMessages = new ArrayList<Map<String, Object>>();
                for (MatlabBreakpoint breakpoint : matlabBreakPoints) {
                        clientMessages.add(createMatlabBreakpointDO(breakpoint));
                }
                fMessageService.publish(BREAKPOINT_ADDED, clientMessages);
            }
        };
    }

    private static Subscriber createClearAllBreakpointsRequestSubscriber() {
        return new Subscriber() {
                @Override
                public void handle(Message message) {
                    // Delegates to the shared desktop clear-all action, passing a null event.
                    DebugActions.getClearAllBkptsAction().actionPerformed(null);
                }
            };
    }
    
    /**
     * Defines the map sent to clients for every breakpoint. The request parsers below read the
     * same keys back, except anonymousIndex, which is only sent.
     */
    public static Map<String, Object> createMatlabBreakpointDO(MatlabBreakpoint breakpoint) {
        Map<String, Object> clientMessage = new HashMap<String, Object>();
        clientMessage.put("zeroBasedLineNumber", breakpoint.getZeroBasedLineNumber());
        clientMessage.put("fileName", breakpoint.getFile().getAbsolutePath());
        clientMessage.put("expression", breakpoint.getExpression());
        clientMessage.put("isEnabled", breakpoint.isEnabled());
        clientMessage.put("anonymousIndex", breakpoint.getAnonymousIndex());
        return clientMessage;
    }

    private Subscriber createRemoveBreakpointRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                final Object clientMessage = message.getData();
                final String fileName = getFileNameFromClientMessage(clientMessage);
                // The breakpoint to clear is identified only by its line and file; any expression
                // or enabled flag in the request is ignored.
                final MatlabBreakpoint breakpointToRemove = MatlabBreakpoint
                        .create(getLineNumberFromClientMessage(clientMessage), new File(fileName));
                fDebugger.clearBreakpoint(breakpointToRemove);
            }
            
        };
    }

    private static int getLineNumberFromClientMessage(final Object clientMessage) {
        // The data must be a Map whose zeroBasedLineNumber is a Double, and the fraction is
        // dropped, so 12.0 gives 12. A missing key throws NullPointerException, and any other
        // numeric type throws ClassCastException.
        return ((Double) ((Map<?, ?>) clientMessage).get("zeroBasedLineNumber")).intValue();
    }

    private static String getFileNameFromClientMessage(final Object clientMessage) {
        return (String) ((Map<?, ?>) clientMessage).get("fileName");
    }
    
    private static Boolean getEnableStateFromClientMessage(final Object clientMessage) {
        // Returns null when the key is absent, and the add subscriber passes that value straight
        // to deriveBreakpoint.
        return (Boolean) ((Map<?, ?>) clientMessage).get("isEnabled");
    }

    private static String getExpressionFromClientMessage(final Object clientMessage) {
        return (String) ((Map<?, ?>) clientMessage).get("expression");
    }

    private Subscriber createAddBreakpointRequestSubscriber() {
        return new Subscriber() {
            public void handle(Message message) {
                final Object clientMessage = message.getData();
                final String fileName = getFileNameFromClientMessage(clientMessage);
                final int lineNumber = getLineNumberFromClientMessage(clientMessage);
                final Boolean isEnabled = getEnableStateFromClientMessage(clientMessage);
                // Builds the breakpoint from line, condition expression and file, then
                // deriveBreakpoint applies the client's enabled flag.
                MatlabBreakpoint newBreakpoint = MatlabBreakpoint.create(lineNumber,
                        getExpressionFromClientMessage(clientMessage),
                        new File(fileName))
                    .deriveBreakpoint(isEnabled);
                // Setting the breakpoint completes asynchronously, and the outcome reaches clients
                // only through this observer.
                fDebugger.setBreakpoint(newBreakpoint, errorHandlerCompletionObserver());
            }
        };
    }

    private CompletionObserver errorHandlerCompletionObserver() {
        return new CompletionObserver() {
            @Override
            public void completed(int status, Object result) {
                // An error is published only when execution completed and the result reports
                // failure. A nonzero execution status or a null result publishes nothing.
                if (isExecutionStatusSuccess(status) && (result != null)) {
                    if (!((BreakpointInstallationResult) result).wasSuccessful()) {
                        // The whole BreakpointInstallationResult is the error payload.
                        fMessageService.publish(BREAKPOINTS_ERRORED, result);
                    }
                }
            }
        };
    }

    private static boolean isExecutionStatusSuccess(int status) {
        // Zero from getExecutionStatus counts as success, and any other value counts as failure.
        return Matlab.getExecutionStatus(status) == 0;
    }
    
    /**
     * Synchronize breakpoints to match breakpoints file
     */
    public void synchronizeBreakpoints(File fileToSynchronize) {
        PeerNode root = fBreakpointsDataStore.getRoot();
        String absoluteFilePath = fileToSynchronize.getAbsolutePath();
        @SuppressWarnings("unchecked")
        final Map<String, Object> fileData = (Map<String, Object>) root.getProperty(absoluteFilePath);
        
        // A file with no entry in the store is left untouched, and no event is published for it.
        if (fileData == null) {
            return;
        }
        // The stored value must be an Object[] of maps using the same keys as client add requests.
        Object[] correctBreakpoints = (Object[]) ((Object[]) fileData.get("breakpoints"));
        Map<String, Object> breakpointsRefreshedMessage = new HashMap<String, Object>();
        breakpointsRefreshedMessage.put("fileName",absoluteFilePath);
        // Starts as false; on successful execution the clear-and-set observer overwrites it from
        // the installation result before publishing.
        breakpointsRefreshedMessage.put("errorOccurred", false);
        // The path-change and function-clear calls for the file are issued before its breakpoints
        // are replaced.
        refreshMatlabCacheForFile(fileToSynchronize);
        clearAndSetBreakpoints(absoluteFilePath, correctBreakpoints, breakpointsRefreshedMessage);
    }

    private void clearAndSetBreakpoints(String absoluteFilePath,
                                        Object[] correctBreakpoints,
                                        Map<String, Object> breakpointsRefreshedMessage) {
        List<MatlabBreakpoint> breakpoints = new ArrayList<MatlabBreakpoint>();
        for (Object breakpoint : correctBreakpoints) {
            final Map<?, ?> breakpointMap = (Map<?, ?>)breakpoint;
            final int line = (int) ((Double)breakpointMap.get("zeroBasedLineNumber")).intValue();
            final Boolean isEnabled = ((Boolean) breakpointMap.get("isEnabled"));
            breakpoints.add(MatlabBreakpoint.create(line, 
                                                    getExpressionFromClientMessage(breakpointMap), 
                                                    new File(absoluteFilePath)).deriveBreakpoint(isEnabled));
        }
        // One debugger call clears and sets breakpoints for this file only, and the observer later
        // receives the result.
        fDebugger.clearAndSet(breakpoints, new File(absoluteFilePath), handleClearAndSetCompletionObserver(breakpointsRefreshedMessage));
    }
    
    /**
     * Handle breakpoint service ClearAndSet method completion
     */
    private CompletionObserver handleClearAndSetCompletionObserver(final Map<String, Object> breakpointsRefreshedMessage) {
        return new CompletionObserver() {
            @Override
            public void completed(int status, Object result) {
                // On success, the refreshed message takes errorOccurred from the result and is
                // published. Otherwise the raw result is published on the errored channel.
                if (isExecutionStatusSuccess(status)) {
                    BreakpointInstallationResult breakpointResult = validateResultAndNarrow(result);
                   breakpointsRefreshedMessage.put("errorOccurred", breakpointResult.errorOccurred());
                    fMessageService.publish(BREAKPOINTS_FILE_REFRESHED, breakpointsRefreshedMessage);
                } else {
                    fMessageService.publish(BREAKPOINTS_ERRORED, result);
                }
            }
        };
    }

    private static BreakpointInstallationResult validateResultAndNarrow(Object result) {
        // Throws IllegalArgumentException when the result is null or of any other type, because
        // instanceof is false for null.
        Validate.isTrue(result instanceof BreakpointInstallationResult,
                        "The result should have been a BreakpointInstallationResult.");
        return (BreakpointInstallationResult) result;
    }

    private static void refreshMatlabCacheForFile(File fileToSynchronize) {
        MatlabPath.callFSChange(fileToSynchronize);
        MatlabPath.clearFunction(fileToSynchronize);
    }
}
