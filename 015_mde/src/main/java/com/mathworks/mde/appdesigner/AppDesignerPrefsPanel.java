package com.mathworks.mde.appdesigner;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

/**
 * Preferences panel for App Designer options. Each open builds a new instance from the stored
 * settings, and only the latest instance is saved, through commitPrefsChanges.
 */
public class AppDesignerPrefsPanel extends MJPanel {

    // Handy references to this
    private static AppDesignerPrefsPanel sAppDesignerPanel = null;

    // Settings
    private static SettingPath sStartupSettingPath = null;
    private static SettingPath sDesignViewSettingPath = null;
    private static SettingPath sCodeViewSettingPath = null;
    private static SettingPath sComponentBrowserSettingPath = null;
    private static SettingPath sHistorySettingPath = null;

    // Locale specific strings
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(AppDesignerPrefsPanel.class
            .getPackage().getName()
            + ".resources.RES_AppDesigner");

    // Checkboxes and spinners for options
    private MJCheckBox fShowIntroDialogCheckbox = null;
    private MJCheckBox fShowCompatibilityDialogCheckbox = null;
    private MJCheckBox fShowGridCheckbox = null;
    private MJCheckBox fSnapToGridCheckbox = null;
    private MJSpinner fGridIntervalSpinner = null;
    private MJCheckBox fShowAlignmentHintsCheckbox = null;
    private MJCheckBox fShowResizingHintsCheckbox = null;
    private MJCheckBox fShowAlertsCheckbox = null;
    private MJCheckBox fIncludeLabelsCheckbox = null;
    private MJSpinner fNumberEntriesSpinner = null;

    /**
     * Order matters here. The setting paths must exist before initializeOptions reads them. All
     * five create*Panel calls must run first too, because they assign the checkbox and spinner
     * fields that initializeOptions fills.
     */
    private AppDesignerPrefsPanel() {
        setName("AppDesignerPrefsPanel"); //$NON-NLS-1$
        createAppDesignerSettingPaths();
        // 131072: fill mode passed to MGridLayout
        setLayout( new MGridLayout( 0, 1, 4, 6, 131072 ) );

        // UI Setup
        add( createGeneralPanel() );
        add( createCanvasPanel() );
        add( createEditorPanel() );
        add( createComponentBrowserPanel() );
        add( createMRUPanel() );

        // Initialize
        initializeOptions();
    }

    private JComponent createGeneralPanel() {
        JComponent panel_general = new MJPanel( new GridLayout( 0, 1 ) );
        panel_general.setBorder( BorderFactory.createTitledBorder( lookup( "general.title" ) ) );//$NON-NLS-1$
        
        // Intro Dialog checkbox
        fShowIntroDialogCheckbox = new MJCheckBox(lookup("general.intro"), true);//$NON-NLS-1$
        fShowIntroDialogCheckbox.setName("ShowIntroDialogCheckbox"); //$NON-NLS-1$
        
        // Compatibility checkbox
        fShowCompatibilityDialogCheckbox = new MJCheckBox(lookup("general.compatibility"), true);//$NON-NLS-1$
        fShowCompatibilityDialogCheckbox.setName("ShowCompatibilityDialogCheckbox"); //$NON-NLS-1$
        
        //Add all checkboxes into the panel
        panel_general.add( fShowIntroDialogCheckbox );
        panel_general.add( fShowCompatibilityDialogCheckbox );
        return panel_general;
    }

