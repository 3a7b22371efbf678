/*
 * Builds a run popup that stacks the inherited run-configuration panel above a panel of checkable
 * error-handling options, both inside one outer container that is handed to the popup callback.
 * The constructor stores the four stop-if actions and then lays out both panels once, recording
 * the ListItem built for each action in a map. Each show rebuilds the run-configuration rows,
 * refreshes the option checkboxes from the debug services through that map, and repacks the
 * overlay. dispose also detaches the inherited hierarchy listener from the run-configuration
 * panel.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.jgoodies.forms.layout.CellConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A version of RunMenu that adds a second set of items for the error handling options within the run menu.
 *
 * Maintains 2 MJPanels where the option panel (fErrorOptionsPanel) sits below the run menu (fRunConfigPanel),
 * headed by a list header label.
 *
 */
public class ErrorHandlingRunMenu extends RunMenu
{
    public static final String RUN_CONFIG_PANEL = "RunMenuPanel";
    public static final String RUN_MENU_OUTER_PANEL_NAME = "RunMenuOuterPanel";
    public static final String ERROR_OPTIONS_PANEL_NAME = "ErrorOptionsPanel";
    private final MJPanel fErrorOptionsPanel;
    private final MJPanel fRunMenuPanelContainer;
    /**
     * Row count for the outer container's layout: row 1 holds the run-configuration panel and row
     * 2 holds the error options panel.
     */
    private final int runMenuPanelCount = 2;
    private MJAbstractAction fStopIfErrorAction;
    private MJAbstractAction fStopIfWarningAction;
    private MJAbstractAction fStopIfNanInfAction;
    private MJAbstractAction fStopIfCaughtErrorAction;
    /**
     * Filled only while the option list is built. The caught-error action gets an entry only if
     * shouldShowDbStopIfCaughtError was true at that time.
     */
    private Map<MJAbstractAction, ListItem> fErrorActionMap = new HashMap<MJAbstractAction, ListItem>();

    public ErrorHandlingRunMenu(@NotNull Editor editor,
                                @NotNull RunMenu.RunButtonStateChangeListener runButtonListener,
                                @NotNull RunMenuUnhandledException exceptionHandler,
                                @NotNull MJAbstractAction stopIfError, @NotNull MJAbstractAction stopIfWarning,
                                @NotNull MJAbstractAction stopIfNanInf, @NotNull MJAbstractAction stopIfCaughtError)
    {
        // fRunConfigPanel comes from RunMenu, so it exists after this call, but the two panels
        // declared here are created only on the next lines.
        super(editor, runButtonListener, exceptionHandler);

        fRunMenuPanelContainer = new MJPanel();
        fErrorOptionsPanel = new MJPanel();

        fStopIfErrorAction = stopIfError;
        fStopIfWarningAction = stopIfWarning;
        fStopIfNanInfAction = stopIfNanInf;
        fStopIfCaughtErrorAction = stopIfCaughtError;

        // Must come after the four actions are assigned, because building the option list reads
        // each action's selected state.
        initializeMenuPanels();
    }

    @Override
    public void show(final PopupListener.PopupCallback callback)
    {
        fTextFieldToCommit = null;
        RunConfiguration lastActionedConfiguration = null;
        // The most recently actioned configuration is looked up only after an error has occurred;
        // otherwise null goes on to createComponents.
        if (fErrorHasOccurred) {
            lastActionedConfiguration = RunMenuUtils.getMostRecentlyActionedConfiguration(fEditor);
        }
        // false marks this as a rebuild on show rather than the initial build.
        buildMenu(false, lastActionedConfiguration);

        // The outer container is shown, not fRunConfigPanel alone, so the error options appear
        // below the run entries. The error tooltip is anchored to that same container.
        callback.show(fRunMenuPanelContainer);
        showTooltipIfError(fRunMenuPanelContainer);
    }

