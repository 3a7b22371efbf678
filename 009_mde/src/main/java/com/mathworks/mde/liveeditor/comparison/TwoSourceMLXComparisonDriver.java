/*
 * Runs a two-sided live-script comparison and sends its results to a UI over a message service,
 * but only once both the comparison and the UI channel are ready. buildDecorator must run before
 * createComparison: it stores the executor and the report customization that createComparison and
 * the merge handlers use. The two readiness flags are set inside synchronized methods, so
 * whichever side becomes ready second triggers sendComparisonResults. Merge-mode messages from the
 * UI are passed to a MergeModeNotifier on the stored executor, and its listener regenerates the
 * toolstrip when a merge starts and when it completes.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.ComparisonUtilities;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataRegenerateToolstrip;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.DelegatingMergeListener;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.scm.CParameterSourceControlComparisonData;
import com.mathworks.mde.liveeditor.LiveCodeComparisonActionManager;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonStatus;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * A ComparisonDriver for comparing MLX files in the editor.
 */
public class TwoSourceMLXComparisonDriver extends AbstractComparisonDriver {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            "com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    private final ComparisonData comparisonData;
    private final ComparisonServiceSet comparisonServiceSet;
    /**
     * Assigned in buildDecorator and used by startMerge and completeMerge, so merge messages need
     * the decorator to have been built.
     */
    private ExecutorService localExecutorService;

    private final AtomicReference<ComparisonEventDispatcher> localEventDispatcher = new AtomicReference<>();

    private volatile MLXComparison mlxComparison;
    /**
     * Built by handleBackendReadyState and read by sendComparisonResults, which may run on
     * whichever thread reports readiness second.
     */
    private volatile Collection<MLXComparisonMessage> messagesToSend;
    private MLXReportCustomization mlxReportCustomization;

    private MLXComparisonMessageService mlxComparisonMessageService;
    private Subscriber subscriber;

    /**
     * Reset by createComparison and set by the synchronized ready handlers; results go out once
     * both are true.
     */
    private boolean BACKEND_READY = false;
    private boolean FRONTEND_READY = false;

    /**
     * Shared with every report decorator, so they all see the same merge-mode changes.
     */
    private final MergeModeNotifier mergeModeNotifier = new MergeModeNotifier(false);
    private final AtomicReference<MergeModeNotifier.Listener> mergeModelListener = new AtomicReference<>(null);
    
    /**
     * Keys read from the data map of merge-mode messages sent by the UI.
     */
    private static final String IN_MERGE_MODE_KEY = "isInMergeMode";
    private final String SHOULD_SAVE_KEY = "shouldSave";

    private static boolean DEBUG = false;

    public TwoSourceMLXComparisonDriver(final ComparisonData comparisonData, final ComparisonDataType comparisonDataType) {
        super(comparisonData, comparisonDataType);
        this.comparisonData = comparisonData;
        comparisonServiceSet = ComparisonUtilities.getServiceSet(comparisonData);
        localEventDispatcher.set(new ComparisonEventDispatcher());
        // The delegating listener forwards to whatever mergeModelListener holds, which starts as
        // null.
        mergeModeNotifier.addListener(new DelegatingMergeListener(mergeModelListener));
        // Asks for the toolstrip to be rebuilt when a merge starts and when it completes;
        // completeMerge(boolean) does nothing here.
        mergeModeNotifier.addListener(new MergeModeNotifier.Listener() {
            @Override
            public void startMerge() {
                regenerateToolstrip();
            }

            @Override
            public void completeMerge(boolean b) {
            }

            @Override
            public void mergeCompleted() {
                regenerateToolstrip();
            }

            private void regenerateToolstrip() {
                getEventDispatcher().fireComparisonEvent(new ComparisonEvent(this, CEventDataRegenerateToolstrip.getInstance()));
            }
        });
    }

    /**
     * Replaces the base notification with a readiness check, so completion is announced only
     * through sendComparisonResults.
     */
    @Override
    protected void fireComparisonFinished() {
        handleBackendReadyState();
    }

    @Override
    protected XMLComparison createComparison() throws ComparisonException {
        // Cleared so a rerun waits for both the comparison and the UI again.
        BACKEND_READY = false;
        FRONTEND_READY = false;
        // Expects exactly the sources at positions 0 and 1 to be MLXComparisonSource; any other
        // type fails the cast.
        final MLXComparisonSource leftSource = (MLXComparisonSource) comparisonData.getComparisonSources().get(0);
        final MLXComparisonSource rightSource = (MLXComparisonSource) comparisonData.getComparisonSources().get(1);

        // Set up messaging service
        mlxComparisonMessageService = new MLXComparisonMessageService(MLXComparisonUtils.getIdQueryString(leftSource, "leftId"),
                MLXComparisonUtils.getIdQueryString(rightSource, "rightId"));
        // Kept in a field so the handler can unsubscribe itself after the first channel-ready
        // message.
        subscriber = createReadingRequestSubscriber();
        mlxComparisonMessageService.addChannelReadySubscriber(subscriber);
        mlxComparisonMessageService.addMergeModeSubscriber(createMergeModeSubscriber());

        try {
            mlxComparison = MLXComparisonUtils.createMLXComparison(leftSource, rightSource, getTempDir(), getComparisonDataType(),
                    comparisonData.getComparisonParameters(), new XMLCompFilterState(), comparisonServiceSet);
            // Needs mlxReportCustomization, which buildDecorator creates.
            mlxReportCustomization.load(leftSource, rightSource);
            return mlxComparison;
        } catch (IOException e) {
            // Wraps I/O failures in the comparison exception type this method declares.
            throw new XMLComparisonException(e);
        }
    }

