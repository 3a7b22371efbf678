/*
 * Adds a toolstrip tab built by LiveCodeMergeConfigurationFactory to a decorated comparison report
 * and registers one merge action when the report is constructed. Triggering that action first runs
 * the matching action through the action data service on the calling thread, then queues
 * startMerge on the merge mode notifier through the executor.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.mde.liveeditor.LiveCodeComparisonActionManager;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;

public class MLXMergeableReport extends MLXReportCustomizationDecorator {

    private final LiveCodeComparisonActionManager localActionManager;
    private final ExecutorService localExecutorService;
    private final MergeModeNotifier localMergeModeNotifier;
    /**
     * This is the action-data-service key. The action itself is registered under it together with
     * the name "merge_mode".
     */
    private static final String JS_MERGE_ACTION_ID = "live_code_merge";

    public MLXMergeableReport(final XMLComparisonReportCustomization<XMLComparison> xmlComparisonReportCustomization,
                              final ExecutorService localExecutorService, final MergeModeNotifier localMergeModeNotifier,
                              final LiveCodeComparisonActionManager actionManager) {
        super(xmlComparisonReportCustomization);
        this.localActionManager = actionManager;
        this.localMergeModeNotifier = localMergeModeNotifier;
        this.localExecutorService = localExecutorService;
        addMergeAction();
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration toolstripConfiguration) {
        final ToolstripConfiguration toolstripConfig = super.getToolstripConfiguration(toolstripConfiguration);
        // The tab is built from the incoming configuration's "Main" tab and appended to the
        // configuration returned by the decorated report.
        toolstripConfig.addTab(new LiveCodeMergeConfigurationFactory(toolstripConfiguration.getTabConfiguration("Main"), localMergeModeNotifier, localActionManager).createConfiguration());
        return toolstripConfig;
    }

    private void addMergeAction() {
        MJAbstractAction jsMergeAction = createMergeAction(JS_MERGE_ACTION_ID);
        localActionManager.registerActions(JS_MERGE_ACTION_ID ,"merge_mode", jsMergeAction);
    }

    private MJAbstractAction createMergeAction(final String jsActionID) {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent arg0) {
                // This runs synchronously before the notifier call is queued. The notifier's
                // startMerge therefore runs only after executeAction has returned, on whatever
                // thread the executor uses.
                localActionManager.getActionDataService().executeAction(jsActionID, null);
                startMerge();
            }
        };
    }

    private void startMerge() {
        // The notifier call stays off the thread that triggered the action, and this method
        // returns without waiting for it.
        localExecutorService.execute(new Runnable() {
            public void run() {
                localMergeModeNotifier.startMerge();
            }
        });
    }
}
