package com.mathworks.mde.licensing.borrowing.view;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mde.licensing.borrowing.controller.BorrowController;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing view for license borrowing: a frame with a borrow-options tab and a status tab, plus Help
 * and Close buttons. User choices go to the BorrowController, and the public methods enable,
 * disable or reset the controls.
 */
public final class MainViewImpl implements MainView{

    private MJFrame mainUIFrame;
    
    /** First radio button */
    private MJRadioButton autoBorrowButton;
    /** Second radio button */
    private MJRadioButton borrowFeatureButton;
    /** Third radio button */
    private MJRadioButton returnFeatureButton;
    /** Dummy radio button */
    private MJRadioButton dummyOptionsButton;

    /** Contains all the controls without the status tab control */
    private MJPanel borrowOptionsPanel;
    
    /** Contains all the status tab controls */
    private MJPanel statusOptionsPanel;
    
    /** Contains all the data display panel */
    private MJPanel dataPanel = new MJPanel();

    /** Contains status tab data panel */
    private MJPanel statusDataPanel = new MJPanel();
    
    private MJMultilineLabel autoBorrowDesc;
    private MJMultilineLabel borrowDesc;
    private MJMultilineLabel returnDesc;
    
    /** Tabbed panel which contains controls for borrow options and status panel */
    private JTabbedPane tabbedPanel;
      
    private BorrowController     borrowController;
    
    private ResourceBundle fResBundle;
    
    /** Listener for close button */
    private CloseActionListener closeListener;
    
    /** Listener for Help button */
    private HelpActionListener helpListener;
    
    /* component names */
    public static final String MAINDIALOG_DIALOG_NAME = "MainDialog";
    public static final String AUTOBORROW_RADIOBUTTON_NAME = "AutoBorrowRadioButton";
    public static final String AUTOBORROWDESC_MULTILINELABEL_NAME = "AutoBorrowDescMultilineLabel";
    public static final String BORROWFEATURE_RADIOBUTTON_NAME = "BorrowFeatureRadioButton";
    public static final String BORROWDESC_MULTILINELABEL_NAME = "BorrowDescMultilineLabel";
    public static final String RETURNFEATURE_RADIOBUTTON_NAME = "ReturnFeatureRadioButton";
    public static final String RETURNDESC_MULTILINELABEL_NAME = "ReturnDescMultilineLabel";
    public static final String CLOSE_BUTTON_NAME = "CloseButton";
    public static final String HELP_BUTTON_NAME  = "HelpButton";
    public static final String STATUS_MULTILINELABEL_NAME = "StatusMultilineLabel";
    public static final String BORROWOPTIONS_PANEL_NAME = "BorrowOptionsPanel";
    public static final String STATUSOPTIONS_PANEL_NAME  = "StatusOptionsPanel";
    public static final String TABBEDPANEL_TABBEDPANE_NAME  = "TabbedPanel";
    public static final String DUMMY_RADIOBUTTON_NAME = "DummyRadioButton";
    /**
     * Each name constant is set on one component, except this one: createSubPanel sets it on
     * whichever data panel it fills, so both panels can carry it.
     */
    public static final String TARGET_PANEL_NAME = "TagetPanel";
       
    public MainViewImpl(final BorrowController borrowController, final ResourceBundle resBundle ){
        super();
        this.borrowController = borrowController;
        fResBundle = resBundle;
        // These must exist before createTabbedPanel builds the Help and Close buttons that
        // register them; otherwise the buttons would get no listener.
        this.closeListener = new CloseActionListener(borrowController);
        this.helpListener = new HelpActionListener(borrowController);
        // Field initializers have already run at this point, so radioListener, tabChangeListener,
        // dataPanel and statusDataPanel are usable even though they are declared further down.
        createTabbedPanel();
    }

