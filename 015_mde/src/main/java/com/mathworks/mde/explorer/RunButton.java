package com.mathworks.mde.explorer;

import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.ExplorerResources;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.PickerButton;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Run button is a special cases because it launches the default run configuration for a file.
 * Possible run configurations can be changed via a menu. Thus, the default run configuration
 * may change based on user interaction.
 */
final class RunButton {
    private final PickerButton fComponent;
    private final DocumentTable fTable;

    RunButton(DocumentTable table) {
        fTable = table;
        // A click runs the default configuration of each selected item that is not a directory and
        // has the m extension; other items are skipped.
        fComponent = new PickerButton(
                new MJAbstractAction(null, getIcon()) {
                    public void actionPerformed(ActionEvent e) {
                        //--- Run the action ---//
                        for (Document doc : (List<Document>) fTable.getSelectedItems()) {
                            if (!doc.isDirectory() && doc.getFileWithAttributes().checkExtension("m")) {
                                RunConfigurationUtils.runDefaultConfiguration(doc.getFile());
                            }
                        }
                    }
                });
        fComponent.setToolTipText(ExplorerResources.getString("context.run"));
        fComponent.setName("runButton");
        fComponent.setActionTracking(false);
        fComponent.setDropDownToolTipText(EditorUtils.lookup("tooltip.runButton.dropDown"));
        fComponent.setPopupMenuCustomizer(RunConfigurationUtils.getPopupMenuCustomizer(fTable));
        
        //--- Track table selection ---//
        fTable.addSelectionListener(new GroupingTableSelectionListener<Document>() {
            // Keeps the enabled state in step with every change to the table selection.
            @Override
            public void valueChanged(List<Document> selectedItems) {
                updateEnabledState(selectedItems);
            }
        });
        // Initial setter
        updateEnabledState(fTable.getSelectedItems());
    }
    
    public JComponent getComponent() {
        return fComponent;
    }
    
    /**
     * Enabled if at least one selected item has the m extension, even when others do not. An empty
     * selection disables the button.
     */
    private void updateEnabledState(List<Document> selectedItems) {
        // Enable only if we have a .m file
        for (Document document : selectedItems) {
            if (document.getFileWithAttributes().checkExtension("m")) {
                fComponent.setEnabled(true);
                return;
            }
        }
        fComponent.setEnabled(false);
    }
    
    /**
     * Also used by ExplorerToolbar for the run entry's icon, so the button and its tool-set entry
     * show the same icon.
     */
    public static Icon getIcon() {
        return DebuggingIcon.PLAY_DOCUMENT.getIcon();
    }
}
