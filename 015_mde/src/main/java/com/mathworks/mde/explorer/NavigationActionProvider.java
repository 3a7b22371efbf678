/*
 * Configures the file explorer's navigation actions: cd to a search result's folder, back, forward
 * and up one level. Each action has a labelled variant and a no-text variant. The two share the
 * same code and differ in whether they appear on the context menu. Every action first takes the
 * address bar out of search mode through cancelSearch. Back and forward check that the target
 * still exists and show a formatted error dialog when it is missing or the context rejects it. The
 * provider does not apply on MATLAB Online, so these configurations are skipped there.
 */
package com.mathworks.mde.explorer;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBarMode;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJOptionPane;

import java.text.MessageFormat;

import javax.swing.JComponent;

public final class NavigationActionProvider implements ActionProvider
{
    /**
     * Looks up a message pattern by resource key and fills its placeholders from messageArgs with
     * MessageFormat. For example, a pattern containing {0} given the location string as its one
     * argument shows that location in the text. The result appears in an error dialog over
     * component, titled from titleKey.
     */
    private static void error(JComponent component, String messageKey, String titleKey, Object... messageArgs)
    {
        String message = ExplorerResources.getString(messageKey);
        MessageFormat formatter = new MessageFormat(message);
        String text = formatter.format(messageArgs);
        MJOptionPane.showMessageDialog(component, text, ExplorerResources.getString(titleKey), MJOptionPane.ERROR_MESSAGE);
    }

    public boolean isApplicable(FileSystemEntry entry)
    {
        // We are only interested in disabling navigation actions
        // on MATLAB Online
        return !MatlabPlatformUtil.isMatlabOnline();
    }

    public void configureActions(ActionRegistry registry)
    {
        // cd_to_location action
        ActionConfiguration cdToLocation = registry.getAction(CoreActionID.CD_TO_LOCATION);
        // Enabled only when all five predicates hold: exactly one item is selected, it is not a
        // directory, search mode is on, not everything is already in the current folder, and the
        // locations are on the real file system.
        cdToLocation.setEnabled(
            ActionPredicates.and(
                ActionPredicates.SINGLE_SELECTION,
                ActionPredicates.NO_DIRECTORIES,
                ActionPredicates.IN_SEARCH_MODE,
                ActionPredicates.NOT_ALL_IN_CURRENT_DIRECTORY,
                ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS));
        cdToLocation.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                // Reading index 0 relies on the single-selection predicate above. The target is
                // the parent folder of the selected file, not the file itself.
                FileLocation currentDirectory = input.getSelection().get(0).getLocation().getParent();
                // Search mode is left before MATLAB's current folder changes, so the address bar
                // is back in its default mode when the new folder is shown.
                cancelSearch();
                MatlabPath.setCurrentDirectory(currentDirectory.toFile());
                return Status.COMPLETED;
            }
        });

        final ActionConfiguration goBack = registry.getAction(CoreActionID.BACK);
        // The labelled back and forward actions always appear on the context menu, while their
        // no-text twins never do. Both run the same helper.
        goBack.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        goBack.setEnabled(ActionPredicates.HAS_PREVIOUS_LOCATION);
        goBack.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override public Status run(ActionInput input)
            {
                return runBack(input);
            }
        });

        final ActionConfiguration goBackNoText = registry.getAction(CoreActionID.BACK_NO_TEXT);
        goBackNoText.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        goBackNoText.setEnabled(ActionPredicates.HAS_PREVIOUS_LOCATION);
        goBackNoText.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override public Status run(ActionInput input)
            {
                return runBack(input);
            }
        });

        final ActionConfiguration goForward = registry.getAction(CoreActionID.FORWARD);
        goForward.setEnabled(ActionPredicates.HAS_NEXT_LOCATION);
        goForward.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        goForward.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override public Status run(ActionInput input)
            {
                return runForward(input);
            }
        });

        final ActionConfiguration goForwardNoText = registry.getAction(CoreActionID.FORWARD_NO_TEXT);
        goForwardNoText.setEnabled(ActionPredicates.HAS_NEXT_LOCATION);
        goForwardNoText.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        goForwardNoText.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override public Status run(ActionInput input)
            {
                return runForward(input);
            }
        });

        // cd_up action
        ActionConfiguration cdUp = registry.getAction(CoreActionID.UP_ONE_LEVEL);
        // Enabled only when the current location has a parent, so getParent below is expected to
        // return one.
        cdUp.setEnabled(ActionPredicates.HAS_PARENT_LOCATION);
        cdUp.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        cdUp.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                cancelSearch();
                // Moves up from the table's current location rather than from any selection, which
                // matches the NOT_SELECTION_SENSITIVE mode.
                FileLocation parent = input.getLocation().getLocation().getParent();
                MatlabPath.setCurrentDirectory(parent.toFile());
                return Status.COMPLETED;
            }
        });

        // cd_up_no_text
        ActionConfiguration cdUpNoText = registry.getAction(CoreActionID.UP_ONE_LEVEL_NO_TEXT);
        cdUpNoText.setEnabled(ActionPredicates.HAS_PARENT_LOCATION);
        cdUpNoText.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        cdUpNoText.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                cancelSearch();
                FileLocation parent = input.getLocation().getLocation().getParent();
                MatlabPath.setCurrentDirectory(parent.toFile());
                return Status.COMPLETED;
            }
        });
    }

    private static Status runForward(ActionInput input)
    {
        // The cast assumes these actions are only run with table input, which is the source of
        // both the file table and its navigation context.
        FileTable fileTable = ((TableActionInput) input).getTable();
        FileLocation nextLocation = fileTable.getContext().getNextLocation();
        FileSystem system = fileTable.getContext().getSystem();
        cancelSearch();
        // With no next location, the only effect is leaving search mode, and no dialog is shown.
        if  (nextLocation != null) {
            // isError stays true if the location no longer exists or setLocation throws
            // InvalidLocationException, so both cases end in the same dialog.
            boolean isError = true;

            if (system.exists(nextLocation)) {
                try {
                    fileTable.getContext().setLocation(fileTable.getContext().getNextLocation());
                    isError = false;
                }
                catch (InvalidLocationException e) {

                }
            }

            if (isError) {
                // The dialog is parented to the file table here, while runBack uses the action
                // input's component.
                error(fileTable, "backForward.error", "backForward.error.title", nextLocation.toString());
            }
        }

        return Status.COMPLETED;
    }

    private static Status runBack(ActionInput input)
    {
        FileTable fileTable = ((TableActionInput) input).getTable();
        FileLocation lastLocation = fileTable.getContext().getLastLocation();
        FileSystem system = fileTable.getContext().getSystem();
        cancelSearch();
        if (lastLocation != null)  {
            boolean isError = true;

            if (system.exists(lastLocation)) {
                try {

                    // goBack is used instead of setLocation so the context steps backward through
                    // its own history rather than adding a new entry.
                    fileTable.getContext().goBack();
                    isError = false;
                }
                catch (InvalidLocationException e) {
                    // The location can still become invalid after the existence check above.
                }
            }

            if (isError) {
                error(input.getComponent(), "backForward.error", "backForward.error.title", lastLocation.toString());
            }
        }

        return Status.COMPLETED;
    }

    private static void cancelSearch()
    {
        // The address bar changes only when it is in search mode, and then returns to its own
        // default mode. In any other mode it is left alone.
        if (Explorer.getInstance().getAddressBar().getMode().equals(AddressBarMode.SEARCH_MODE)) {
            Explorer.getInstance().getAddressBar().setMode(Explorer.getInstance().getAddressBar().getDefaultMode());
        }
    }
}