    /**
     * Function to create all the UI components for Main View. It creates
     * a tab panel and includes two tabs - one for displaying status, second
     * for all other tasks.
     */
    private void createTabbedPanel() {
        // Every getString call in this class throws MissingResourceException if its key is absent,
        // so the bundle must hold all keys used here.
        mainUIFrame = new MJFrame(fResBundle.getString("main.title"));
                
        int frameWidth = 625;
        int frameHeight = 650;

        mainUIFrame.setName(MAINDIALOG_DIALOG_NAME);
        // The window's close box disposes the frame, whereas closeDialog only hides it.
        mainUIFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        mainUIFrame.setResizable(true);
        mainUIFrame.setFocusCycleRoot(true);

        //create two sub panels - one for borrow option, other for status display
        buildBorrowOptionsPanel();
        // Both panels must exist before the borders and names below are applied to them.
        buildStatusOptionsPanel();
        
        //create a boder for the panel
        Border panelBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        
        borrowOptionsPanel.setBorder(panelBorder);
        borrowOptionsPanel.setName(BORROWOPTIONS_PANEL_NAME);
        statusOptionsPanel.setBorder(panelBorder);
        statusOptionsPanel.setName(STATUSOPTIONS_PANEL_NAME);
 
        //create tabbed panel and add borrow panel and status panel to two tabs
        tabbedPanel = new JTabbedPane();
        tabbedPanel.setName(TABBEDPANEL_TABBEDPANE_NAME);
  
        Sizes.dialogUnitXAsPixel(10, tabbedPanel);
        Sizes.dialogUnitYAsPixel(15, tabbedPanel);
        
        final String tabPanelName1 = fResBundle.getString("main.tab1.title");
        tabbedPanel.addTab(tabPanelName1, null, borrowOptionsPanel);

        // The status tab must stay second, because tabChangeListener and the mnemonic at index 1
        // both depend on it.
        final String tabPanelName2 = fResBundle.getString("main.tab2.title");
        tabbedPanel.addTab(tabPanelName2, null, statusOptionsPanel);
        
        //register change listeners for Tabbed Panel 
        tabbedPanel.addChangeListener(tabChangeListener);
        
        // The change listener above is registered only after both tabs exist, so adding them does
        // not notify the controller. Mnemonic indices follow the addTab order.
        tabbedPanel.setMnemonicAt(0, KeyEvent.VK_B);
        tabbedPanel.setMnemonicAt(1, KeyEvent.VK_S);

        // The scroll pane keeps every control reachable when the frame is resized below its
        // preferred size.
        JScrollPane scrollPanel = new JScrollPane(tabbedPanel);
        scrollPanel.setBorder(null);
        scrollPanel.setWheelScrollingEnabled(true);
        
        mainUIFrame.add(scrollPanel, BorderLayout.CENTER);

        //add help/close button to the frame
        JPanel buttonPanel = createHelpClosePanel();
        mainUIFrame.add(buttonPanel, BorderLayout.SOUTH);

        // The preferred size is set before pack, so pack sizes the frame to 625 x 650 rather than
        // to the content's own preferred size.
        Dimension preferredSize = new Dimension(frameWidth, frameHeight);
        mainUIFrame.setPreferredSize(preferredSize);
        mainUIFrame.pack();
        
        // Centers the frame on screen. This comes after pack because centering uses the packed
        // size.
        mainUIFrame.setLocationRelativeTo(null);
    }

