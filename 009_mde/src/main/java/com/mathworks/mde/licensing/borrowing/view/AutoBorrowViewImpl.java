package com.mathworks.mde.licensing.borrowing.view;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mde.licensing.borrowing.controller.BorrowController;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJSpinner;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

public final class AutoBorrowViewImpl implements AutoBorrowView, ActionListener {
    private BorrowController fController;      // This class handles all callbacks for the UI
    
    private MJMultilineLabel fInfoText;
    private MJButton fBorrowOnButton;
    private MJButton fBorrowOffButton;
    private MJLabel fDateString = new MJLabel();
    private MJSpinner fNumDaysSpinner;
    private SpinnerNumberModel fSpinnerModel;
    
    private JPanel autoBorrowPanel;                // The container panel for Auto Borrow items (spinner selectors, buttons, info panel, etc)
    /**
     * Written only by the spinner change listener, so it starts at 1 to match fInitDays until the
     * user changes the spinner.
     */
    private int fBorrowForDays = 1;          // Days selected by Spinner Selector
    
    // The initial borrow time of the spinner.
    private final int fInitDays = 1;
    // Minimum number of days user can request is fMinDays.
    // (Cannot select less than this)
    private final int fMinDays = 1;
    
    // Increment by this many days each time increment button is selected.
    private final int fStepValue = 1;
    
    private ResourceBundle fResBundle;
    
    // Component names
    public static final String NUMDAYS_SPINNER_NAME = "NumDaysSpinner";
    public static final String DATESTRING_LABEL_NAME = "DateString";
    public static final String TURNON_BUTTON_NAME = "OnButton";
    public static final String TURNOFF_BUTTON_NAME = "OffButton";
    public static final String AUTOBORROW_PANEL_NAME = "AutoBorrowPanel";
    public static final String INFO_MULTILINELABEL_NAME = "InfoMultilineLabel";
    
    public AutoBorrowViewImpl(BorrowController controller, ResourceBundle resBundle) {
        fController = controller;
        fResBundle = resBundle;
        
        // initialize the numdays to borrow spinner
        fNumDaysSpinner = new MJSpinner();
        
        // Component names are the lookup keys; changing these constants breaks anything that finds
        // the components by name.
        fNumDaysSpinner.setName(NUMDAYS_SPINNER_NAME);
        
        // the max number Spinner Selector may go to, as reported by the controller
        int maxDays = fController.getMaxBorrowDays();
        
        // Fall back to one day if the reported maximum is 0
        if ( maxDays == 0 ) maxDays = 1;
        
        // SpinnerNumberModel throws IllegalArgumentException unless minimum <= initial <= maximum.
        // With minimum and initial both 1, maxDays must be at least 1, which is why a reported 0
        // becomes 1 above.
        fSpinnerModel = new SpinnerNumberModel(fInitDays, fMinDays, maxDays, fStepValue);
        
        fDateString.setName(DATESTRING_LABEL_NAME);
    }
    
    /*
     *  Main method used for building core panel contents
     */
    private JPanel buildSubPanel() {
        
        // Column definitions
        ColumnSpec [] colSpecs = {
                new ColumnSpec(ColumnSpec.RIGHT,Sizes.PREFERRED,0),
                
                new ColumnSpec(Sizes.DLUX3),
                new ColumnSpec(ColumnSpec.DEFAULT,Sizes.PREFERRED,0),  // spinner selector input
                new ColumnSpec(Sizes.DLUX3),
                new ColumnSpec(ColumnSpec.DEFAULT,Sizes.PREFERRED,0),  // date string
                
                new ColumnSpec(Sizes.DLUX7),
                new ColumnSpec(ColumnSpec.DEFAULT,Sizes.PREFERRED,1),
                new ColumnSpec(Sizes.DLUX3),
                
                new ColumnSpec(ColumnSpec.DEFAULT,Sizes.PREFERRED,1)
        };
        
        // Row definitions
        RowSpec [] rowSpecs = {
                new RowSpec(RowSpec.DEFAULT,Sizes.PREFERRED,0), // Title separator
                new RowSpec(Sizes.dluY(10)),
                new RowSpec(RowSpec.DEFAULT,Sizes.PREFERRED,0), // N days
                new RowSpec(Sizes.DLUY9),
                new RowSpec(RowSpec.DEFAULT,Sizes.PREFERRED,0), // On/Off Buttons
                new RowSpec(Sizes.DLUY4),
                new RowSpec(RowSpec.DEFAULT,Sizes.PREFERRED,0), // Separator
                new RowSpec(Sizes.DLUY9),
                new RowSpec(RowSpec.FILL,Sizes.PREFERRED,1) // Multiline info message
        };
        
        // Nine columns and nine rows: content sits in odd indices, gaps in even ones, so a span of
        // 9 from column 1 covers the full width.
        FormLayout formLayout = new FormLayout(colSpecs, rowSpecs);
        PanelBuilder builder = new PanelBuilder(formLayout);
        builder.setDefaultDialogBorder();
        CellConstraints constraints = new CellConstraints();		// used for building
        
        builder.addSeparator(fResBundle.getString("autoborrow.title"), constraints.xyw(1, 1, 9));
        
        builder.addLabel(fResBundle.getString("borrow.period.text"), constraints.xy(1, 3));
        
        // Create Spinner for selecting borrow time (1 to max allowed)
        builder.add(createNumberSpinner(), constraints.xy(3, 3));
        
        // Update offset String next to SpinnerSelector upon initialization.
        updateBorrowDateString();
        
        // Add offset to current date String
        builder.add(fDateString, constraints.xy(5, 3));
        
        // Create On/Off buttons
        createButtons();
        // The buttons referenced here exist only after createButtons() runs just above.
        builder.add(
                ButtonBarFactory.buildRightAlignedBar(fBorrowOnButton, fBorrowOffButton),
                constraints.xyw(1, 5, 9));
        
        // Add a line separator for the info message
        builder.add(createInfoPanelSeparatorPlaceholder(), constraints.xyw(1, 7, 9));
        
        // Add info message
        builder.add(createInfoPanel(), constraints.xyw(1, 9, 9));
        
        // Build and return the panel.
        return builder.getPanel();
    }
    
