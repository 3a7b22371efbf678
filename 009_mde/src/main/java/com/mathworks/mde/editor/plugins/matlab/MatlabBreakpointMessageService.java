/*
 * Bridges breakpoint traffic between a message service and the MATLAB debugger. Client requests
 * that arrive on the request channels become MatlabBreakpoint objects handed to the debugger.
 * Debugger events that come back through the debug listener become maps published on the
 * notification channels. A sync request rebuilds one file's breakpoints from the peer-model data
 * store after refreshing MATLAB's cached view of that file. Asynchronous results that fail are
 * reported on the errored channel. The shared instance is built on the first getInstance call
 * outside standalone mode, and dispose undoes every subscription and listener that
 * initializeListeners registers.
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
import com.mathworks.mde.liveeditor.debug.PeerModelBreakpointDataStoreService;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.debug.DebugActions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class MatlabBreakpointMessageService  {

    /**
     * Set only by getInstance. The public constructor builds separate instances that never touch
     * this field, and dispose does not reset it.
     */
    private static MatlabBreakpointMessageService sInstance;

    private final MatlabDebugger fDebugger;
    private final MessageService fMessageService;
    private final MatlabBreakpointFileService fBreakpointFileService;

    /**
     * Field initializers run before the constructor body, so these subscribers and the listener
     * already exist when initializeListeners registers them. Their handlers read fDebugger and
     * fMessageService only when invoked, after the constructor has assigned both.
     */
    private final Subscriber fAddBreakpointRequestSubscriber = createAddBreakpointRequestSubscriber();
    private final Subscriber fRemoveBreakpointRequestSubscriber = createRemoveBreakpointRequestSubscriber();
    private final Subscriber fGetBreakpointsRequestSubscriber = createGetBreakpointsRequestSubscriber();
    private final Subscriber fClearAllBreakpointsRequestSubscriber = createClearAllBreakpointsRequestSubscriber();
    private final DebugListener<MatlabBreakpoint> fMatlabBreakpointsListener = createMatlabBreakpointsListener();
    private final Subscriber fSyncBreakpointsSubscriber = createSyncBreakpointsSubscriber();
    private final PeerModelBreakpointDataStoreService fPeerModelBreakpointDataStoreService;

    /**
     * Channels this service subscribes to. The sync channel uses the singular "breakpoint"
     * segment, so clients must publish to exactly this string.
     */
    public static final String BREAKPOINT_ADD_REQUEST = "/editor/breakpoints/addBreakpointsRequest";
    public static final String BREAKPOINT_REMOVE_REQUEST = "/editor/breakpoints/removeBreakpointsRequest";
    public static final String GET_BREAKPOINTS_REQUEST = "/editor/breakpoints/getBreakpoints";
    public static final String CLEAR_ALL_BREAKPOINTS_REQUEST = "/editor/breakpoints/clearBreakpoints";
    public static final String SYNC_BREAKPOINTS_REQUEST = "/editor/breakpoint/syncBreakpoints";

    /**
     * Channels this service publishes to. Each value must match what clients subscribe to.
     */
    public static final String BREAKPOINT_ADDED = "/editor/breakpoint/breakpointsAdded";
    public static final String BREAKPOINT_REMOVED = "/editor/breakpoint/breakpointsRemoved";
    public static final String BREAKPOINTS_CLEARED = "/editor/breakpoint/breakpointsCleared";
    public static final String BREAKPOINTS_FILE_REFRESHED = "/editor/breakpoint/breakpointsFileRefreshed";
    public static final String BREAKPOINTS_ERRORED = "/editor/breakpoint/breakpointsErrored";


    /**
     * initializeListeners is called last so every final field is assigned before any message or
     * debugger event can reach a handler.
     */
    public MatlabBreakpointMessageService(MatlabDebugger matlabDebugger,
                                          MessageService messageService) {
        fDebugger = matlabDebugger;
        fMessageService = messageService;
        fBreakpointFileService = new MatlabBreakpointFileService(this);
        fPeerModelBreakpointDataStoreService = new PeerModelBreakpointDataStoreService();
        initializeListeners();
    }

    private MatlabBreakpointMessageService() {
        this(MatlabBreakpointUtils.getDebugger(),
            MessageServiceFactory.getMessageService());
    }

    /**
     * Returns null in standalone mode, so every caller must handle a null result.
     */
    public static MatlabBreakpointMessageService getInstance() {
        if (Matlab.isStandaloneMode()) {
            return null;
        }

        if (sInstance == null) {
            sInstance = new MatlabBreakpointMessageService();
        }

        return sInstance;
    }

    /**
     * After registering, it publishes BREAKPOINTS_CLEARED once so clients start from an empty
     * breakpoint state.
     */
    private void initializeListeners() {
        fMessageService.subscribe(BREAKPOINT_ADD_REQUEST, fAddBreakpointRequestSubscriber);
        fMessageService.subscribe(BREAKPOINT_REMOVE_REQUEST, fRemoveBreakpointRequestSubscriber);
        fMessageService.subscribe(GET_BREAKPOINTS_REQUEST, fGetBreakpointsRequestSubscriber);
        fMessageService.subscribe(CLEAR_ALL_BREAKPOINTS_REQUEST, fClearAllBreakpointsRequestSubscriber);
        fMessageService.subscribe(SYNC_BREAKPOINTS_REQUEST, fSyncBreakpointsSubscriber);
        fDebugger.addDebugListener(fMatlabBreakpointsListener);
        fMessageService.publish(BREAKPOINTS_CLEARED, "");
    }

    /**
     * Mirrors initializeListeners and also disposes the file service that the constructor created.
     */
    public void dispose() {
        fMessageService.unsubscribe(BREAKPOINT_ADD_REQUEST, fAddBreakpointRequestSubscriber);
        fMessageService.unsubscribe(BREAKPOINT_REMOVE_REQUEST, fRemoveBreakpointRequestSubscriber);
        fMessageService.unsubscribe(GET_BREAKPOINTS_REQUEST, fGetBreakpointsRequestSubscriber);
        fMessageService.unsubscribe(CLEAR_ALL_BREAKPOINTS_REQUEST, fClearAllBreakpointsRequestSubscriber);
        fMessageService.unsubscribe(SYNC_BREAKPOINTS_REQUEST, fSyncBreakpointsSubscriber);
        fDebugger.removeDebugListener(fMatlabBreakpointsListener);
        fBreakpointFileService.dispose();
    }

    public DebugListener<MatlabBreakpoint> getBreakpointListener() {
        return fMatlabBreakpointsListener;
    }

    /**
     * Each callback converts the debugger's breakpoints with createMatlabBreakpointDO and
     * republishes them, so clients see the same map shape as for their own requests.
     */
    private DebugAdapter<MatlabBreakpoint> createMatlabBreakpointsListener() {
        return new DebugAdapter<MatlabBreakpoint>() {

            @Override
            public void breakpointsAdded(Collection<MatlabBreakpoint> breakpoints) {
                final List<Map<String, Object>> breakpointsDOList = convertBreakpointsToServerMessages(breakpoints);
                fMessageService.publish(BREAKPOINT_ADDED, breakpointsDOList);
            }

            private List<Map<String, Object>> convertBreakpointsToServerMessages(Collection<MatlabBreakpoint> breakpoints) {
                final List<Map<String, Object>> breakpointsDOList = new ArrayList<Map<String, Object>>();
                for (final MatlabBreakpoint breakpoint : breakpoints) {
                    breakpointsDOList.add(createMatlabBreakpointDO(breakpoint));
                }
                return breakpointsDOList;
            }

            @Override
            public void breakpointsRemoved(Collection<MatlabBreakpoint> breakpoints) {
                final List<Map<String, Object>> breakpointsDOList = convertBreakpointsToServerMessages(breakpoints);
                fMessageService.publish(BREAKPOINT_REMOVED, breakpointsDOList);
            }

            @Override
            public void breakpointsCleared() {
                // Sends an empty map as the payload, whereas initializeListeners sends a string on
                // the same channel.
                fMessageService.publish(BREAKPOINTS_CLEARED, new HashMap<String, Object>());
            }
        };
    }

    /**
     * The message data is a file path string. The reply goes out on BREAKPOINT_ADDED, so clients
     * handle a fetch exactly like newly added breakpoints. A file with no breakpoints still
     * publishes an empty list.
     */
    private Subscriber createGetBreakpointsRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                final List<MatlabBreakpoint> allBreakpointsWithFilenameData = fDebugger.getBreakpoints(new File((String) message.getData()));

                final List<Map<String, Object>> breakpointsDataObjectList = new ArrayList<Map<String, Object>>();
                for (final MatlabBreakpoint breakpoint : allBreakpointsWithFilenameData) {
                    breakpointsDataObjectList.add(createMatlabBreakpointDO(breakpoint));
                }

                fMessageService.publish(BREAKPOINT_ADDED, breakpointsDataObjectList);
            }
        };
    }

    /**
     * Static because it uses no instance state. It runs the shared desktop clear-all action with a
     * null event and sends no reply itself.
     */
    private static Subscriber createClearAllBreakpointsRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                DebugActions.getClearAllBkptsAction().actionPerformed(null);
            }
        };
    }

    /**
     * The keys match those read back by the getXFromClientMessage helpers, except anonymousIndex,
     * which is sent but never read from clients. fileName is always the absolute path.
     */
    public static Map<String, Object> createMatlabBreakpointDO(MatlabBreakpoint breakpoint) {
        final Map<String, Object> breakpointMap = new HashMap<String, Object>();
        breakpointMap.put("zeroBasedLineNumber", breakpoint.getZeroBasedLineNumber());
        breakpointMap.put("fileName", breakpoint.getFile().getAbsolutePath());
        breakpointMap.put("expression", breakpoint.getExpression());
        breakpointMap.put("isEnabled", breakpoint.isEnabled());
        breakpointMap.put("anonymousIndex", breakpoint.getAnonymousIndex());
        return breakpointMap;
    }

    /**
     * Only the file and line are read, so the breakpoint passed to clearBreakpoint carries no
     * expression.
     */
    private Subscriber createRemoveBreakpointRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                final Object data = message.getData();
                final String fileName = MatlabBreakpointMessageService.getFileNameFromClientMessage(data);
                final int lineNumber = getLineNumberFromClientMessage(data);
                final MatlabBreakpoint breakpointToRemove = MatlabBreakpoint.create(lineNumber, new File(fileName));

                fDebugger.clearBreakpoint(breakpointToRemove);
            }
        };
    }

    private static int getLineNumberFromClientMessage(Object data) {
        // The line number arrives as a Double, so casting straight to Integer would throw. For
        // example, 12.0 becomes 12, and a fractional value is truncated toward zero.
        return ((Double) ((Map) data).get("zeroBasedLineNumber")).intValue();
    }

    private static String getFileNameFromClientMessage(Object data) {
        return (String) ((Map<String, Object>) data).get("fileName");
    }

    private static Boolean getEnableStateFromClientMessage(Object data) {
        return (Boolean) ((Map<String, Object>) data).get("isEnabled");
    }

    private static String getExpressionFromClientMessage(Object data) {
        return (String) ((Map<String, Object>) data).get("expression");
    }

    private Subscriber createAddBreakpointRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                final Object data = message.getData();
                final String fileName = getFileNameFromClientMessage(data);
                int lineNumber = getLineNumberFromClientMessage(data);
                Boolean isEnabled = getEnableStateFromClientMessage(data);
                String expression = getExpressionFromClientMessage(data);
                // The breakpoint is first built with the client's expression and then re-derived
                // with its final enabled state.
                MatlabBreakpoint breakpoint = MatlabBreakpoint.create(lineNumber, expression, new File(fileName));

                // The breakpoint is enabled only when the client marks it enabled and the
                // expression does not include the disabled marker. For example, isEnabled true
                // with such an expression yields a disabled breakpoint.
                boolean expressionIncludesDisabled = MatlabBreakpointUtils.expressionIncludesDisabled(expression);
                breakpoint = breakpoint.deriveBreakpoint(isEnabled && !expressionIncludesDisabled);

                // The outcome arrives later through the observer, and only a failed installation
                // is published.
                fDebugger.setBreakpoint(breakpoint, errorHandlerCompletionObserver());
            }
        };
    }

    private Subscriber createSyncBreakpointsSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // The sync payload uses the key "filePath", unlike the "fileName" key in the add
                // and remove payloads.
                Map<String, Object> data = (Map<String, Object>) message.getData();
                File targetFile = new File((String) data.get("filePath"));
                synchronizeBreakpoints(targetFile);
            }
        };
    }

    private CompletionObserver errorHandlerCompletionObserver() {
        return new CompletionObserver() {
            @Override
            public void completed(int futureIndex, Object result) {
                // Ignores a failed execution or a null result. Only a BreakpointInstallationResult
                // that reports failure is published, whereas the clear-and-set observer publishes
                // on a failed execution too.
                if (!isExecutionStatusSuccess(futureIndex) || result == null) {
                    return;
                }
                boolean wasSuccessful = ((BreakpointInstallationResult) result).wasSuccessful();
                if (!wasSuccessful) {
                    fMessageService.publish(BREAKPOINTS_ERRORED, result);
                }
            }
        };
    }

    private static boolean isExecutionStatusSuccess(int futureIndex) {
        // An execution status of zero means the MATLAB call succeeded.
        return Matlab.getExecutionStatus(futureIndex) == 0;
    }

    /**
     * Reads the desired breakpoints from the peer model first, then refreshes MATLAB's view of the
     * file, then replaces the file's breakpoints. The refresh message is published only if the
     * whole operation succeeds.
     */
    public void synchronizeBreakpoints(File targetFile) {
        final List<MatlabBreakpoint> breakpointsToAdd = fPeerModelBreakpointDataStoreService.getBreakpointsInPeerModelForFile(targetFile);
        final String fileName = targetFile.getAbsolutePath();

        final Map<String, Object> breakpointsRefreshedMessage = new HashMap<String, Object>();
        breakpointsRefreshedMessage.put("fileName", fileName);
        // This value is always false because the message is published only on the success path.
        breakpointsRefreshedMessage.put("errorOccurred", false);

        refreshMatlabCacheForFile(targetFile);
        clearAndSetBreakpoints(fileName, breakpointsToAdd, breakpointsRefreshedMessage);
    }

    private void clearAndSetBreakpoints(String fileName, List<MatlabBreakpoint> breakpointsToAdd, Map<String, Object> breakpointsRefreshedMessage) {
        fDebugger.clearAndSet(breakpointsToAdd, new File(fileName), handleClearAndSetCompletionObserver(breakpointsRefreshedMessage));
    }

    private CompletionObserver handleClearAndSetCompletionObserver(
        final Map<String, Object> breakpointsRefreshedMessage)
    {
        // Has three outcomes: a successful call without error publishes the refresh message, while
        // an installation error or a failed execution publishes the raw result on the errored
        // channel.
        final CompletionObserver completionObserver = new CompletionObserver() {
            @Override
            public void completed(int futureIndex, Object result) {
                if (isExecutionStatusSuccess(futureIndex)) {
                    final BreakpointInstallationResult installationResult = validateResultAndNarrow(result);
                    if (!installationResult.errorOccurred()) {
                        fMessageService.publish(BREAKPOINTS_FILE_REFRESHED,
                            breakpointsRefreshedMessage);
                    } else {
                        fMessageService.publish(BREAKPOINTS_ERRORED, result);
                    }
                } else {
                    fMessageService.publish(BREAKPOINTS_ERRORED, result);
                }
            }
        };
        return completionObserver;
    }

    private static BreakpointInstallationResult validateResultAndNarrow(Object result) {
        // Throws IllegalArgumentException for any other type, including a null result.
        Validate.isTrue(result instanceof BreakpointInstallationResult, "The result should have been a BreakpointInstallationResult.");
        return (BreakpointInstallationResult) result;
    }

    /**
     * Notifies MATLAB that the file changed on disk and clears its loaded function before
     * breakpoints are reapplied.
     */
    private static void refreshMatlabCacheForFile(File targetFile) {
        MatlabPath.callFSChange(targetFile);
        MatlabPath.clearFunction(targetFile);
    }
}