    /**
     * Creates subpanel for radio buttons of the borrow options
     */ 
    private void buildBorrowOptionsPanel() {
        //create a panel and a layout for the dialog panel
        final ColumnSpec[] colSpecs = {
                new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1.0) };
        // Rows alternate between components and gaps. The odd rows 1 to 13 hold the components
        // added below, and the even rows are fixed dialog-unit gaps. Only row 13, the data panel,
        // has weight 1.0, so it alone takes extra height. Adding a control means inserting a row
        // pair and shifting the later row indices.
        final RowSpec[] rowSpecs = { 
                new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0), 
                new RowSpec(Sizes.dluY(2)), 
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0.0),
                new RowSpec(Sizes.dluY(12)), 
                new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0), 
                new RowSpec(Sizes.dluY(2)), 
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0.0),
                new RowSpec(Sizes.dluY(12)), 
                new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0), 
                new RowSpec(Sizes.dluY(2)), 
                new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0),
                new RowSpec(Sizes.dluY(20)),
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 1.0)};
        
        FormLayout layout = new FormLayout(colSpecs, rowSpecs);

        //offset to line up the text with the radio buttons
        final int radioButtonIndent = MJUtilities.getRadioButtonIndent();
        
        //insets for radio button and indented multiline labels
        final Insets controlInsets = new Insets(0, 0, 0, 0);
        final Insets indentedInsets = new Insets(0, radioButtonIndent, 0, 0);

        borrowOptionsPanel = new MJPanel(layout);

        //create the radio buttons
        createRadioButtons();

        // Two constraint objects because the insets differ: buttons use cellConstraints1 with no
        // indent, and descriptions use cellConstraints2, which is indented by the radio button
        // indent.
        final CellConstraints cellConstraints1 = new CellConstraints();
        cellConstraints1.insets = controlInsets;

        final CellConstraints cellConstraints2 = new CellConstraints();
        cellConstraints2.insets = indentedInsets;

        //add radio buttons and their multiline labels to the panel
        borrowOptionsPanel.add(autoBorrowButton, cellConstraints1.xy(1, 1));
        borrowOptionsPanel.add(autoBorrowDesc, cellConstraints2.xy(1, 3));
        borrowOptionsPanel.add(borrowFeatureButton, cellConstraints1.xy(1, 5));
        borrowOptionsPanel.add(borrowDesc, cellConstraints2.xy(1, 7));
        borrowOptionsPanel.add(returnFeatureButton, cellConstraints1.xy(1, 9));
        borrowOptionsPanel.add(returnDesc, cellConstraints2.xy(1, 11));

        //add space for data panel
        borrowOptionsPanel.add(dataPanel, cellConstraints1.xy(1, 13));
    }

    /**
     * Creates radio buttons for borrow options and adds them to a button group 
     */
    private void createRadioButtons() {
        // A ButtonGroup keeps at most one member selected, and a selected member cannot be cleared
        // with setSelected(false). The hidden dummy is in the group so that selecting it leaves
        // all three visible options unselected.
        ButtonGroup rbGroup = new ButtonGroup();
        
        final String radioText1 = fResBundle.getString("main.tab1.rb1");
        autoBorrowButton = new MJRadioButton(radioText1);
        autoBorrowButton.setName(AUTOBORROW_RADIOBUTTON_NAME);
        // Action commands must match the strings tested in radioListener.
        autoBorrowButton.setActionCommand("autoBorrow");
        autoBorrowButton.addActionListener(radioListener);

        final String radioDesc1 = fResBundle.getString("main.tab1.rb1desc");
        autoBorrowDesc = new MJMultilineLabel(radioDesc1, true);
        autoBorrowDesc.setName(AUTOBORROWDESC_MULTILINELABEL_NAME);
        
        final String radioText2 = fResBundle.getString("main.tab1.rb2");
        borrowFeatureButton = new MJRadioButton(radioText2);
        borrowFeatureButton.setName(BORROWFEATURE_RADIOBUTTON_NAME);
        borrowFeatureButton.setActionCommand("byName");
        borrowFeatureButton.addActionListener(radioListener);
        
        final String radioDesc2 = fResBundle.getString("main.tab1.rb2desc");
        borrowDesc = new MJMultilineLabel(radioDesc2, true);
        borrowDesc.setName(BORROWDESC_MULTILINELABEL_NAME);
        
        final String radioText3 = fResBundle.getString("main.tab1.rb3");
        returnFeatureButton = new MJRadioButton(radioText3);
        returnFeatureButton.setName(RETURNFEATURE_RADIOBUTTON_NAME);
        returnFeatureButton.setActionCommand("return");
        returnFeatureButton.addActionListener(radioListener);
        
        final String radioDesc3 = fResBundle.getString("main.tab1.rb3desc");
        returnDesc = new MJMultilineLabel(radioDesc3, true);
        returnDesc.setName(RETURNDESC_MULTILINELABEL_NAME);
        
        //create dummy radio button
        dummyOptionsButton = new MJRadioButton();
        // The dummy has no action listener, so selecting it never reaches the controller.
        dummyOptionsButton.setName(DUMMY_RADIOBUTTON_NAME);
        //make this dummy button invisible
        dummyOptionsButton.setVisible(false);
        
        rbGroup.add(autoBorrowButton);
        rbGroup.add(borrowFeatureButton);
        rbGroup.add(returnFeatureButton); 
        rbGroup.add(dummyOptionsButton);
    }
    
       
    /**
     * Creates subpanel for status view when the tab for status is selected
     */ 
    private void buildStatusOptionsPanel(){
        //create a panel and a layout for the dialog panel
        final ColumnSpec[] colSpecs = {
                new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1.0) };
        final RowSpec[] rowSpecs = { 
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0.0), 
                new RowSpec(Sizes.dluY(4)), 
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0.0), 
                new RowSpec(Sizes.dluY(20)),
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 1.0)};
        
        FormLayout layout = new FormLayout(colSpecs, rowSpecs);
        
        statusOptionsPanel = new MJPanel(layout);
        
        final CellConstraints cs = new CellConstraints();
        
        MJMultilineLabel statusMultiLabel = new MJMultilineLabel();
        statusMultiLabel.setName(STATUS_MULTILINELABEL_NAME);
        final String statusLabelText = fResBundle.getString("statusview.line1");
        statusMultiLabel.setText(statusLabelText);
        
        // Row 1 is left empty. The label sits in row 3 below a 4 dlu gap, and row 5, the only row
        // with weight 1.0, takes the data panel.
        statusOptionsPanel.add(statusMultiLabel,cs.xy(1, 3));
        statusOptionsPanel.add(statusDataPanel, cs.xy(1, 5));
    }

    /**
     * Once an option is selected from Main view, corresponding sub panel view 
     * will be shown. This method will handle that.
     */
    public void createSubPanel(SubPanelView subPanelView) {
        //create a panel and a layout for the dialog panel
        final ColumnSpec[] colSpecs = {
                new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1.0) };
        // A single row with weight 1.0 and top alignment, so the view gets the extra height but
        // sits at the top of the panel.
        final RowSpec[] rowSpecs = { 
                new RowSpec(RowSpec.TOP, Sizes.PREFERRED, 1.0)};
        
        JPanel taragetPanel;
        // Status views go to the status tab's data panel; any other view replaces the borrow tab's
        // data panel.
        if(subPanelView instanceof StatusView){
            taragetPanel = statusDataPanel;
        }else{
            taragetPanel = dataPanel;
        }
        taragetPanel.setName(TARGET_PANEL_NAME);
        // The earlier sub panel is removed first, so each target panel holds at most one view in
        // its single row.
        taragetPanel.removeAll();
        FormLayout layout = new FormLayout(colSpecs, rowSpecs);
        
        taragetPanel.setLayout(layout);
          
        final CellConstraints cellConstraints = new CellConstraints();
        final JPanel subPanelPresentation = subPanelView.createSubPanelView();
        taragetPanel.add(subPanelPresentation, cellConstraints.xy(1, 1));
        
        // Needed after removeAll and add on a shown panel; otherwise the new view is not laid out
        // until a later resize.
        taragetPanel.revalidate();
        taragetPanel.repaint();
        
        mainUIFrame.repaint();
    }

    /**
     * It creates a sub panel for Help button and Close button and it adds them
     *  to the panel.
     * 
     * @return JpPanel containing Help button and Close button after creation
     */
    private JPanel createHelpClosePanel() {
        final String btnTextHelp = fResBundle.getString("button.help");
        MJButton helpButton = new MJButton(btnTextHelp);
        helpButton.setName(HELP_BUTTON_NAME);
        helpButton.addActionListener(helpListener);
        helpButton.setActionCommand("HELP");
        helpButton.setMnemonic(KeyEvent.VK_H); // NOI18N

        final String btnTextClose = fResBundle.getString("button.close");
        MJButton closeBtn = new MJButton(btnTextClose);
        closeBtn.setName(CLOSE_BUTTON_NAME);
        closeBtn.addActionListener(closeListener);
        closeBtn.setActionCommand("CLOSE");
        closeBtn.setMnemonic(KeyEvent.VK_C);
       
        final JPanel panel = ButtonBarFactory.buildCloseHelpBar(closeBtn, helpButton);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return panel;
    }
    
    /**
   * Displays a message in a popup window
   * @param message message to be displayed
   * @param title title of the popup window
   * 
   */
  public void showMessageDialog(String message, String title){
      // UIManager defaults are global, so this OK mnemonic also applies to option panes created
      // later. The value is the key code as a string.
      UIManager.put("OptionPane.okButtonMnemonic", Integer.valueOf(KeyEvent.VK_O).toString());
      
      // The default option gives a single OK button; no icon is shown.
      final JOptionPane msgPane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null);
      final JDialog messageDialog = msgPane.createDialog(mainUIFrame, title);
      messageDialog.setResizable(true);
      
      // createDialog put msgPane in the dialog's content pane. Replacing that with a scroll pane
      // around msgPane lets a long message scroll, and pack then sizes the dialog for the new
      // content.
      JScrollPane jscrollPanel = new JScrollPane(msgPane);
      jscrollPanel.setBorder(null);
      messageDialog.setContentPane(jscrollPanel);
      messageDialog.pack();
      // createDialog returns a modal dialog. Clearing modality before setVisible makes setVisible
      // return at once and leaves the main frame usable.
      messageDialog.setModal(false);
      messageDialog.setVisible(true);
      
  }

  /**
   * Hides the main frame
   * 
   */
  public void closeDialog() {
      // Hides only; the frame and its state are kept, so showInitialView can show it again.
      mainUIFrame.setVisible(false);  
  }
  
  /**
   * Method to set the initial view
   */
  public void showInitialView()
  {
      //enable the auto borrow option      
      autoBorrowButton.setEnabled(true);
      autoBorrowButton.setSelected(false);
      
      //enable the borrow feature option      
      borrowFeatureButton.setEnabled(true);
      borrowFeatureButton.setSelected(false);

      //deselect the return button
      returnFeatureButton.setSelected(false);
      // Selecting the hidden dummy is what clears the visible choice.
      dummyOptionsButton.setSelected(true);
      
      //Clear if any old subpanel is present
      dataPanel.removeAll();
      // Revalidating after removeAll lays out the emptied data panel again.
      borrowOptionsPanel.revalidate();
      borrowOptionsPanel.repaint();
      
      // Runs after the defaults above, so any enabling or disabling it does is kept.
      borrowController.updateRadioButtonStatus();
      
      //set default view to the main tab
      tabbedPanel.setSelectedIndex(0);
      mainUIFrame.validate();
      mainUIFrame.setVisible(true);
  }

  /**
   * method to show the main tab with the auto borrow option selected
   */
  public void showAutoModeOnView()
  {
      tabbedPanel.setSelectedIndex(0);
      mainUIFrame.setVisible(true);
      // setSelected fires no action event, so radioListener and the controller are not called
      // here; only the button state changes.
      autoBorrowButton.setSelected(true);
  }

  /*****************************************************
   * Radio button listener inner class
   *****************************************************/
  private ActionListener radioListener = new ActionListener() {
      // Handles the three visible buttons. The source must be selected, and its action command
      // picks the controller call. Any other command makes no call.
      public void actionPerformed(ActionEvent evt) {
          AbstractButton abstractButton = (AbstractButton)evt.getSource();
          if(abstractButton.isSelected()){
              if(abstractButton.getActionCommand().equals("autoBorrow"))
              {
                  borrowController.setAutoBorrowSelected();
              }
          }
          if(abstractButton.isSelected()){
              if(abstractButton.getActionCommand().equals("byName"))
              {
                  borrowController.setBorrowProductSelected();
              }
          }
          if(abstractButton.isSelected()){
              if(abstractButton.getActionCommand().equals("return"))
              {
                  borrowController.setReturnProductSelected();
              }
          }
      }
  };
  
  /*****************************************************
   * Tabbed panel change listener
   *****************************************************/
  private ChangeListener tabChangeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent changeEvent) {
          JTabbedPane tabbedPane = (JTabbedPane)changeEvent.getSource();
          int index = tabbedPane.getSelectedIndex();
          // Only selecting the status tab (index 1) notifies the controller; going back to the
          // borrow tab does nothing.
          if(index == 1){
              //when status tab is selected, notify borrow controller
              borrowController.setStatusViewSelection();
          }
      }
  };

  /**
   * Method to enable return radial button
   */
  public void enableReturnRadioButton() {
      returnFeatureButton.setEnabled(true);
      returnFeatureButton.setSelected(false);
      // In each enable and disable method, the description label's enabled state follows its
      // button.
      returnDesc.setEnabled(true);
  }

  /**
   * Method to disable return radial button
   */
  public void disableReturnRadioButton() {
     if (returnFeatureButton.isSelected()) {
         dummyOptionsButton.setSelected(true);
     }
     returnFeatureButton.setEnabled(false);  
     returnDesc.setEnabled(false);          
  }

  /**
   * Method to enable autoBorow radio button
   */
  public void enableAutoBorrowRadioButton() {
      autoBorrowButton.setEnabled(true);
      autoBorrowDesc.setEnabled(true);
  }

  /**
   * Method to disable autoBorrow radio button
   */
  public void disableAutoBorrowRadioButton() {
     autoBorrowButton.setEnabled(false);  
     autoBorrowDesc.setEnabled(false);          
  }

  /**
   * Method to enable borrowFeature radio button
   */
  public void enableBorrowFeatureRadioButton() {
      borrowFeatureButton.setEnabled(true);
      borrowDesc.setEnabled(true);
  }

  /**
   * Method to disable borrowFeature radio button
   */
  public void disableBorrowFeatureRadioButton() {
     borrowFeatureButton.setEnabled(false);  
     borrowDesc.setEnabled(false);          
  }

  /**
   * returns main UI frame
   */
  public JFrame getMainUIFrame(){
      return mainUIFrame;
  }
}
