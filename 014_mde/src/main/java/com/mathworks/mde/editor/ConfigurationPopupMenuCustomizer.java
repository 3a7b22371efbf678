/*
 * Rebuilds a dropdown button's or menu's popup each time it is customized, listing the
 * configurations for one editor document. Selections go to the supplied listener, and the
 * edit-configurations item opens the configuration editor for that document.
 */
package com.mathworks.mde.editor;

import com.jidesoft.swing.JideMenu;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.widgets.DropdownButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

class ConfigurationPopupMenuCustomizer implements DropdownButton.PopupMenuCustomizer, JideMenu.PopupMenuCustomizer {

    private EditorDocument fEditorDocument;
    private ConfigurationSelectionListener fConfigurationListener;

    public ConfigurationPopupMenuCustomizer(EditorDocument editorDocument, ConfigurationSelectionListener configurationListener) {
        fEditorDocument = editorDocument;
        fConfigurationListener = configurationListener;
    }

    public void customize(JPopupMenu menu) {
        final ActionListener editConfigurationsListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Events other than the edit-configurations action are ignored here and are left
                // to the configuration listener.
                if (ConfigurationUtils.isEditConfigurationsAction(e)) {
                    // Show the configuration editor for this document
                    EditorSaveRunAndPublishUtils.showConfigurationEditor(fEditorDocument);
                }
            }
        };
        // Clearing first makes each showing rebuild the list, so items from an earlier showing are
        // not duplicated.
        menu.removeAll();
        // The second argument is the negation of the editor's recorded debug state, so it is false
        // while a debug-mode notification reports debugging.
        ConfigurationUtils.fillPopupMenuWithConfigurationsForFile(menu,
                                                                  !EditorApplication.getInDebugMode(),
                                                                  fEditorDocument.getFile(),
                                                                  fConfigurationListener,
                                                                  editConfigurationsListener);
    }
}
