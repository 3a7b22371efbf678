/*
 * Builds the preferences page for the current-directory browser from three titled groups: history
 * length with a clear button, column display checkboxes, and auto-refresh. Each control starts
 * from the currently stored value. createPrefsPanel makes a new panel and records it in a static
 * field. commitPrefsChanges later saves from that most recent panel, and only when the OK path is
 * taken. savePrefs compares each control with its stored value and writes only what changed. It
 * gathers column changes into a single FileBrowser.setDisplayedColumns call, while comment-block
 * and auto-refresh changes are pushed to the browser right away.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.cwd.CwdDisplay;
import com.mathworks.mlwidgets.cwd.CwdDisplayPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

public class CurrentDirectoryPrefsPanel extends MJPanel
{

    /**
     * The panel last built by createPrefsPanel and the only one commitPrefsChanges saves from. It
     * is null until the first creation, and each new creation replaces it.
     */
    private static CurrentDirectoryPrefsPanel sPrefsPanel = null;
    private MJCheckBox fTypeCheckbox;
    private MJCheckBox fLastModCheckbox;
    private MJCheckBox fDescCheckbox;
    private MJCheckBox fCommentCheckbox;
    /**
     * Holds the history length as decimal text; savePrefs parses it back into an int.
     */
    private MJTextField fHistoryNumField;
    private MJCheckBox fAutoRefreshCheckbox;

    
    private static ResourceBundle sRes =
           ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    
    public CurrentDirectoryPrefsPanel()
    {
        super();
        // The three groups are added to this layout at the end of the constructor, in the order
        // history, options, general.
        setLayout( new MGridLayout( 0, 1, 8, 8, 131072 ) );
        MJPanel historyPanel = new MJPanel( new BorderLayout( 5,5 ) );
        historyPanel.setBorder( BorderFactory.createTitledBorder( sRes.getString( "pref.History" ) ));
        historyPanel.setName("CwdHistoryPanel"); //$NON-NLS-1$
        historyPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.HistoryPanel")); //$NON-NLS-1$
        MJPanel historyEntryPanel = new MJPanel( new FlowLayout( FlowLayout.LEFT ) );
        MJLabel saveLabel = new MJLabel( sRes.getString( "pref.SaveMostRecent" ) ); //$NON-NLS-1$
        fHistoryNumField = new MJTextField( 3 );
        fHistoryNumField.setName("CwdHistoryNumField"); //$NON-NLS-1$
        fHistoryNumField.getAccessibleContext().setAccessibleName(sRes.getString("pref.SaveMostRecent") + " " + sRes.getString("pref.Directories")); //$NON-NLS-1$ //$NON-NLS-2$
        // Shows the stored count as plain digits, so savePrefs parses it back to the same number
        // when the field is left untouched.
        fHistoryNumField.setText( (new Integer(CwdDisplayPrefs.getNumDirectoriesToSave())).toString() );
        MJLabel directoriesLabel = new MJLabel( sRes.getString( "pref.Directories" ) ); //$NON-NLS-1$
        historyEntryPanel.add( saveLabel );
        historyEntryPanel.add( fHistoryNumField );
        historyEntryPanel.add( directoriesLabel );
        MJPanel clearPanel = new MJPanel( new FlowLayout( FlowLayout.RIGHT ) );
        MJButton clearButton = new MJButton( new ClearHistoryButtonAction( this ) );
        clearButton.setName("ClearCwdHistoryButton"); //$NON-NLS-1$
        clearButton.getAccessibleContext().setAccessibleName(sRes.getString("pref.ClearHistory")); //$NON-NLS-1$
        clearPanel.add( clearButton );
        historyPanel.add( historyEntryPanel , BorderLayout.WEST );
        historyPanel.add( clearPanel , BorderLayout.EAST );

        MJPanel optionsPanel = new MJPanel( new MGridLayout( 0, 1, 0, 8, 65536 ) );
        optionsPanel.setBorder( BorderFactory.createTitledBorder( sRes.getString( "pref.BrowserDisplayOptions" ) ));
        optionsPanel.setName("BrowserOptionPanel"); //$NON-NLS-1$
        optionsPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.BrowserOptionPanel")); //$NON-NLS-1$

        // Each checkbox starts from the cached CurrentDirectoryPrefs value, so boxes the user
        // leaves alone compare equal in savePrefs and cause no write.
        fTypeCheckbox = new MJCheckBox(sRes.getString("pref.ShowFileTypes"), CurrentDirectoryPrefs.getShowFileTypes()); //$NON-NLS-1$
        fTypeCheckbox.setName("ShowFileTypeCheckbox"); //$NON-NLS-1$
        fTypeCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowFileTypes")); //$NON-NLS-1$

        fLastModCheckbox = new MJCheckBox(sRes.getString("pref.ShowLastModifiedDate"), CurrentDirectoryPrefs.getShowLastModified()); //$NON-NLS-1$
        fLastModCheckbox.setName("ShowLastModCheckbox"); //$NON-NLS-1$
        fLastModCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowLastModifiedDate")); //$NON-NLS-1$

        fDescCheckbox = new MJCheckBox(sRes.getString("pref.ShowMFileDescriptions"), CurrentDirectoryPrefs.getShowDescriptions()); //$NON-NLS-1$
        fDescCheckbox.setName("ShowDescCheckbox"); //$NON-NLS-1$
        fDescCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowMFileDescriptions")); //$NON-NLS-1$

        fCommentCheckbox = new MJCheckBox(sRes.getString("pref.ShowMFileComments"), CurrentDirectoryPrefs.getShowCommentBlock()); //$NON-NLS-1$
        fCommentCheckbox.setName("ShowCommentCheckbox"); //$NON-NLS-1$
        fCommentCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowMFileComments")); //$NON-NLS-1$

        optionsPanel.add( fTypeCheckbox );
        optionsPanel.add( fLastModCheckbox );
        optionsPanel.add( fDescCheckbox );
        optionsPanel.add( fCommentCheckbox );
        
        // Saved separately from the column checkboxes: a change goes to both
        // CurrentDirectoryPrefs.setAutofresh and FileBrowser.setAutoRefreshPreference.
        fAutoRefreshCheckbox = new MJCheckBox(sRes.getString( "pref.AutoRefresh" ), CurrentDirectoryPrefs.isAutoRefreshEnabled() ); //$NON-NLS-1$
        fAutoRefreshCheckbox.setName("AutoRefreshCheckbox"); //$NON-NLS-1$
        fAutoRefreshCheckbox.getAccessibleContext().setAccessibleName( sRes.getString( "pref.AutoRefresh" ) ); //$NON-NLS-1$
        

        MJPanel generalPanel = new MJPanel( new BorderLayout( 5,5 ) );
        generalPanel.setBorder( BorderFactory.createTitledBorder( new EtchedBorder(), sRes.getString( "pref.General" )) );
        generalPanel.add( fAutoRefreshCheckbox, BorderLayout.CENTER );
        generalPanel.setName("GeneralPanel"); //$NON-NLS-1$
        generalPanel.getAccessibleContext().setAccessibleName( sRes.getString( "prefacc.GeneralPanel" ) ); //$NON-NLS-1$

        add( historyPanel );
        add( optionsPanel );
        add( generalPanel );

    }

    /**
     * Each call builds a fresh panel seeded from current preferences and replaces the static
     * reference. Edits made in any earlier panel are then no longer reachable by
     * commitPrefsChanges and are not saved.
     */
    public static MJPanel createPrefsPanel()
    {
        if ( sPrefsPanel != null )
        {
            sPrefsPanel = null;
        }
        sPrefsPanel = new CurrentDirectoryPrefsPanel();
        sPrefsPanel.getAccessibleContext().setAccessibleName( sRes.getString( "prefacc.PrefPanel" ) ); //$NON-NLS-1$
        sPrefsPanel.setName("CurrentDirectoryPrefsPanel"); //$NON-NLS-1$
        return sPrefsPanel;
    }

    /**
     * Runs only through commitPrefsChanges on the OK path, reading the controls of the most recent
     * panel.
     */
    private void savePrefs() {

        // new Integer throws NumberFormatException on empty or non-numeric text. In that case the
        // stored history length is kept and the settings below are still saved.
        int newDirsToSave;
        try
        {
            // For example, "12" gives 12. Text with surrounding spaces such as " 12" throws and
            // falls back to the stored count. There is no range check here, so "-5" is passed on
            // as -5.
            newDirsToSave = (new Integer( fHistoryNumField.getText() )).intValue();
        }
        catch ( NumberFormatException e )
        {
            newDirsToSave = CwdDisplayPrefs.getNumDirectoriesToSave();
        }

        // Writes only when the count differs, so reopening the page and pressing OK without edits
        // stores nothing.
        if ( (CwdDisplayPrefs.getNumDirectoriesToSave() != newDirsToSave) )
        {
            CwdDisplayPrefs.setNumDirToSave( newDirsToSave );
        }


        // Set when any of the three column settings (types, last modified, descriptions) changed,
        // so the columns are rebuilt at most once per save.
        boolean needToChangeColumns = false;
        boolean newTypeCheckbox      = fTypeCheckbox.isSelected();
        boolean newLastModCheckbox  = fLastModCheckbox.isSelected();
        boolean newDescCheckbox     = fDescCheckbox.isSelected();
        boolean newCommentCheckbox = fCommentCheckbox.isSelected();

        // For example, if types was stored true and the box is now cleared, this stores false and
        // marks the columns for a rebuild.
        if ( CurrentDirectoryPrefs.getShowFileTypes() != newTypeCheckbox )
        {
            CurrentDirectoryPrefs.setShowFileTypes( newTypeCheckbox );
            needToChangeColumns = true;
        }
        if( CurrentDirectoryPrefs.getShowLastModified() != newLastModCheckbox )
        {
            CurrentDirectoryPrefs.setShowLastModified( newLastModCheckbox );
            needToChangeColumns = true;
        }

        if( CurrentDirectoryPrefs.getShowDescriptions() != newDescCheckbox )
        {
            CurrentDirectoryPrefs.setShowDescriptions( newDescCheckbox );
            needToChangeColumns = true;
        }

        // The comment block is not a column, so it is applied straight to the live file view
        // instead of setting needToChangeColumns.
        if ( CurrentDirectoryPrefs.getShowCommentBlock() != newCommentCheckbox ){
            CurrentDirectoryPrefs.setShowCommentBlock( newCommentCheckbox );
            FileBrowser.getFileBrowser().getFileView().showCommentBlock( newCommentCheckbox );
        }
        
        // Changing the flag both saves it and tells FileBrowser so the running browser follows the
        // new setting.
        boolean newAutofresh = fAutoRefreshCheckbox.isSelected();
        if( CurrentDirectoryPrefs.isAutoRefreshEnabled() != newAutofresh )
        {
            CurrentDirectoryPrefs.setAutofresh( newAutofresh );
            FileBrowser.setAutoRefreshPreference( newAutofresh );
        }
        

        // Passes all three current values, changed or not, in the order descriptions, last
        // modified, types, which differs from the checkbox order. Clearing only types still sends
        // the unchanged description and date values.
        if (needToChangeColumns)
        {
            FileBrowser.setDisplayedColumns( newDescCheckbox, newLastModCheckbox,
                                             newTypeCheckbox );
        }
    }

    /**
     * Passing false, as on the cancel path, discards the panel's edits. Nothing happens if no
     * panel has been created yet.
     */
    public static void commitPrefsChanges(boolean okButton) {
        if (okButton && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }

    //Clears the directory history after the user confirms
    private static class ClearHistoryButtonAction extends MJAbstractAction
    {
        private final CurrentDirectoryPrefsPanel prefsPanel;

        public ClearHistoryButtonAction( CurrentDirectoryPrefsPanel prefs )
        {
            super( sRes.getString( "pref.ClearHistory" ) ); //$NON-NLS-1$
            prefsPanel = prefs;
        }

        /**
         * The confirm dialog is parented to the frame of the event source. Only YES clears the
         * history; NO or closing the dialog leaves it as it was.
         */
        public void actionPerformed( ActionEvent evt )
        {
            int rv = JOptionPane.showConfirmDialog(MJAbstractAction.getFrame(evt),
                                                   sRes.getString( "pref.ClearDirectories.message" ), //$NON-NLS-1$
                                                   sRes.getString( "pref.ClearDirectories.title" ), //$NON-NLS-1$
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE );

            if (rv == JOptionPane.YES_OPTION )
            {
                CwdDisplay.clearCwdDisplays();
            }
        }
    }
    

    /**
     * Returns two strings: the help map file name resolved for "matlab" and "matlab_env", and the
     * topic id for this page.
     */
    public static String[] getHelpInfo()
    {
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),  //$NON-NLS-1$//$NON-NLS-2$
                              "matlab_env_currentdirectory_prefs" }; //$NON-NLS-1$
    }
}
