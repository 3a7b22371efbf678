/*
 * Registers two context-menu actions that expand or collapse the Explorer's detail viewer when a
 * single file is selected. Each action's visibility check reads the viewer's current expanded
 * state, and the two checks are exact opposites, so only one of them appears on the menu at a
 * time. Both actions sit in the OPEN menu section and are positioned against the core Open action.
 * The viewer is looked up through the Explorer singleton whenever an action runs, so the provider
 * keeps no state of its own.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.util.Predicate;

/**
 * The {@code ShowDetailsProvider} provides context menu actions for hiding and showing the
 * details view for single files.  This provider is applicable everywhere except MATLAB Online
 * (see {@link #isApplicable}).
 */
public final class ShowDetailsProvider implements ActionProvider
{
    /**
     * Both definitions are built once, when the class loads, so their labels are read from
     * ExplorerResources at that point.
     */
    private static final ActionDefinition SHOW_DETAILS = 
            new ActionDefinition("ShowDetails", CoreMenuSection.OPEN.getSection(), ExplorerResources.getString("Action.ShowDetails"));
    private static final ActionDefinition HIDE_DETAILS = 
            new ActionDefinition("HideDetails", CoreMenuSection.OPEN.getSection(), ExplorerResources.getString("Action.HideDetails"));
    
    /**
     * Returns {@code true} unless this is MATLAB Online.
     */
    @Override
    public boolean isApplicable(FileSystemEntry location)
    {
        return !MatlabPlatformUtil.isMatlabOnline();
    }
    
    /**
     * Defines "Show Details" and "Hide Details" actions.
     */
    @Override
    public void configureActions(ActionRegistry registry)
    {
        // Reused for both actions; each defineAction result is fully configured before the
        // variable is reassigned.
        ActionConfiguration action;
        
        // "Show Details" action.
        action = registry.defineAction(SHOW_DETAILS);
        action.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                Explorer.getInstance().getDetailViewer().expand(true);
                return Status.COMPLETED;
            }
        });
        action.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput ignored)
            {
                // Ignores the selection and shows the entry only while the viewer is collapsed.
                return !Explorer.getInstance().getDetailViewer().isExpanded();
            }
        });
        // Anchors Show Details to the Open action's definition so that it is placed beside Open
        // rather than at a default spot.
        registry.setActionPosition(registry.getAction(CoreActionID.OPEN).getDefinition(), SHOW_DETAILS);
        
        // "Hide Details".
        action = registry.defineAction(HIDE_DETAILS);
        action.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                Explorer.getInstance().getDetailViewer().collapse();
                return Status.COMPLETED;
            }
        });
        action.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput ignored)
            {
                return Explorer.getInstance().getDetailViewer().isExpanded();
            }
        });
        // Uses the same anchor as Show Details, so whichever of the two is visible appears in the
        // same place next to Open.
        registry.setActionPosition(registry.getAction(CoreActionID.OPEN).getDefinition(), HIDE_DETAILS);
    }
}