    private void buildMenu(final boolean initial, @Nullable RunConfiguration mostRecent)
    {
        //Reset this so that it doesn't point to some component we removed
        fSelectionManager.setSelectedPosition(-1);

        // The rows are rebuilt from scratch on every call, so the old children are removed before
        // the new ones are added.
        List<JComponent> components = createComponents(mostRecent, initial);
        fRunConfigPanel.removeAll();
        // The layout is sized to the number of components, giving one row per component.
        fRunConfigPanel.setLayout(RunMenuUtils.getMenuLayout(components.size()));
        fRunConfigPanel.setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
        CellConstraints cc = new CellConstraints();
        for (int i = 0; i < components.size(); i++) {
            JComponent component = components.get(i);
            // This check runs only when Java assertions are enabled.
            assert component instanceof RunMenuItemSelectionManager.SelectableMenuItem : "All RunMenu items must be a RunMenuItemSelectionManager.SelectableMenuItem";
            // Layout rows are one-based, so component index 0 goes to row 1 and index 2 goes to
            // row 3.
            fRunConfigPanel.add(component, cc.xy(1, i + 1));
        }

        // update error handling options prior to packing overlay
        updateErrorHandlingOptions();

        // Both child panels may have changed, so the container is revalidated and repainted as a
        // whole.
        fRunMenuPanelContainer.revalidate();
        fRunMenuPanelContainer.repaint();

        // No overlay manager may be found for the container; in that case packing is skipped and
        // the popup keeps its current size.
        OverlayManager overlayManager = OverlayManagers.get(fRunMenuPanelContainer);
        if (overlayManager != null) {
            overlayManager.packOverlay(fRunMenuPanelContainer);
        }
    }

    /**
     * Called once from the constructor. The outer container keeps the same two children for its
     * whole life, and only their contents change later.
     */
    private void initializeMenuPanels()
    {
        fRunMenuPanelContainer.setName(RUN_MENU_OUTER_PANEL_NAME);
        fRunConfigPanel.setName(RUN_CONFIG_PANEL);
        fErrorOptionsPanel.setName(ERROR_OPTIONS_PANEL_NAME);

        fRunMenuPanelContainer.setBorder(BorderFactory.createEmptyBorder());
        fRunConfigPanel.setBorder(BorderFactory.createEmptyBorder());
        fErrorOptionsPanel.setBorder(BorderFactory.createEmptyBorder());

        fRunMenuPanelContainer.setLayout(RunMenuUtils.getMenuLayout(runMenuPanelCount));
        fRunMenuPanelContainer.setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
        CellConstraints cc = new CellConstraints();
        // The same constraints object is reused: the run panel goes in row 1 here and the options
        // panel in row 2 below.
        fRunMenuPanelContainer.add(fRunConfigPanel, cc.xy(1, 1));

        // populating the error handling options panel
        fErrorOptionsPanel.setLayout(RunMenuUtils.getMenuLayout(3));
        fErrorOptionsPanel.setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
        PopupList errorHandlingPopupList = buildErrorHandlingOptions();
        // The options panel holds just this one list in row 1. The list itself carries the header
        // and every checkbox row.
        fErrorOptionsPanel.add(errorHandlingPopupList, new CellConstraints().xy(1, 1));
        fRunMenuPanelContainer.add(fErrorOptionsPanel, cc.xy(1, 2));
    }