    private JComponent createCanvasPanel() {
        // A 2x2 grid fills row by row, so the add order below places the grid row and alignment
        // hints on top, with snap to grid and resizing hints underneath.
        JComponent panel_canvas = new MJPanel( new GridLayout( 2, 2 ) );
        panel_canvas.setBorder( BorderFactory.createTitledBorder( lookup( "canvas.title" ) ) );//$NON-NLS-1$
        
        // Grid checkbox, with custom layout for the spinner
        fShowGridCheckbox = new MJCheckBox(lookup("canvas.show_grid"), false);//$NON-NLS-1$
        fShowGridCheckbox.setName("ShowGridCheckbox");//$NON-NLS-1$
        fShowGridCheckbox.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( final ItemEvent e ) {
                processShowGridStateChanged();
            }
        } );
        fSnapToGridCheckbox = new MJCheckBox(lookup("canvas.snap_to_grid"), true);//$NON-NLS-1$
        fSnapToGridCheckbox.setName("SnapToGridCheckbox");//$NON-NLS-1$
        // The spinner default, limits and step come from the resource bundle. A non-integer entry
        // throws NumberFormatException. SpinnerNumberModel rejects a default outside min..max with
        // IllegalArgumentException, and the panel is then never built.
        int defaultInterval = Integer.valueOf(lookup("canvas.interval.default")).intValue();//$NON-NLS-1$
        int minInterval = Integer.valueOf(lookup("canvas.interval.min")).intValue();//$NON-NLS-1$
        int maxInterval = Integer.valueOf(lookup("canvas.interval.max")).intValue();//$NON-NLS-1$
        int stepInterval = Integer.valueOf(lookup("canvas.interval.step")).intValue();//$NON-NLS-1$
        fGridIntervalSpinner = new MJSpinner(new SpinnerNumberModel(defaultInterval, minInterval, maxInterval, stepInterval)) {
            // Maximum equals preferred, so the BoxLayout row does not stretch the spinner across
            // the free width.
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                // TODO: Can we detect how big the most
                // common entry can be as a measure for preferred size?
                final JComponent editor = getEditor();
                // The format yields the literal text "100$,". The width fits that text in the
                // editor font plus 20 pixels, for example 30 + 20 = 50 when the text measures 30.
                // The height stays as super computed it.
                final String s = String.format("%d$,",100); //$NON-NLS-1$
                d.width = editor.getFontMetrics(editor.getFont()).stringWidth(s) + 20;
                return d;
            }
        };
        fGridIntervalSpinner.setDefaultEditorAccessibleName(lookup("canvas.interval.accessible_name"));//$NON-NLS-1$
        fGridIntervalSpinner.setName("GridIntervalSpinner")//$NON-NLS-1$