    // Create the number spinner with default (initial) value.
    private JSpinner createNumberSpinner() {
        // The model is set here rather than in the constructor. Setting a model gives the spinner
        // a new default editor, so the text field below must be fetched after this call.
        fNumDaysSpinner.setModel(fSpinnerModel);
        
        /**
         * The JFormattedTextField used by the editor in this Spinner Selector
         * Set editable to true, and commitsOnValidEdits to format on valid edits to get live update
         * of the offset date display when selecting between 1 and max number of days that are
         * manually input by the user.
         */
        final JFormattedTextField textField =  ((JSpinner.DefaultEditor)fNumDaysSpinner.getEditor()).getTextField();
        // Each valid keystroke is committed to the model straight away, firing the change listener
        // so the return date updates while typing. Keystrokes that would leave an invalid value
        // are refused.
        textField.setEditable(true);
        
        final DefaultFormatter formatter = (DefaultFormatter) textField.getFormatter();
        formatter.setCommitsOnValidEdit(true);
        formatter.setAllowsInvalid(false);
        
        /**
         * Add a focus listener to auto select on gain focus.
         */
        textField.addFocusListener(new FocusAdapter(){
            @Override
            public void focusGained(FocusEvent e) {
                 // Deferred to the event queue so the selection is made after the focus event has
                 // been fully handled; selecting immediately can be lost to later caret updates.
                 SwingUtilities.invokeLater(new Runnable()
                 {
                   public void run()
                   {
                     textField.selectAll();
                   }
                 });
               }
               @Override
               public void focusLost(FocusEvent e) {
                 // Not used.
               }
        });
        
        
        /**
         * Add a listener that updates the currently selected date offset text field
         * Takes the spinner selection value and uses that to update the text
         *
         */
        fNumDaysSpinner.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent e) {
		        // The cast holds because the model was built from int values and so holds Integer
		        // objects.
		        Integer x = (Integer)((JSpinner)e.getSource()).getValue();
		        fBorrowForDays = x.intValue();
		        updateBorrowDateString();
			}
		});
        
        return fNumDaysSpinner;
    }
    
    /**
     * Rebuilds the "until" text from the current day count. The resource string carries a {0}
     * placeholder that receives the formatted return date.
     */
    private void updateBorrowDateString() {
        StringBuffer sb = new StringBuffer();
        
        // Complete string provided by resource file
        String offsetText = fResBundle.getString("borrow.date.string.until");

        // Insert the locale formatted return date into the resource string
        MessageFormat msgFormat = new MessageFormat(offsetText);  
        // MessageFormat treats single quotes as escapes, so any apostrophe in the resource text
        // has to be doubled.
        String str = msgFormat.format( new Object[] {getDisplayDateString()} );   // pass the displayDateString that uses spinnerModel data
        sb.append(str);         	// start of offset

        // Apply the new updated String
        fDateString.setText(sb.toString());
        
        // repaint the JLabel
        fDateString.revalidate();
        // The new text can have a different width, hence the revalidate before the repaint.
        fDateString.repaint();
    }
    
    // creates the on / off buttons
    private void createButtons() {
        fBorrowOnButton = new MJButton(fResBundle.getString("button.turnborrowon"));
        fBorrowOnButton.setName(TURNON_BUTTON_NAME);
        fBorrowOnButton.setMnemonic(KeyEvent.VK_N);
        // These command strings must match the ones compared in actionPerformed.
        fBorrowOnButton.setActionCommand("ON");
        fBorrowOnButton.addActionListener(this);
        
        fBorrowOffButton = new MJButton(fResBundle.getString("button.turnborrowoff"));
        fBorrowOffButton.setName(TURNOFF_BUTTON_NAME);
        fBorrowOffButton.setMnemonic(KeyEvent.VK_O);
        fBorrowOffButton.setActionCommand("OFF");
        fBorrowOffButton.addActionListener(this);
    }
    
    // The line between the buttons and the info message.
    private JComponent createInfoPanelSeparatorPlaceholder() {
        return new JSeparator();
    }

    // creates the info panel.  Info panel is part of the series of panels so no need to create as panel, just return JComponent
    // this is a multiline label used to display the auto borrow information below the panel.
    private JComponent createInfoPanel() {
        fInfoText = new MJMultilineLabel(fResBundle.getString("autoborrow.on.messageline1"), true);
        fInfoText.setName(INFO_MULTILINELABEL_NAME);
        fInfoText.append(fResBundle.getString("autoborrow.on.messageline2"));
        fInfoText.append(fResBundle.getString("autoborrow.on.messageline3"));
        // Hidden until showInfoPanel is called.
        fInfoText.setVisible(false);
        
        return fInfoText;
    }
    
    // AUTO BORROW INTERFACE IMPLEMENTATIONS
    
    /**
     * Main interface:  Build, add to container and return the resulting panel
     * Interface: method definition in AutoBorrowView Interface
     */
    @Override
    public JPanel createSubPanelView() {
        // Must run before any enable, disable, show or hide method, since the buttons and info
        // text are only created during this build.
        autoBorrowPanel = buildSubPanel();
        
        autoBorrowPanel.setName(AUTOBORROW_PANEL_NAME);
        
		// Disable off Button initially
        disableOffButton();
        return autoBorrowPanel;
    }
    
    // enable the On button (for auto borrow)
    @Override
    public void enableOnButton(){
        fBorrowOnButton.setEnabled(true);
    }
    
    // disable the On button (for auto borrow)
    @Override
    public void disableOnButton(){
        fBorrowOnButton.setEnabled(false);
    }
    
    // enable the Off button (for auto borrow)
    @Override
    public void enableOffButton(){
        fBorrowOffButton.setEnabled(true);
    }
    
    // disable the Off button (for auto borrow)
    @Override
    public void disableOffButton(){
        fBorrowOffButton.setEnabled(false);
    }
    
    // enable the Spinner Selector (for auto borrow)
    @Override
    public void enableDaysSpinner(){
        fNumDaysSpinner.setEnabled(true);
    }
    
    // disable the Spinner Selector (for auto borrow)
    @Override
    public void disableDaysSpinner(){
        fNumDaysSpinner.setEnabled(false);
    }
    
    // show the info panel
    @Override
    public void showInfoPanel(){
        fInfoText.setVisible(true);
    }
    
    // hide the info panel
    @Override
    public void hideInfoPanel(){
        fInfoText.setVisible(false);
    }
    
    // ActionListener method
    // This method is responsible for calling appropriate action method on / off when selected
    @Override
    public void actionPerformed(ActionEvent e){
        
        // Any command other than "ON" or "OFF" is ignored.
        if (e.getActionCommand().equals("ON")) {
            fController.turnBorrowModeOn();
        }
        
        if (e.getActionCommand().equals("OFF")) {
            // Set cursor wait here for potential longer operations
	    try {
            // The finally restores the normal cursor even if turnBorrowModeOff throws.
            autoBorrowPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fController.turnBorrowModeOff();
	    }
	    finally {
            autoBorrowPanel.setCursor(Cursor.getDefaultCursor());
            }
        }
    }
    
    /**
     * Supply the controller with the selected number of days for borrowing using Auto Borrow
     * Interface: method definition in AutoBorrowView Interface
     */
    @Override
    public int getNumDaysSelected() {
        // The last value committed by the spinner, and 1 until the user changes it.
        return fBorrowForDays;
    }
    
    /**
     * Create the current displayDateString that is used for checking initial get and for updating when spinner selector adjusts the numDays selected
     */
    private String getDisplayDateString() {
        /**
         * Get the current date from date
         * Use calendar to manipulate days based on spinner
         */
        Calendar cal = Calendar.getInstance();
        
        // add the SpinnerSelector offset
        cal.add(Calendar.DATE, fBorrowForDays-1);
        // Today counts as the first borrowed day, so the offset is days minus one: 1 day shows
        // today's date and 7 days shows the date six days ahead. Formatted in the default locale's
        // medium style.
        Date date = cal.getTime();
        
        // format the date for the user preferred locale date display
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return df.format(date);
    }
}