    /**
     * Builds the list in a fixed order: header, stop on error, stop on warning, stop on NaN/Inf,
     * then optionally stop on caught error. Each checkbox starts from its action's current
     * isSelected value, and each item is stored in fErrorActionMap so later refreshes can find it.
     */
    private PopupList buildErrorHandlingOptions()
    {
        DefaultListModel listModel = new DefaultListModel();
        // add header label
        listModel.addElement(ListItem.newHeader(BUNDLE.getString("runmenu.error_handling_group.Label")));
        // add error handling popup list (composed of header label, menu items, and checkboxes)
        PopupList errorHandlingOptions = new PopupList(listModel);
        // The name lets the list be found by component name, as is done for the panels.
        errorHandlingOptions.setName("error_handling_group");
        errorHandlingOptions.setListStyle(ListStyle.SINGLE_LINE_DESCRIPTION);
        // add stop if error menu item
        ListItem stopIfErrorItem = TSFactory.createListItemFromAction(fStopIfErrorAction, ListStyle.SINGLE_LINE_DESCRIPTION);
        stopIfErrorItem.setAttribute(ListItem.HAS_CHECKBOX, true);
        stopIfErrorItem.setAttribute(ListItem.CHECKVALUE_STATE, fStopIfErrorAction.isSelected());
        listModel.addElement(stopIfErrorItem);
        fErrorActionMap.put(fStopIfErrorAction, stopIfErrorItem);
        // add stop if warning menu item
        ListItem stopIfWarningItem = TSFactory.createListItemFromAction(fStopIfWarningAction, ListStyle.SINGLE_LINE_DESCRIPTION);
        stopIfWarningItem.setAttribute(ListItem.HAS_CHECKBOX, true);
        stopIfWarningItem.setAttribute(ListItem.CHECKVALUE_STATE, fStopIfWarningAction.isSelected());
        listModel.addElement(stopIfWarningItem);
        fErrorActionMap.put(fStopIfWarningAction, stopIfWarningItem);
        // add stop if nan/inf menu item
        ListItem stopIfNaNInfItem = TSFactory.createListItemFromAction(fStopIfNanInfAction, ListStyle.SINGLE_LINE_DESCRIPTION);
        stopIfNaNInfItem.setAttribute(ListItem.HAS_CHECKBOX, true);
        stopIfNaNInfItem.setAttribute(ListItem.CHECKVALUE_STATE, fStopIfNanInfAction.isSelected());
        listModel.addElement(stopIfNaNInfItem);
        fErrorActionMap.put(fStopIfNanInfAction, stopIfNaNInfItem);
        // add stop if caught error menu item
        if (ErrorHandlingGroupFactory.shouldShowDbStopIfCaughtError()) {
            // The caught-error row and its map entry are added only when the factory check allows
            // it.
            ListItem stopIfCaughtErrorItem = TSFactory.createListItemFromAction(fStopIfCaughtErrorAction, ListStyle.SINGLE_LINE_DESCRIPTION);
            stopIfCaughtErrorItem.setAttribute(ListItem.HAS_CHECKBOX, true);
            stopIfCaughtErrorItem.setAttribute(ListItem.CHECKVALUE_STATE, fStopIfCaughtErrorAction.isSelected());
            listModel.addElement(stopIfCaughtErrorItem);
            fErrorActionMap.put(fStopIfCaughtErrorAction, stopIfCaughtErrorItem);
        }

        errorHandlingOptions.addListActionListener(new TSFactory.ListListenerBridge());
        return errorHandlingOptions;
    }

    /**
     * Does nothing when the debug services are not initialized, so the checkboxes keep their
     * previous states. A state counts as on only when it equals 1; any other value clears the
     * checkbox.
     */
    private void updateErrorHandlingOptions()
    {
        if (MatlabDebugServices.isInitialized()) {
            // Update the checkbox states
            updateActionMenuItemSelectedState(fStopIfErrorAction, MatlabDebugServices.getStopIfErrorState() == 1);
            updateActionMenuItemSelectedState(fStopIfWarningAction, MatlabDebugServices.getStopIfWarningState() == 1);
            updateActionMenuItemSelectedState(fStopIfNanInfAction, MatlabDebugServices.getStopIfNanInfState() == 1);
            // This uses the same check as when the list was built, so only a row that was actually
            // added gets updated.
            if (ErrorHandlingGroupFactory.shouldShowDbStopIfCaughtError()) {
                updateActionMenuItemSelectedState(fStopIfCaughtErrorAction, MatlabDebugServices.getStopIfCaughtErrorState() == 1);
            }
        }
    }

    /**
     * The action is updated first, and then the item's checkbox is set from the action's
     * isSelected rather than from the flag, so the item always mirrors the action. The action must
     * already have an entry in fErrorActionMap.
     */
    private void updateActionMenuItemSelectedState(MJAbstractAction stopIfErrorAction, boolean stopIfErrorState)
    {
        ListItem menu = fErrorActionMap.get(stopIfErrorAction);
        stopIfErrorAction.setSelected(stopIfErrorState);
        menu.setAttribute(ListItem.CHECKVALUE_STATE, stopIfErrorAction.isSelected());
    }

    @Override
    public void dispose()
    {
        // The superclass is cleaned up first, and then the hierarchy listener is removed from the
        // inherited run panel.
        super.dispose();
        fRunConfigPanel.removeHierarchyListener(fHierarchyListener);
    }
}
