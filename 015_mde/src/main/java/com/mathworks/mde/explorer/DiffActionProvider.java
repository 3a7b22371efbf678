/*
 * Registers two file-explorer entries in the diff section of the menu: a "diff selected files"
 * menu item and a diff submenu. Both read the explorer selection through one shared
 * DocumentDiffToolInfo. Each time the explorer asks for a menu component, the current ActionInput
 * is stored there first, and only then does the action or menu refresh its status from it. The
 * info object reports the selected files, the autosave file of the first one and the parent for
 * dialogs, and starts each diff on a new thread. Key bindings for both entries are installed on
 * whatever component the explorer passes in.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mde.difftool.SelectedFilesDiffToolInfo;
import com.mathworks.mlwidgets.explorer.actions.CoreMenuSection;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Registers diff actions with the file explorer.
 * 
 */
public class DiffActionProvider implements ActionProvider {
    // Definitions of the diff placeholder actions
    private static final ActionDefinition sDiffSelectedActionPlaceholder = new ActionDefinition("diffSelectedFiles", CoreMenuSection.DIFF_SCM.getSection(), "diffSelectedFiles");
    private static final ActionDefinition sDiffMenuPlaceholder = new ActionDefinition("diffMenu", CoreMenuSection.DIFF_SCM.getSection(), "diffMenu");
    
    // Data for dialogs
    private final DocumentDiffToolInfo fDiffToolInfo = new DocumentDiffToolInfo();
    // Diff action that uses the data above
    private final SelectedFilesDiffToolAction fDiffSelectedAction = new SelectedFilesDiffToolAction(fDiffToolInfo);
    // Diff menu that uses the data above for its contents
    private final FileDiffToolMenu fFileDiffToolMenu = new FileDiffToolMenu(fDiffToolInfo);
    
    /**
     * Supplies the current explorer selection to the diff tool action and menu.
     */
    private static class DocumentDiffToolInfo implements FileDiffToolInfo, SelectedFilesDiffToolInfo {
        /**
         * Replaced as a whole on each setInput. It starts empty, so the file getters return null
         * before any input arrives.
         */
        private List<Document> fSelection;
        /**
         * Null until the first setInput.
         */
        private Component fComponent;
        
        DocumentDiffToolInfo() {
            fSelection = new ArrayList<Document>();
        }
        
        /**
         * Both fields change under the object's lock, so the synchronized getters see a selection
         * and a component taken from the same input.
         */
        synchronized void setInput(ActionInput input) {
            fSelection = input.getSelection();
            fComponent = input.getComponent();
        }
        
        @Override
        public synchronized File getFile() {
            // Only the first selected document counts here; an empty selection yields null.
            return (fSelection.isEmpty()) ? null : fSelection.get(0).getFile();
        }
        
        @Override
        public synchronized File[] getFiles() {
            // An empty selection gives null, not an empty array.
            if (fSelection.isEmpty()) {
                return null;
            }
            // Sized from the list and filled in iteration order: for example, three selected
            // documents give a three-element array with the first selected document at index 0.
            File[] files = new File[fSelection.size()];
            final Iterator<Document> iterator = fSelection.iterator();
            for (int i = 0; i < files.length; i++) {
                files[i] = iterator.next().getFile();
            }
            return files;
        }
        
        @Override
        public boolean isBuffer() {
            // Selected documents are never treated as buffers
            return false;
        }
        
        @Override
        public synchronized File getAutoSaveFile() {
            // getFile is also synchronized; Java monitors are reentrant, so calling it while
            // holding this lock does not block.
            final File normalFile = getFile();
            if (normalFile != null) {
                // The autosave file is derived from the first selected file's name and parent
                // directory. It is returned only if it exists on disk; otherwise the result is
                // null.
                final File isOkAutoSaveFile = AutoSaveUtils.translateToAutoSaveFile(normalFile.getName(), normalFile.getParent());
                if (isOkAutoSaveFile != null && isOkAutoSaveFile.exists()) {
                    return isOkAutoSaveFile;
                }
            }
            return null;
        }
        
        @Override
        public boolean isDirty() {
            // Selected documents are never treated as dirty
            return false;
        }
        
        @Override
        public synchronized Component getComponentForDialog() {
            return fComponent;
        }
        
        @Override
        public boolean isSingleFileActive() {
            // True only for exactly one selected document; zero or several give false.
            return fSelection.size() == 1;
        }
        
        @Override
        public void executeDiffRunnable(Runnable runnable) {
            // Run the diff on a separate thread
            new Thread(runnable).start();
        }
    }
    
    @Override
    public boolean isApplicable(FileWithAttributes file) {
        // Enable diff actions for all files
        return true;
    }
    
    @Override
    public void installKeyBindings(JComponent component, int condition) {
        // Key bindings for the sub-menu
        fFileDiffToolMenu.installKeyBindings(component, condition);
        // Key bindings for the diff selected files action
        MatlabKeyBindings.getManager().addKeyBindings(component, condition, fDiffSelectedAction.getAction());
    }
    
    @Override
    public void configureActions(ActionRegistry registry) {
        registry.defineAction(sDiffSelectedActionPlaceholder).setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new ActionComponentProvider() {
            @Override
            public JComponent getComponent(ActionInput input) {
                // The shared info must hold this input before the status update, otherwise
                // enablement would reflect the previous selection.
                fDiffToolInfo.setInput(input);
                fDiffSelectedAction.updateActionStatus();
                // A new menu item is built per request, but it always wraps the same shared
                // action.
                return new MJMenuItem(fDiffSelectedAction.getAction());
            }
        });
        registry.defineAction(sDiffMenuPlaceholder).setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new ActionComponentProvider() {
            @Override
            public JComponent getComponent(ActionInput input) {
                fDiffToolInfo.setInput(input);
                fFileDiffToolMenu.updateActionStatus();
                // Unlike the item above, the same menu instance is returned every time, refreshed
                // from the new input.
                return fFileDiffToolMenu.getMenu();
            }
        });
    }
}
