/*
 * Adds the finishing step of a merge to a decorated XML comparison report. It adds one toolstrip
 * tab built by LiveCodeFinishConfigurationFactory and registers three actions with the shared
 * action manager during construction. The save action first runs save-as negotiation with the
 * comparison source on the Swing event thread. Only if that returns true does it complete the
 * merge as a success and queue a refresh event. The close action asks for confirmation, then
 * completes the merge with success false and queues a refresh. Merge completion and event firing
 * run on the executor, while dialogs and error reporting run on the Swing thread.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataRefresh;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.mde.liveeditor.LiveCodeComparisonActionManager;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.util.Holder;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MLXFinishableReport extends MLXReportCustomizationDecorator {

    /**
     * The same ID serves as both the action-data-service key and the registered name of the
     * accept/undo action.
     */
    private final String JS_ACCEPT_UNDO_ACTION = "accept_undo";
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.comparison.resources.RES_MLX_Comparison");
    private final MergeModeNotifier localMergeModeNotifier;
    private final ExecutorService localExecutorService;
    private final LiveCodeComparisonActionManager localActionManager;
    private final XMLComparisonReportCustomization<XMLComparison> localReportCustomization;
    private final ComparisonEventDispatcher localEventDispatcher;
    private final MLXComparisonSource localSource;

    /**
     * Set while a save-as negotiation is running so that a request arriving meanwhile is answered
     * with false instead of opening a second negotiation.
     */
    private AtomicBoolean fSaveAsProcessing = new AtomicBoolean(false);

    public MLXFinishableReport(final XMLComparisonReportCustomization<XMLComparison> localReportCustomization,
                               final ExecutorService localExecutorService, final MergeModeNotifier localMergeModeNotifier,
                               final LiveCodeComparisonActionManager localActionManager,
                               final ComparisonEventDispatcher localEventDispatcher,
                               final MLXComparisonSource localSource) {
        super(localReportCustomization);
        this.localReportCustomization = localReportCustomization;
        this.localExecutorService = localExecutorService;
        this.localMergeModeNotifier = localMergeModeNotifier;
        this.localActionManager = localActionManager;
        this.localEventDispatcher = localEventDispatcher;
        this.localSource = localSource;
        // Registering here means the actions are already in the shared action manager by the time
        // the constructor returns.
        addActions();
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration toolstripConfiguration) {
        // The new tab is built from the "Main" tab of the incoming configuration, not of the one
        // returned by the decorated report, and is appended to the latter.
        final ToolstripConfiguration toolstripConfig = super.getToolstripConfiguration(toolstripConfiguration);
        toolstripConfig.addTab(new LiveCodeFinishConfigurationFactory(toolstripConfiguration.getTabConfiguration("Main"), localMergeModeNotifier, localActionManager).createConfiguration());
        return toolstripConfig;
    }

    private void addActions() {
        MJAbstractAction jsMergeAction = createAcceptUndoAction(JS_ACCEPT_UNDO_ACTION);
        localActionManager.registerActions(JS_ACCEPT_UNDO_ACTION, JS_ACCEPT_UNDO_ACTION, jsMergeAction);
        // Save and close are added under the fixed names "finish_save" and "finish_close".
        localActionManager.addAction("finish_save", createSaveAsAction());
        localActionManager.addAction("finish_close", createCloseAction());
    }

    /**
     * The action forwards to the action data service with no data, and it is created disabled.
     */
    private MJAbstractAction createAcceptUndoAction(final String jsActionID) {
        final MJAbstractAction action = new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                localActionManager.getActionDataService().executeAction(jsActionID, null);
            }
        };

        action.setEnabled(false);

        return action;
    }

    private MJAbstractAction createSaveAsAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // A false result covers a declined dialog, a source exception and a concurrent
                    // request, and in every such case the merge stays open.
                    if (doNegotiateSaveAs()) {
                        doCompleteMerge(true);
                        fireRefreshReportEvent();
                    }

                } catch (Exception exc) {
                    // Failures on this path, including ones thrown while queueing work on the
                    // executor, go to the Swing handler instead of escaping actionPerformed.
                    SwingExceptionHandler.handleException(exc);
                }
            }
        };
    }

    private MJAbstractAction createCloseAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final int reply = MJOptionPane.showConfirmDialog(
                        localReportCustomization.getCentralComponent(),
                        BUNDLE.getString("ReturnToComparisonDialog.Message") + BUNDLE.getString("ReturnToComparisonDialog.Disclaimer"),
                        BUNDLE.getString("ReturnToComparisonDialog.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Only an explicit Yes ends the merge. Answering No or closing the dialog leaves
                // the merge and the report untouched.
                if (reply == JOptionPane.YES_OPTION) {
                    doCompleteMerge(false);
                    fireRefreshReportEvent();
                }
            }
        };
    }

    /**
     * For example, a second save trigger that arrives while the first negotiation is still blocked
     * in its dialog returns false at once and completes nothing.
     */
    private Boolean doNegotiateSaveAs() {
        if (fSaveAsProcessing.get()) {
            //In the process of saving as a new file. Ignore subsequent request
            return false;
        }
        fSaveAsProcessing.set(true);
        final boolean saveAs = callNegotiateSaveAs();
        fSaveAsProcessing.set(false);
        return saveAs;
    }

    /**
     * The negotiation runs on the event dispatch thread, either directly or by blocking the caller
     * in invokeAndWait. The Holder carries the result out of the Runnable and starts at false, so
     * an interrupted or failed wait yields false.
     */
    private Boolean callNegotiateSaveAs() {
        final Holder<Boolean> saved = new Holder<>();
        saved.set(false);
        if (SwingUtilities.isEventDispatchThread()) {
            saved.set(negotiateSaveAs());
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        saved.set(negotiateSaveAs());
                    }
                });
            } catch (InterruptedException | InvocationTargetException e) {
                // With assertions disabled this line does nothing and the method returns the
                // preset false.
                assert false : "Save As failed due to :" + e;
            }
        }
        return saved.get();
    }

    private Boolean negotiateSaveAs() {
        Boolean save = false;
        try {
            // An exception from the source is passed to the Swing handler and counts as no save.
            save = localSource.negotiateSaveAs(localReportCustomization.getCentralComponent());
        } catch (Exception e) {
            SwingExceptionHandler.handleException(e);
        }
        return save;
    }

    /**
     * The event source is the anonymous Runnable, because that is what "this" refers to inside it.
     */
    private void fireRefreshReportEvent() {
        localExecutorService.submit(new Runnable() {
            public void run() {
                localEventDispatcher.fireComparisonEvent(new ComparisonEvent(this, CEventDataRefresh.getInstance()));
            }
        });
    }

    /**
     * Only success is passed through to the notifier, and the call runs on the executor instead of
     * the calling thread.
     */
    private void doCompleteMerge(final boolean success) {
        localExecutorService.execute(new Runnable() {
            public void run() {
                completeMerge(success);
            }
        });
    }

    /**
     * A failure to complete the merge is passed to the Swing handler, and the worker task ends normally.
     */
    private void completeMerge(final boolean success) {
        try {
            localMergeModeNotifier.completeMerge(success);
        } catch (final ComparisonException e) {
            // The ComparisonException is caught on the executor thread and handed back to the
            // Swing thread for reporting.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SwingExceptionHandler.handleException(e);
                }
            });
        }
    }
}
