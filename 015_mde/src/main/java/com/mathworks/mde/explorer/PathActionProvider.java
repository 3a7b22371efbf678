package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StateChangeNotifier;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLPathUtils;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBarMode;
import com.mathworks.util.Predicate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The {@code PathActionProvider} provides UI actions for working with search path items.  This 
 * provider is applicable everywhere (see {@link #isApplicable}) but restricts itself to search path
 * items.
 */
public final class PathActionProvider implements ActionProvider
{
    /**
     * Returns {@code true}.
     */
    @Override
    public boolean isApplicable(FileSystemEntry location)
    {
        // Every location qualifies; which search path actions appear is decided per action by the
        // predicates set in configureActions.
        return true;
    }

    /**
     * Configures search path actions.
     */
    @Override
    public void configureActions(ActionRegistry registry)
    {
        // One notifier is shared by all eight actions, so a path model change re-evaluates every
        // one of them together.
        final PathChangeNotifier notifier ;
        final ActionConfiguration addRecursive, add, addParent, addCurrent, removeNonRecursive, removeRecursive, removeParent, removeCurrent; 
        
        // Listens to search path state changes and forwards them to the ActionRegistry.
        notifier = new PathChangeNotifier();
        
        // Adds the selected folders to the search path.  Enabled only if path-addable folders are selected.
        // Also, visible on the context menu only if all selected items are folders (non-recursive).
        add = registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_TO_PATH);
        // Enabling needs only a path-addable folder among real file system locations. The context
        // menu also requires that every selected item is a folder.
        add.setEnabled(ActionPredicates.and(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS,
                                            ActionPredicates.ANY_PATH_ADDABLE_DIRECTORIES_SELECTED));
        add.setVisibleOnContextMenu(ActionPredicates.and(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS,
                                                         ActionPredicates.ANY_PATH_ADDABLE_DIRECTORIES_SELECTED,
                                                         ActionPredicates.ALL_DIRECTORIES_SELECTED));
        add.setStateChangeNotifier(notifier);
        add.setCode(SelectionMode.EXPLICIT_MULTIPLE_FOLDER_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                // The third argument is false here and true in the recursive add; that is the only
                // difference between the two calls.
                MLPathUtils.addToPath(MatlabPathModel.getInstance(), true, false, input.getSelection(), null);
                return Status.COMPLETED;
            }
        });
        
        // Adds the selected folders (and subfolders) to the search path.
        addRecursive = registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_RECURSIVE);
        // Recursive add checks for folders other than package, class or private folders, rather
        // than for path-addable folders.
        addRecursive.setEnabled(ActionPredicates.and(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS,

                                                   ActionPredicates.ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED));
        addRecursive.setVisibleOnContextMenu(ActionPredicates.and(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS,
                                                                ActionPredicates.ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED,
                                                                ActionPredicates.ALL_DIRECTORIES_SELECTED));
        addRecursive.setStateChangeNotifier(notifier);
        addRecursive.setCode(SelectionMode.EXPLICIT_MULTIPLE_FOLDER_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                MLPathUtils.addToPath(MatlabPathModel.getInstance(), true, true, input.getSelection(), null);
                return Status.COMPLETED;
            }
        });
                
        // Adds the folder that contains the current selection to the search path.
		addParent = registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        // Enabled only in search mode, and only when some selected file is not already a path
        // item. No context menu predicate is set here.
        addParent.setEnabled(ActionPredicates.and(ActionPredicates.ANY_NON_PRIVATE_FILES_SELECTED, 
                                                  ActionPredicates.IN_SEARCH_MODE,
                                                  ActionPredicates.ANY_NON_PATH_ITEMS_SELECTED));
        addParent.setStateChangeNotifier(notifier);
        addParent.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                // The selection is mapped to the folders that contain it, so the parent is added,
                // not the selected file.
                MLPathUtils.addToPath(MatlabPathModel.getInstance(), true, false, 
                                      FileSystemUtils.getParents(input.getSelection()), null);
                return Status.COMPLETED;
            }
        });
        
        // Adds the current folder to the search path.  This action is enabled only when the current
        // folder can be added to the search path, and it is visible on the context menu unless the
        // current folder is a private folder.
        addCurrent = registry.getAction(CoreActionID.ADD_CURRENT_FOLDER_TO_PATH);
        // Enabling and context menu visibility are separate rules. A folder that cannot be added
        // still shows the item (disabled) unless it is private.
        addCurrent.setEnabled(ActionPredicates.IN_PATH_ADDABLE_DIRECTORY);
        addCurrent.setStateChangeNotifier(notifier);
        addCurrent.setVisibleOnContextMenu(ActionPredicates.NOT_IN_PRIVATE_DIRECTORY);
        addCurrent.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                // The current location is wrapped in a one-element list because the call takes a
                // list. The selection is ignored.
                MLPathUtils.addToPath(MatlabPathModel.getInstance(), true, false, Arrays.asList(input.getLocation()), null);
                return Status.COMPLETED;
            }
        });
        
        // Removes the selected folders from the search path.
        removeNonRecursive = registry.getAction(CoreActionID.REMOVE_SELECTED_FOLDERS_FROM_PATH);
        // Enabling does not require real file system locations, but visibility on the context menu
        // does.
        removeNonRecursive.setEnabled(ActionPredicates.ANY_FOLDER_PATH_ITEMS_SELECTED);
        removeNonRecursive.setStateChangeNotifier(notifier);
        removeNonRecursive.setVisibleOnContextMenu(ActionPredicates.and(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS, 
                                                                        ActionPredicates.ANY_FOLDER_PATH_ITEMS_SELECTED, 
                                                                        ActionPredicates.ALL_DIRECTORIES_SELECTED));
        removeNonRecursive.setCode(SelectionMode.EXPLICIT_MULTIPLE_FOLDER_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                // Here false means non-recursive; the recursive removal passes true.
                MLPathUtils.removeFromPath(MatlabPathModel.getInstance(), false, input.getSelection(), null);
                return Status.COMPLETED;
            }
        });
        
        // Removes the selected directories (and subdirectories) from the search path.  This action is
        // enabled if any selected folder is on the search path, and it is visible on the context menu 
        // only if all the selection is directories.
        removeRecursive = registry.getAction(CoreActionID.REMOVE_SELECTED_FOLDERS_RECURSIVE);
        removeRecursive.setEnabled(ActionPredicates.ANY_FOLDER_PATH_ITEMS_SELECTED);
        removeRecursive.setStateChangeNotifier(notifier);
        removeRecursive.setVisibleOnContextMenu(ActionPredicates.and(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS, 
                                                                     ActionPredicates.ANY_FOLDER_PATH_ITEMS_SELECTED, 
                                                                     ActionPredicates.ALL_DIRECTORIES_SELECTED));
        removeRecursive.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            
            @Override
            public Status run(ActionInput input)
            {
                MLPathUtils.removeFromPath(MatlabPathModel.getInstance(), true, input.getSelection(), null); 
                return Status.COMPLETED;
            }
        });
        
        // Removes the folder that contains the current selection from the search path.  Only
        // enabled in search mode when the selection includes search path items.
        removeParent = registry.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        // This mirrors addParent, except it requires selected items that are already on the path.
        removeParent.setEnabled(ActionPredicates.and(ActionPredicates.ANY_NON_PRIVATE_FILES_SELECTED, 
                                                     ActionPredicates.IN_SEARCH_MODE,
                                                     ActionPredicates.ANY_PATH_ITEMS_SELECTED));
        removeParent.setStateChangeNotifier(notifier);
        removeParent.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                MLPathUtils.removeFromPath(MatlabPathModel.getInstance(), false, 
                                           FileSystemUtils.getParents(input.getSelection()), null);
                return Status.COMPLETED;
            }
        });
        
        // Removes the current folder from the search path.
        removeCurrent = registry.getAction(CoreActionID.REMOVE_CURRENT_FOLDER_FROM_PATH);
        // Enabled only when the current folder is on the path and is not private.
        removeCurrent.setEnabled(ActionPredicates.and(ActionPredicates.NOT_IN_PRIVATE_DIRECTORY, 
                                                      ActionPredicates.IN_PATH_DIRECTORY));
        removeCurrent.setStateChangeNotifier(notifier);
        removeCurrent.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input)
            {
                MLPathUtils.removeFromPath(MatlabPathModel.getInstance(), false, Arrays.asList(input.getLocation()), null);
                return Status.COMPLETED;
            }
        });
    }
    
    /**
     * Forwards state changes in the path model to the action registry.  Registers as a listener
     * of the path model.
     */
    private class PathChangeNotifier implements StateChangeNotifier
    {
        /**
         * Holds the single listener registered on the path model; it is null until install first
         * runs.
         */
        private PropertyChangeListener fListener;
        
        /**
         * Synchronized so the check and the registration in install cannot interleave with each
         * other or with uninstall.
         */
        @Override
        public synchronized void install(final ChangeListener listener)
        {
            // However many times install is called, only one listener is added to the path model.
            // Later calls keep the first ChangeListener.
            if (fListener == null) {
                fListener = new PropertyChangeListener()
                {
                    @Override
                    public void propertyChange(PropertyChangeEvent event)
                    {
                        // The address bar leaves search mode before the registry is notified. As a
                        // result, actions gated on IN_SEARCH_MODE are re-evaluated as disabled
                        // after a path change.
                        if (Explorer.getInstance().getAddressBar().getMode().equals(AddressBarMode.SEARCH_MODE)) {
                            Explorer.getInstance().getAddressBar().setMode(Explorer.getInstance().getAddressBar().getDefaultMode());
                        }
                        // The event source is the provider, not the path model.
                        listener.stateChanged(new ChangeEvent(PathActionProvider.this));
                    }
                };
                MatlabPathModel.getInstance().addPropertyChangeListener(fListener);
            }
        }
        
        @Override
        public synchronized void uninstall()
        {
            // Does nothing if install never registered a listener.
            if (fListener != null) {
                MatlabPathModel.getInstance().removePropertyChangeListener(fListener);
                fListener = null;
            }
        }
    }
}