;        final MJLabel gridIntervalUnitsLabel = new MJLabel(lookup("canvas.grid_units"));//$NON-NLS-1$
        gridIntervalUnitsLabel.setName("GridUnitsLabel");//$NON-NLS-1$
        // Reports its preferred size as its maximum, so layouts that honour maximum size do not
        // grow the row.
        final JComponent fGridPanel = new MJPanel() {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        fGridPanel.setLayout( new BoxLayout( fGridPanel, BoxLayout.X_AXIS ) );
        fGridPanel.add( fShowGridCheckbox );
        fGridPanel.add( Box.createHorizontalStrut( 3 ) );
        fGridPanel.add( fGridIntervalSpinner );
        fGridPanel.add( Box.createHorizontalStrut( 5 ) );
        fGridPanel.add( gridIntervalUnitsLabel );
        // The glue takes any extra width, which keeps the checkbox, spinner and units label packed
        // to the left.
        fGridPanel.add( Box.createHorizontalGlue() );
        fShowAlignmentHintsCheckbox = new MJCheckBox(lookup("canvas.alignment_hints"), true);//$NON-NLS-1$
        fShowAlignmentHintsCheckbox.setName("ShowAlignmentHintsCheckbox");//$NON-NLS-1$
        fShowResizingHintsCheckbox = new MJCheckBox(lookup("canvas.resizing_hints"), false);//$NON-NLS-1$
        fShowResizingHintsCheckbox.setName("ShowResizingHintsCheckbox");//$NON-NLS-1$
        panel_canvas.add( fGridPanel );
        panel_canvas.add( fShowAlignmentHintsCheckbox );
        panel_canvas.add( fSnapToGridCheckbox );
        panel_canvas.add( fShowResizingHintsCheckbox );
        return panel_canvas;
    }

    private JComponent createEditorPanel() {
        JComponent panel_editor = new MJPanel( new GridLayout( 0, 1 ) );
        panel_editor.setBorder( BorderFactory.createTitledBorder( lookup( "editor.title" ) ) );//$NON-NLS-1$
        //Programming Hints checkbox
        fShowAlertsCheckbox = new MJCheckBox(lookup("editor.app_alerts"), true);//$NON-NLS-1$
        fShowAlertsCheckbox.setName("ShowAlertsCheckbox");//$NON-NLS-1$
        panel_editor.add( fShowAlertsCheckbox );
        return panel_editor;
    }     

    private JComponent createComponentBrowserPanel() {
        JComponent panel_componentBrowser = new MJPanel( new GridLayout( 0, 1 ) );
        panel_componentBrowser.setBorder( BorderFactory.createTitledBorder( lookup("componentbrowser.title") ) );//$NON-NLS-1$
        //Include Component labels with component browser checkbox
        fIncludeLabelsCheckbox = new MJCheckBox(lookup("componentbrowser.include_labels"), false);//$NON-NLS-1$
        fIncludeLabelsCheckbox.setName("IncludeLabelsCheckbox");//$NON-NLS-1$
        panel_componentBrowser.add( fIncludeLabelsCheckbox );
        return panel_componentBrowser;
    }
    
    private JComponent createMRUPanel() {
        JComponent panel_mru = new MJPanel( new GridLayout( 0, 1 ) );
        // The empty border adds 2, 3, 4 and 3 pixels of padding (top, left, bottom, right) inside
        // the titled border.
        panel_mru.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder( lookup( "mru.title" ) ), //$NON-NLS-1$
            BorderFactory.createEmptyBorder( 2, 3, 4, 3 ) ) );
        //Number of recently used files spinner, with default value and limits in localizable strings
        MJLabel numberEntriesLabel = new MJLabel(lookup("mru.number_entries"));//$NON-NLS-1$
        numberEntriesLabel.setName("MruNumberLabel");//$NON-NLS-1$

        // The same bundle rules as the grid interval apply here: the values must parse as
        // integers, and the default must lie within min..max.
        int defaultInterval = Integer.valueOf(lookup("mru.interval.default")).intValue();//$NON-NLS-1$
        int minInterval = Integer.valueOf(lookup("mru.interval.min")).intValue();//$NON-NLS-1$
        int maxInterval = Integer.valueOf(lookup("mru.interval.max")).intValue();//$NON-NLS-1$
        int stepInterval = Integer.valueOf(lookup("mru.interval.step")).intValue();//$NON-NLS-1$
        fNumberEntriesSpinner = new MJSpinner(new SpinnerNumberModel(defaultInterval, minInterval, maxInterval, stepInterval)) {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
            // The width is sized the same way as the grid interval spinner: the text "100$," plus
            // 20 pixels.
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                // TODO: Can we detect how big the most
                // common entry can be as a measure for preferred size?
                final JComponent editor = getEditor();
                final String s = String.format("%d$,",100); //$NON-NLS-1$
                d.width = editor.getFontMetrics(editor.getFont()).stringWidth(s) + 20;
                return d;
            }
        };
        fNumberEntriesSpinner.setDefaultEditorAccessibleName(lookup("mru.interval.accessible_name"));//$NON-NLS-1$
        fNumberEntriesSpinner.setName("MruNumberSpinner")//$NON-NLS-1$