    @Override
    protected XMLComparisonReportCustomization buildDecorator(final ExecutorService localExecutorService) {
        // Stored for the merge handlers.
        this.localExecutorService = localExecutorService;
        final MLXComparisonSource leftSource = (MLXComparisonSource) comparisonData
            .getComparisonSources().get(0);
        final MLXComparisonSource rightSource = (MLXComparisonSource) comparisonData
            .getComparisonSources().get(1);

        LiveCodeComparisonActionManager manager = new LiveCodeComparisonActionManager(leftSource, rightSource);

        mlxReportCustomization = new MLXReportCustomization(getEventDispatcher(),
                localExecutorService, DEBUG, mergeModeNotifier, manager);

        // Tells the navigable report whether the source-control data parameter is present.
        final boolean hasParameter = comparisonData.getComparisonParameters().hasParameter(CParameterSourceControlComparisonData.getInstance());
        // Decorators nest: navigable wraps the customization, mergeable wraps navigable, and the
        // finishable report built last wraps mergeable and is returned.
        final MLXNavigableReport navigableReport = new MLXNavigableReport(mlxReportCustomization, localExecutorService, mergeModeNotifier, manager,
                getEventDispatcher(), hasParameter);
        final MLXMergeableReport mergeableReport = new MLXMergeableReport(navigableReport, localExecutorService, mergeModeNotifier, manager);
        return new MLXFinishableReport(mergeableReport, localExecutorService, mergeModeNotifier, manager, getEventDispatcher(), rightSource);
    }

    @Override
    protected String getProgressComparingMessage() {
        return BUNDLE.getString("MLXComparison.progress.comparing");
    }

    @Override
    public void dispose() {
        if (comparisonServiceSet != null) {
            comparisonServiceSet.dispose();
        }
        if (mlxComparison != null) {
            mlxComparison.dispose();
        }
    }

    /**
     * Static, so it affects every driver; it is read in buildDecorator and when results are sent.
     */
    public static void setDebug(boolean b) {
        DEBUG = b;
    }

    /*=====================================================================================================================
     * Messaging service helper methods
     *=====================================================================================================================*/
    private Subscriber createReadingRequestSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // Unsubscribes first, so later channel-ready messages don't report readiness
                // again.
                mlxComparisonMessageService.removeSubscriber(subscriber);
                handleFrontendReadyState();
            }
        };
    }

    private synchronized void handleBackendReadyState() {
        // Does nothing unless the comparison exists and is READY, so BACKEND_READY stays false
        // otherwise.
        if (mlxComparison != null && mlxComparison.getComparisonStatus() == XMLComparisonStatus.READY) {
            try {
                messagesToSend = (new TwoSourceMLXResultsInterpreter(mlxComparison)).createMessages();
            } catch (InterruptedException | ExecutionException ex) {
                SingletonComparisonLogger.getInstance().log(Level.SEVERE, ex);
                return;
            }
            BACKEND_READY = true;
            // If the UI reported ready first, results go out now; otherwise
            // handleFrontendReadyState sends them when the UI arrives.
            if (FRONTEND_READY) {
                sendComparisonResults();
            }
        }
    }

    private synchronized void handleFrontendReadyState() {
        FRONTEND_READY = true;
        if (BACKEND_READY) {
            sendComparisonResults();
        }
    }

    private void sendComparisonResults() {
        // Converts each message's line indices in place before they reach the UI.
        makeIndicesZeroBased(messagesToSend);
        publishMessagesToUi(messagesToSend);
        if (DEBUG) {
            publishMessagesToCommandLine(messagesToSend);
        }
        // Controls are enabled before completion is announced.
        mlxReportCustomization.enableControls();
        fireComparisonFinishedEvent();
    }

    private void fireComparisonFinishedEvent() {
        // Calls the base implementation directly because this class's own fireComparisonFinished
        // would go back into handleBackendReadyState.
        super.fireComparisonFinished();
    }

    private void makeIndicesZeroBased(Collection<MLXComparisonMessage> messages) {
        for (MLXComparisonMessage message : messages) {
            message.makeLineIndicesZeroBased();
        }
    }

    private void publishMessagesToUi(Collection<MLXComparisonMessage> messages) {
        mlxComparisonMessageService.publish(messages);
    }

    private void publishMessagesToCommandLine(Collection<MLXComparisonMessage> messages) {
        for (MLXComparisonMessage message : messages) {
            if (message != null) {
                message.print();
            }
        }
    }

    private Subscriber createMergeModeSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message msg) {
                // The map must hold a Boolean under isInMergeMode; a missing value fails on
                // unboxing.
                final HashMap data = (HashMap) msg.getData();
                if ((Boolean) data.get(IN_MERGE_MODE_KEY)) {
                    startMerge();
                } else {
                    // When merge mode ends, the shouldSave flag is passed to the notifier as it
                    // was received.
                    final Boolean shouldSave = (Boolean) data.get(SHOULD_SAVE_KEY);
                    completeMerge(shouldSave);
                }
            }
        };
    }

    private void startMerge() {
        // Runs on the stored executor rather than on the message service's thread.
        localExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mergeModeNotifier.startMerge();
            }
        });
    }

    private void completeMerge(final Boolean save) {
        // Uses the same executor, so a completion runs after any start already queued if the
        // executor runs tasks in order.
        localExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mergeModeNotifier.completeMerge(save);
                } catch (ComparisonException e) {
                    // A failed completion is printed, not rethrown, since nothing on the executor
                    // thread would catch it.
                    e.printStackTrace();
                }
            }
        });
    }
}
