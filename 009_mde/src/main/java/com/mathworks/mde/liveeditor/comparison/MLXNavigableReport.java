/*
 * Adds the refresh and swap-sides navigation actions to a decorated comparison report, along with
 * a toolstrip tab built by LiveCodeNavigateConfigurationFactory. When the merge mode notifier
 * reports merge mode, each action first shows a Yes/No warning dialog and acts only on Yes.
 * Outside merge mode each acts immediately. Acting means firing a refresh or swap-sides
 * ComparisonEvent through the dispatcher from a task submitted to the executor. The
 * swapSidesDisabled flag puts a DisabledAction in place of the swap-sides action while still
 * registering it under the same name.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.decorator.actionid.ActionIDRefresh;
import com.mathworks.comparisons.decorator.actionid.ActionIDSwapSides;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.data.CEventDataRefresh;
import com.mathworks.comparisons.event.data.CEventDataSwapSides;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.DisabledAction;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.mde.liveeditor.LiveCodeComparisonActionManager;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;

import javax.swing.JOptionPane;

public class MLXNavigableReport extends MLXReportCustomizationDecorator {

    private final ExecutorService localExecutorService;
    private final ComparisonEventDispatcher localEventDispatcher;
    private final XMLComparisonReportCustomization<XMLComparison> localReportCustomization;
    private LiveCodeComparisonActionManager localActionManager;
    private MergeModeNotifier localMergeModeNotifier;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.comparison.resources.RES_MLX_Comparison");

    public MLXNavigableReport(final XMLComparisonReportCustomization<XMLComparison> xmlComparisonReportCustomization,
                              final ExecutorService executorService, final MergeModeNotifier mergeModeNotifier,
                              final LiveCodeComparisonActionManager actionManager,
                              final ComparisonEventDispatcher eventDispatcher,
                              final boolean swapSidesDisabled) {
        super(xmlComparisonReportCustomization);
        this.localReportCustomization = xmlComparisonReportCustomization;
        this.localExecutorService = executorService;
        this.localEventDispatcher = eventDispatcher;
        this.localActionManager = actionManager;
        this.localMergeModeNotifier = mergeModeNotifier;
        // The actions are registered once, during construction. A later change to whether swapping
        // is allowed is not picked up by this instance.
        addActions(swapSidesDisabled);
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration toolstripConfiguration) {
        final ToolstripConfiguration toolstripConfig = super.getToolstripConfiguration(toolstripConfiguration);
        // The tab is built from the incoming configuration's "Main" tab and appended to the
        // configuration returned by the decorated report.
        toolstripConfig.addTab(new LiveCodeNavigateConfigurationFactory(toolstripConfiguration.getTabConfiguration("Main"), localMergeModeNotifier, localActionManager).createConfiguration());
        return toolstripConfig;
    }

    private void addActions(final boolean swapSidesDisabled) {
        localActionManager.addAction(ActionIDRefresh.getInstance().getName(), createRefreshAction());
        // The swap-sides name is always registered, bound either to a DisabledAction or to the
        // real action depending on the flag.
        localActionManager.addAction(ActionIDSwapSides.getInstance().getName(), swapSidesDisabled ? new DisabledAction() : createSwapSidesAction());
    }

    private MJAbstractAction createRefreshAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Merge mode is checked at click time, so the same action confirms or skips the
                // dialog depending on the current mode.
                if (localMergeModeNotifier.isMergeMode()) {
                    // The dialog is parented to the report's central component, and its text is
                    // the message string followed directly by the disclaimer string.
                    final int reply = MJOptionPane.showConfirmDialog(
                            localReportCustomization.getCentralComponent(),
                            BUNDLE.getString("RefreshDialog.Message") + BUNDLE.getString("RefreshDialog.Disclaimer"),
                            BUNDLE.getString("RefreshDialog.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Any answer other than Yes, including closing the dialog, cancels the
                    // refresh.
                    if (reply == JOptionPane.YES_OPTION) {
                        fireRefreshReportEvent();
                    }
                } else {
                    fireRefreshReportEvent();
                }
            }
        };
    }

    private MJAbstractAction createSwapSidesAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // As with refresh, confirmation is asked only in merge mode, and only Yes fires
                // the swap.
                if (localMergeModeNotifier.isMergeMode()) {
                    final int reply = MJOptionPane.showConfirmDialog(
                            localReportCustomization.getCentralComponent(),
                            BUNDLE.getString("SwapSidesDialog.Message") + BUNDLE.getString("SwapSidesDialog.Disclaimer"),
                            BUNDLE.getString("SwapSidesDialog.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (reply == JOptionPane.YES_OPTION) {
                        fireSwapSidesEvent();
                    }
                } else {
                    fireSwapSidesEvent();
                }
            }
        };
    }

    /**
     * The event is fired on the executor, with the anonymous Runnable as its source. The returned
     * Future is discarded.
     */
    private void fireRefreshReportEvent() {
        localExecutorService.submit(new Runnable() {
            public void run() {
                localEventDispatcher.fireComparisonEvent(new ComparisonEvent(this, CEventDataRefresh.getInstance()));
            }
        });
    }

    /**
     * This follows the same pattern as the refresh event, but carries CEventDataSwapSides.
     */
    private void fireSwapSidesEvent() {
        localExecutorService.submit(new Runnable() {
            public void run() {
                localEventDispatcher.fireComparisonEvent(new ComparisonEvent(this, CEventDataSwapSides.getInstance()));
            }
        });
    }
}
