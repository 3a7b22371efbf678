/*
 * Adds a source-control submenu to the explorer for any file selection or the current location. A
 * single SccAdapter, registered with MWSccManager when the provider is created, stands between the
 * explorer and the source-control manager. Each menu request builds the menu around the adapter,
 * then hands the adapter the current selection and window and tells its listener that the
 * selection changed. The adapter's fields are shared by all menu requests and replaced on each
 * one.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mlwidgets.explorer.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.FileEvent;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SourceControlActionProvider implements ActionProvider
{
    private static final ActionDefinition sScmMenuPlaceholder = new ActionDefinition("scmMenu", CoreMenuSection.DIFF_SCM.getSection(), "scmMenu");  //NON-NLS

    /**
     * Created with the provider, so each provider instance registers its own adapter with
     * MWSccManager.
     */
    private final SccAdapter fAdapter = new SccAdapter();

    public boolean isApplicable(FileWithAttributes file)
    {
        // Always show available SCM menus to the user.
        return true;
    }

    public void configureActions(final ActionRegistry actionRegistry)
    {
        // SCM menu placeholder.
        actionRegistry.defineAction(sScmMenuPlaceholder).setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new ActionComponentProvider() {
            public JComponent getComponent(ActionInput input)
            {
                MJMenu menu = MWSccManager.getSccMenu(fAdapter);
                // The input is set after the menu is obtained, so from here on the adapter's
                // selection and frame describe this request.
                fAdapter.setInput(input);
                return menu;
            }
        });
    }

    private static class SccAdapter implements SccFileProvider
    {
        private SccFileListener fFileListener;
        private String[] fSelectedFiles;
        private Frame fFrame;

        SccAdapter()
        {
            MWSccManager.registerSccFileProvider(this);
        }

        public void installSccFileListener(SccFileListener fileListener)
        {
            fFileListener = fileListener;
        }

        public void uinstallSccFileListener()
        {
            fFileListener = null;
        }

        public boolean save(String s)
        {
            // Reports false for every file; the adapter saves nothing.
            return false;
        }

        public String[] getSelectedFiles()
        {
            // Returns a copy so callers cannot change the stored selection.
            return fSelectedFiles.clone();
        }

        public Frame getFrame(String file)
        {
            return fFrame;
        }

        // Updates the selection from the explorer input and notifies the listener.
        void setInput(final ActionInput input)
        {
            // The frame is the window holding the explorer component, and getFrame returns it for
            // any file name.
            fFrame = (Frame) SwingUtilities.windowForComponent(input.getComponent());
            fSelectedFiles = DocumentUtils.filesToPathStrings(DocumentUtils.documentsToFiles(input.getSelection()));
            if (fFileListener != null) {
                // Only sent when a listener has been installed.
                fFileListener.fileSelectionChanged(new FileEvent(this, 7));
            }
        }
    }
}