;        final JComponent fMruPanel = new MJPanel() {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        fMruPanel.setLayout( new BoxLayout( fMruPanel, BoxLayout.X_AXIS ) );
        fMruPanel.add( numberEntriesLabel );
        fMruPanel.add( Box.createHorizontalStrut( 6 ) );
        fMruPanel.add( fNumberEntriesSpinner );
        panel_mru.add( fMruPanel );
        return panel_mru;
    }
    
    /**
     * Show Grid enables Snap to Grid and the grid interval spinner, and disables Show Alignment
     * Hints. With the grid hidden it is the reverse. Only the enabled state changes; stored
     * selections stay as they are.
     */
    private void processShowGridStateChanged() {
        final boolean isShowGridSelected = fShowGridCheckbox.isSelected();
        fSnapToGridCheckbox.setEnabled( isShowGridSelected );
        fGridIntervalSpinner.setEnabled( isShowGridSelected );
        fShowAlignmentHintsCheckbox.setEnabled( !isShowGridSelected );
    }

    /**
     * Loads every control from the stored settings. Setting the Show Grid checkbox fires its item
     * listener only if the selection actually changes. If the stored value matches the initial
     * false, no event fires, so the last step applies the grid enable rules by hand.
     */
    private void initializeOptions() {
        // Show Start Screen (Intro Dialog) Option
        boolean showIntroDialog = getBooleanSetting( sStartupSettingPath, "ShowIntroDialog" ); //$NON-NLS-1$
        fShowIntroDialogCheckbox.setSelected( showIntroDialog );

        // Show Compatibility (Compatibility Dialog) Option
        boolean showCompatibilityDialog = getBooleanSetting( sStartupSettingPath, "ShowCompatibilityDialog" ); //$NON-NLS-1$
        fShowCompatibilityDialogCheckbox.setSelected( showCompatibilityDialog );

        // Show Grid Option
        boolean showGrid = getBooleanSetting( sDesignViewSettingPath, "ShowGrid" ); //$NON-NLS-1$
        fShowGridCheckbox.setSelected( showGrid );

        // Snap to Grid Option
        boolean snapToGrid = getBooleanSetting( sDesignViewSettingPath, "SnapToGrid" ); //$NON-NLS-1$
        fSnapToGridCheckbox.setSelected( snapToGrid );

        // Grid Interval Option
        int gridInterval = getIntegerSetting( sDesignViewSettingPath, "GridInterval" ); //$NON-NLS-1$
        fGridIntervalSpinner.setValue( gridInterval );

        // Alignment Hints on Drag Option
        boolean showAlignmentHints = getBooleanSetting( sDesignViewSettingPath, "ShowAlignmentHints" ); //$NON-NLS-1$
        fShowAlignmentHintsCheckbox.setSelected( showAlignmentHints );

        // Display Resizing Hints Option
        boolean showResizingHints = getBooleanSetting( sDesignViewSettingPath, "ShowResizingHints" ); //$NON-NLS-1$
        fShowResizingHintsCheckbox.setSelected( showResizingHints );

        // Show Programming Tips Option
        boolean showProgrammingTips = getBooleanSetting( sCodeViewSettingPath, "ShowProgrammingTips" ); //$NON-NLS-1$
        fShowAlertsCheckbox.setSelected( showProgrammingTips );

        // Include component labels with component browser Option
        boolean includeComponentLabels = getBooleanSetting( sComponentBrowserSettingPath, "IncludeComponentLabels" ); //$NON-NLS-1$
        fIncludeLabelsCheckbox.setSelected( includeComponentLabels );

        // Max File List Size Option
        int maxFileListSize = getIntegerSetting( sHistorySettingPath, "MaxFileListSize" ); //$NON-NLS-1$
        fNumberEntriesSpinner.setValue( maxFileListSize );
        
        // Initialize the appropriate state of controls when grid controls is changed.
        processShowGridStateChanged();
    }

    /**
     * Each value is read again from the store and written back only if the control now differs. A
     * setting the user did not touch is left alone, even if it changed elsewhere while the panel
     * was open.
     */
    private void saveOptions() {
        // Set Show Start Screen (Intro Dialog) Option
        boolean showIntroDialog = getBooleanSetting( sStartupSettingPath, "ShowIntroDialog" ); //$NON-NLS-1$
        // Inside this branch the checkbox differs from the stored value, so writing the negated
        // stored value is the same as writing the checkbox state.
        if ( fShowIntroDialogCheckbox.isSelected() != showIntroDialog ) {
            setBooleanSetting( sStartupSettingPath, "ShowIntroDialog", //$NON-NLS-1$
                    Boolean.valueOf( !showIntroDialog ) );
        }

        // Set Show Compatibility (Compatibility Dialog) Option
        boolean showCompatibilityDialog = getBooleanSetting( sStartupSettingPath, "ShowCompatibilityDialog" ); //$NON-NLS-1$
        if ( fShowCompatibilityDialogCheckbox.isSelected() != showCompatibilityDialog ) {
            setBooleanSetting( sStartupSettingPath, "ShowCompatibilityDialog", //$NON-NLS-1$
                    Boolean.valueOf( !showCompatibilityDialog ) );
        }

        // Set Show Grid Option
        boolean showGrid = getBooleanSetting( sDesignViewSettingPath, "ShowGrid" ); //$NON-NLS-1$
        if ( fShowGridCheckbox.isSelected() != showGrid ) {
            setBooleanSetting( sDesignViewSettingPath, "ShowGrid", //$NON-NLS-1$
                    Boolean.valueOf( !showGrid ) );
        }

        // Set Snap to Grid Option
        boolean snapToGrid = getBooleanSetting( sDesignViewSettingPath, "SnapToGrid" ); //$NON-NLS-1$
        if ( fSnapToGridCheckbox.isSelected() != snapToGrid ) {
            setBooleanSetting( sDesignViewSettingPath, "SnapToGrid", //$NON-NLS-1$
                    Boolean.valueOf( !snapToGrid ) );
        }

        // Set Grid Interval Option
        int gridInterval = getIntegerSetting( sDesignViewSettingPath, "GridInterval" ); //$NON-NLS-1$
        // The spinner model holds a Number, so intValue() gives the int that is compared with the
        // stored integer.
        int gridIntervalValue = ( (SpinnerNumberModel) fGridIntervalSpinner.getModel() ).getNumber().intValue();
        if ( gridIntervalValue != gridInterval ) {
            setIntegerSetting( sDesignViewSettingPath, "GridInterval", Integer.valueOf( gridIntervalValue ) ); //$NON-NLS-1$
        }

        // Set Alignment Hints on drag Option
        boolean showAlignmentHints = getBooleanSetting( sDesignViewSettingPath, "ShowAlignmentHints" ); //$NON-NLS-1$
        if ( fShowAlignmentHintsCheckbox.isSelected() != showAlignmentHints ) {
            setBooleanSetting( sDesignViewSettingPath, "ShowAlignmentHints", //$NON-NLS-1$
                    Boolean.valueOf( !showAlignmentHints ) );
        }

        // Display Resizing Hints Option
        boolean showResizingHints = getBooleanSetting( sDesignViewSettingPath, "ShowResizingHints" ); //$NON-NLS-1$
        if ( fShowResizingHintsCheckbox.isSelected() != showResizingHints ) {
            setBooleanSetting( sDesignViewSettingPath, "ShowResizingHints", //$NON-NLS-1$
                    Boolean.valueOf( !showResizingHints ) );
        }

        // Set Show Programming Tips Option
        boolean showProgrammingTips = getBooleanSetting( sCodeViewSettingPath, "ShowProgrammingTips" ); //$NON-NLS-1$
        if ( fShowAlertsCheckbox.isSelected() != showProgrammingTips ) {
            setBooleanSetting( sCodeViewSettingPath, "ShowProgrammingTips", //$NON-NLS-1$
                    Boolean.valueOf( !showProgrammingTips ) );
        }

        // Include component labels with component browser Option
        boolean includeComponentLabels = getBooleanSetting( sComponentBrowserSettingPath, "IncludeComponentLabels" ); //$NON-NLS-1$
        if ( fIncludeLabelsCheckbox.isSelected() != includeComponentLabels ) {
            setBooleanSetting( sComponentBrowserSettingPath, "IncludeComponentLabels", //$NON-NLS-1$
                    Boolean.valueOf( !includeComponentLabels ) );
        }

        // Max File List Size Option
        int maxFileListSize = getIntegerSetting( sHistorySettingPath, "MaxFileListSize" ); //$NON-NLS-1$
        int maxFileListSizeValue = ( (SpinnerNumberModel) fNumberEntriesSpinner.getModel() ).getNumber().intValue();
        if ( maxFileListSizeValue != maxFileListSize ) {
            setIntegerSetting( sHistorySettingPath, "MaxFileListSize", Integer.valueOf( maxFileListSizeValue ) );
        }
    }

    /**
     *  Lazily create the setting paths 
     */
    private static void createAppDesignerSettingPaths() {
        // The startup path stands in for all five paths, because they are assigned together in one
        // block. Once the paths are built, later panels reuse them.
        if (sStartupSettingPath == null) {
            try {
                // All five paths hang off the same root, taken from the current MvmContext.
                SettingPath rootPath = new SettingPath( MvmContext.get() );
                sStartupSettingPath = new SettingPath( rootPath, new String[] { "matlab", "appdesigner", "startup" } );//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$  
                sDesignViewSettingPath = new SettingPath( rootPath, new String[] { "matlab", "appdesigner", "designview" } );//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$  
                sCodeViewSettingPath = new SettingPath( rootPath, new String[] { "matlab", "appdesigner", "codeview" } );//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$  
                sComponentBrowserSettingPath = new SettingPath( rootPath, new String[] { "matlab", "appdesigner", "componentbrowser" } );//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$ 
                sHistorySettingPath = new SettingPath( rootPath, new String[] { "matlab", "appdesigner", "history" } );//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$ 
            } catch ( SettingException e ) {
                // A failure to build the paths becomes unchecked, so constructing the panel fails.
                throw new RuntimeException( e );
            }
        }
    }

    /**
     * Retrieves the current setting of a boolean key in a setting path
     * @param path - setting path where the key is located
     * @param name - name of the key
     * @return true - if the setting is equal to true
     */
    private static boolean getBooleanSetting( final SettingPath path, final String name ) {
        try {
            // The value is read fresh on every call; nothing is cached. A SettingException is
            // rethrown unchecked.
            return ( (Boolean) new Setting( path, Boolean.class, name ).get() ).booleanValue();
        } catch ( SettingException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Retrieves the current setting of an integer key in a setting path
     * @param path - setting path where the key is located
     * @param name - name of the key
     * @return the integer value of the setting
     */
    private static int getIntegerSetting( final SettingPath path, final String name ) {
        try {
            // The value is read fresh on every call; a SettingException is rethrown unchecked.
            return ( (Integer) new Setting( path, Integer.class, name ).get() ).intValue();
        } catch ( SettingException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Sets the boolean setting of a key in a setting path.
     * @param path - setting path where the key is located
     * @param name - name of the key
     * @param value - value to set
     */
    private static void setBooleanSetting( final SettingPath path, final String name, final Boolean value ) {
        try {
            // Writes straight to the setting store. A failure surfaces as an unchecked exception,
            // and any settings saved before it stay written.
            new Setting( path, Boolean.class, name ).set( value );
        } catch ( SettingException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Sets the integer setting of a key in a setting path.
     * @param path - setting path where the key is located
     * @param name - name of the key
     * @param value - value to set
     */
    private static void setIntegerSetting( final SettingPath path, final String name, final Integer value ) {
        try {
            new Setting( path, Integer.class, name ).set( value );
        } catch ( SettingException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Wraps MissingResourceException accordingly
     * @param key - key into the resource bundle
     * @return String in the resource bundle at key
     */
    private static String lookup( final String key ) {
        try {
            // A missing key throws RuntimeException instead of returning a fallback, so any
            // unknown key stops the panel from being built.
            return BUNDLE.getString( key );
        } catch ( final MissingResourceException e ) {
            throw new RuntimeException( e );
        }
    }
    
    /**
     * Called to create the panel for option categories
     * @return Prefs panel created
     */
    public static MJPanel createPrefsPanel() {
        // Recreate this each time the prefs get popped up.
        if (sAppDesignerPanel != null) {
            sAppDesignerPanel = null;
        }
        // A new panel on every call picks up settings changed since the last open. Any older
        // instance is dropped, so only this one can be committed.
        sAppDesignerPanel = new AppDesignerPrefsPanel();
        return sAppDesignerPanel;
    }

    /**
     * Called to save the changes of the prefs
     * @param commitChanges - Whether to save appDesigner panel changes or not
     */
    public static void commitPrefsChanges( boolean commitChanges ) {
        // Since panel is recreated each time this dialog is popped up, just need
        // to check for null before saving.
        if ( commitChanges && sAppDesignerPanel != null) {
            // Saves only when the caller asks to commit and a panel has been created. Cancelling
            // leaves the stored settings unchanged.
            sAppDesignerPanel.saveOptions();
        }
    }
}
