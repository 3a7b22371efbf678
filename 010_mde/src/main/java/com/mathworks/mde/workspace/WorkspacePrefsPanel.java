/*
 * Provides a preferences panel with one checkbox that controls whether clearing variables asks for
 * confirmation. createPrefsPanel builds one shared panel the first time and reloads the checkbox
 * from the stored preference on every call. commitPrefsChanges writes the checkbox state back only
 * when commit is true. A preference listener keeps the checkbox in step when the value changes
 * elsewhere.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;

public class WorkspacePrefsPanel extends MJPanel {

    /**
     * The shared panel, created on the first createPrefsPanel call and reused after that.
     */
    private static WorkspacePrefsPanel sPrefsPanel = null;

    private MJCheckBox fClearCheck;

    private WorkspacePrefsPanel() {

        // Show clear confirmation dialog
        String delStr = WorkspaceBrowserResources.getBundle().getString(
            "prefs.confirmDelete");
        fClearCheck = new MJCheckBox( delStr );
        fClearCheck.setName("ClearConfirmCheckbox");
        fClearCheck.getAccessibleContext().setAccessibleName( delStr );
        fClearCheck.setAlignmentX(Component.LEFT_ALIGNMENT);
       
        Box prefsBox = Box.createVerticalBox();
        prefsBox.add(fClearCheck);
        prefsBox.add(Box.createVerticalGlue());

        setLayout( new BorderLayout() );
        setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
        add( prefsBox, BorderLayout.WEST );

        // The constructor runs only once, so this listener is registered only once.
        Prefs.addListener(new WSPrefL(), WorkspacePrefs.getDeleteConfirmationKey()); 
    }

    // Save the checkbox state to preferences
    private void apply() {
        WorkspacePrefs.setDeleteConfirmationRequired(fClearCheck.isSelected());
    }

    static public MJPanel createPrefsPanel() {
        if ( sPrefsPanel == null) {
            sPrefsPanel = new WorkspacePrefsPanel();
        }
        // Reloading on each call discards checkbox changes from an earlier session that was not
        // committed.
        sPrefsPanel.configureControls();
        return sPrefsPanel;
    }
    static public void commitPrefsChanges( boolean commit ) {
        // Nothing is saved when commit is false or when no panel has been created.
        if ( sPrefsPanel != null && commit ) {
            sPrefsPanel.apply();
        }
    }

    private void configureControls() {
        fClearCheck.setSelected(WorkspacePrefs.getDeleteConfirmationRequired());
    }
    
    class WSPrefL implements PrefListener {
        public void prefChanged(PrefEvent e) {
            fClearCheck.setSelected(WorkspacePrefs.getDeleteConfirmationRequired());
        }
    }

    public static String[] getHelpInfo() {
        // Returns a pair: the help map file name followed by the topic id for this panel.
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_workspace_prefs"};
    }
}
