/*
 * Keeps one window per dataset, plus one for defaults, where the user picks how data are split
 * into bins: the Freedman or Scott rule, a bin count, integer bins, or a fixed width with
 * automatic or specified placement. A lazily created singleton listens for tool clearing and for
 * dataset renames and deletions. It holds two parallel vectors, so dataset index i always matches
 * dialog index i. Each dialog asks MATLAB through dfswitchyard for its starting values, plus a
 * preview image for a dataset, and fills its controls on the Swing event thread. On OK it
 * validates the input, may copy the settings into the defaults dialog and other open dialogs,
 * sends them to MATLAB and closes.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The constructor registers the instance with both managers. dfToolClearing nulls the static
 * reference and drops the dataset listener, so the next getBinWidth builds a fresh instance with
 * fresh registrations.
 */
public class BinWidth implements DataSetsListener, DFToolClearListener {
    
    /**
     * Parallel to fDialogs: the entry at index i here is the dataset shown by the dialog at index
     * i there, so every add or remove must touch both vectors at the same index.
     */
    private Vector fDataSets = new Vector();            // Vector containing UDDObjects
    /**
     * Holds only dataset dialogs; the defaults dialog is tracked separately in defaultDialog.
     */
    private Vector fDialogs = new Vector();             // Vector containing DisplayBinWidth frames
    
    /**
     * Reset to null by dfToolClearing, which makes getBinWidth create a new instance on its next
     * call.
     */
    static BinWidth binWidth = null;                    // BinWidth class
    /**
     * The single defaults window, shared through this static field. displayDefaultBinWidth sets
     * it, and deleteDisplay or dfToolClearing clears it.
     */
    static DisplayBinWidth defaultDialog = null;        // Default Display Bin Width frame
    
    // Returns the BinWidth class
    public static BinWidth getBinWidth() {
        // The instance is created on first request rather than at class load.
        if (binWidth == null) {
            binWidth = new BinWidth();
        }
        return binWidth;
    }
    
    public BinWidth() {
        // Sign up for events
        DFToolClearManager.getDFToolClearManager().addListener(this);
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);
    }
    
    /**
     * Forgets every dialog and the singleton without disposing the windows. A dialog closed after
     * this is not found in fDialogs, and deleteDisplay checks for that case.
     */
    public void dfToolClearing() {
    	// Remove the DataSets Listener
        DataSetsManager.getDataSetsManager().removeDataSetsListener(this);
        // Clear the Data Sets
        fDataSets.removeAllElements();
        // Clear the Bin Width Dialogs
        fDialogs.removeAllElements();
        // Clear the Bin Width
        binWidth = null;
        if(defaultDialog != null) {
        	defaultDialog = null;
        }
    }
        
    /**
     * Constructing the dialog is enough to show it: the constructor starts the MATLAB request
     * whose completion packs, centers and shows the frame. A later call only brings the existing
     * window forward.
     */
    public void displayDefaultBinWidth() {
                
        if(defaultDialog == null) {
            defaultDialog = new DisplayBinWidth();
        } else {
        	defaultDialog.toFront();
        	defaultDialog.setVisible(true);
        }
    }
    
    /**
     * The dialog is keyed on the UDDObject rather than the name, so a rename reported through
     * dataSetsStateChanged does not lead to a second dialog for the same dataset. The new dialog
     * is stored at once, but it becomes visible only when MATLAB's reply reaches initGUI.
     */
    public void displayBinWidth(String dataSetName) {
        
        // Get the UDDObject
        UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);
          
        // Does the Display Bin Width frame exist ?
        int dialogIndex = fDataSets.indexOf(dataSet);
        // An index of -1 means no dialog is open yet for this dataset.
        if(dialogIndex == -1) {
        	// No, add it and display it
            DisplayBinWidth dialog = new DisplayBinWidth(dataSetName, dataSet);
            // Add the Data Set
            fDataSets.addElement(dataSet);
            // Add the dialog
            fDialogs.addElement(dialog);
        } else {
        	// Yes, display it at the front and active
        	DisplayBinWidth dialog = (DisplayBinWidth)fDialogs.elementAt(dialogIndex);
        	dialog.toFront();
        	dialog.setVisible(true);
        }                
    }
    
    /**
     * Other state codes, and changes that carry a null old or new name, are ignored. The dialog is
     * found at the same index in fDialogs as the dataset in fDataSets.
     */
    public void dataSetsStateChanged(UDDObject dataSetChanged, int stateChanged,
                                     String oldValue, String newValue) {
 
       // State 2 is a dataset name change
       if(stateChanged == 2 && oldValue != null && newValue != null) {
          // Find the datasets in vector whenever there is a name change
          int dialogIndex = fDataSets.indexOf(dataSetChanged);
          if(dialogIndex != -1) {
          	  // Set the Dataset Label to the new dataset name
	  		  DisplayBinWidth dialog = (DisplayBinWidth)fDialogs.elementAt(dialogIndex);
	  		  // setDataSetLabel decides whether the label change must be queued onto the Swing
	  		  // event thread.
	  		  dialog.setDataSetLabel(newValue);
          }
       }
    }
    
    // DataSetDeleted method for DataSetsListener
    public void dataSetsDeleted(UDDObject[] dataSetsDeleted, String[] dataSetsNames) {
          // Delete the dataset.
       for(int i = 0; i < dataSetsDeleted.length; i++) {
          // Find the datasets in vector
          int dialogIndex = fDataSets.indexOf(dataSetsDeleted[i]);

          // deleteDisplay removes the pair from both vectors and disposes the window. The loop
          // runs over the deleted array and looks each dataset up again with indexOf, so the
          // shrinking vectors cause no skipped entries.
          if(dialogIndex != -1) {
	  	  	 DisplayBinWidth dialog = (DisplayBinWidth)fDialogs.elementAt(dialogIndex);
	  	  	 dialog.deleteDisplay();
	      }
       }
    }

    /********************************************************************
     * Display the Bin Width dialog
     ********************************************************************/
    class DisplayBinWidth extends DFFrame { 
        
        /**
         * Assigned from df.MATLAB in the constructor; all requests to dfswitchyard go through it.
         */
        private Matlab fMatlab;                                   // MATLAB
        private DistributionFitting df = DistributionFitting.getDistributionFitting();
        private MJLabel fDataSetNameLabel = new MJLabel();        // DataSet name label
        private String dataSetName;
        /**
         * Freedman starts selected only until MATLAB's reply is applied by updateGUI.
         */
        private DFRadioButton fFreedmanRB = new DFRadioButton("Freedman", true); // Freedman radio button
        private DFRadioButton fScottRB = new DFRadioButton("Scott");        // Scott radio button
        private DFRadioButton fNumBinsRB = new DFRadioButton("NumBins");    // Number of bins radio button
        /**
         * Six columns wide, like the other two text fields.
         */
        private MJTextField fNumBinsTF = new MJTextField(6);           // Number of bins text field
        private DFRadioButton fIntegersRB = new DFRadioButton("Integers");  // Integers radio button
        private DFRadioButton fBinWidthRB = new DFRadioButton("BinWidth");  // Bin Width radio button        
        private MJTextField fBinWidthTF = new MJTextField(6);          // Bin Width text field
        /**
         * The two placement buttons share their own group, so exactly one placement stays chosen
         * whichever rule is active.
         */
        private DFRadioButton fBinWidthAnyRB = new DFRadioButton("BinWidthAny", true); // Bin Width Any radio button
        private DFRadioButton fBinWidthSpecifyRB = new DFRadioButton("BinWidthSpecify"); // Bin Width Specify radio button
        private MJTextField fBinWidthSpecifyTF = new MJTextField(6);   // Bin Width Specify text field
        private DFCheckBox fApplyToAllCB = new DFCheckBox("applyToAll", false); // Apply to all datasets check box
        private DFCheckBox fSaveAsDefaultCB = new DFCheckBox("saveAsDefault", false); // Save as default check box
        /**
         * Sized 180 by 180 in layoutBinWidth, the same size requested from MATLAB for the preview
         * image.
         */
        private MJLabel fPreviewLabel = new MJLabel(); // Preview label
        /**
         * Labelled with the cancel key but wired to deleteDisplay; fApply is labelled OK and runs
         * OKAction.
         */
        private DFButton fClose = new DFButton("button.cancel");      // Close button
        private DFButton fApply = new DFButton("button.OK");          // Apply button
        private DFButton fUpdatePreview = new DFButton("button.updatePreview");   // Update preview button
        private DFButton fHelp = new DFButton("button.help");         // Help button
        /**
         * Self reference set first in the constructor and used by the window listener and initGUI.
         */
        private DisplayBinWidth displayBinWidth;                  // Display Bin Width frame
        /**
         * A null dataset marks the defaults dialog; layout, preview, the setDefault flag and
         * deleteDisplay all branch on it.
         */
        private UDDObject dataSet;                                     // The dataset
        /**
         * The same layout instance is shared by infoPanel and the indented binWidthPanel.
         */
        private VertFlowLayout vertFlowLayout = new VertFlowLayout(0, 0, -6);
        /**
         * Assigned again in the constructor before the layout is set.
         */
        private Container contentPane = getContentPane();         // ContentPane
        private MJPanel infoPanel = new MJPanel(vertFlowLayout);  // Info panel
        
        // Constants for bin rules
        private final int RULE_FREEDMAN = 1;
        private final int RULE_SCOTT = 2;
        private final int RULE_NUM_BINS = 3;
        private final int RULE_INTEGERS = 4;
        private final int RULE_WIDTH = 5;
        
        // Constants for bin width placement
        private final int RULE_WIDTH_PLACEMENT_AUTO = 1;
        private final int RULE_WIDTH_PLACEMENT_SPECIFY = 2;
        
        // Indices into an array 
        private final int RULE_INDEX = 0;
        private final int NUM_BINS_INDEX = 1;
        private final int WIDTH_INDEX = 2;
        private final int WIDTH_CHOICE_INDEX = 3;
        private final int WIDTH_SPECIFY_INDEX = 4;
        private final int APPLY_TO_ALL_INDEX = 5;
        private final int SET_DEFAULT_INDEX = 6;
        private final int PREVIEW_SOURCE_INDEX = 7;
        
        /**
         * Kept in fields so that enableListeners can remove exactly the instances it added.
         */
        private TextFieldListener fNumBinsTFListener;               
        private TextFieldListener fBinWidthBinsTFListener;          
        private TextFieldListener fBinWidthSpecifyTFListener;      
        private RadioActionSetParentListener fBinWidthAnyRBListener;
        private RadioActionSetParentListener fBinWidthSpecifyRBActionListener;                 
        private RadioItemSetParentListener fBinWidthSpecifyRBItemListener;     
        private RadioActionRequestFocusListener fNumBinsFocusListener;
        private RadioActionRequestFocusListener fBinWidthFocusListener; 
        private RadioActionRequestFocusListener fBinWidthSpecifyFocusListener; 
        private RadioActionEnableChildListener fBinWidthEnableChildListener;    
        private RadioItemEnableChildListener fBinWidthEnableChildItemListener;    
        
        /**
         * The defaults dialog: an empty name and a null dataset.
         */
        public DisplayBinWidth() {
        	this("", (UDDObject)null);
        }
        
        // Constructor
        public DisplayBinWidth(String dataSetName, UDDObject dataSet) {
        	// Must be set before the window listener and any MATLAB reply use it.
        	displayBinWidth = this;
            this.dataSetName = dataSetName;
            this.dataSet = dataSet;
            
            // Close the window
        	displayBinWidth.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent evt) {
                    // Closing from the window frame also goes through deleteDisplay, so the
                    // vectors or the default reference are cleared as well.
                    deleteDisplay();
                }
            });
            
            // The title and dataset label depend on whether this is the defaults dialog or a
            // dataset dialog.
            if(this.dataSet == null) {
                // Set the frame title
                setTitle(DistributionFitting.getString("title.defaultBinWidth"));            
            } else {
                // Set the dataset label
                fDataSetNameLabel.setText(DistributionFitting.getString("label.dataset")
                                       + " " + this.dataSetName);
                // Set the frame title
                setTitle(DistributionFitting.getString("title.binWidth"));
            } 
            
	        // Set this components name
	        setName("Set Bin Width");
	
            // Reference to the MATLAB
            fMatlab = df.MATLAB;

            // The layout must be set here before layoutBinWidth adds to the center, east and south
            // regions.
            contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            // Setup the button groups
            setupButtonGroups();
            // Setup bin width dialog
            layoutBinWidth();
            // Initialize the panel
            initPanel();
            // Register textfield document listener
            fNumBinsTFListener = new TextFieldListener(new Object[]{fNumBinsRB});
            // Typing a width selects the bin-width rule button.
            fBinWidthBinsTFListener = new TextFieldListener(new Object[]{fBinWidthRB});
            // Typing a placement value selects both the specify button and its parent bin-width
            // rule button. These are in different groups, so both stay selected.
            fBinWidthSpecifyTFListener = new TextFieldListener(new Object[]{fBinWidthSpecifyRB,
                                                                          fBinWidthRB });
            // Register radio buttons listeners.
            fBinWidthAnyRBListener = new RadioActionSetParentListener();          
            // Listeners are only built here. enableListeners(true) attaches them at the end of
            // updateGUI, so the controls stay unwired until MATLAB's first reply has been applied.
            fBinWidthSpecifyRBActionListener = new RadioActionSetParentListener();                                  
            fBinWidthSpecifyRBItemListener = new RadioItemSetParentListener();  

            // Each focus listener moves the caret into the text field that belongs to its radio
            // button.
            fNumBinsFocusListener = new RadioActionRequestFocusListener(fNumBinsTF); 
            
            fBinWidthFocusListener = new RadioActionRequestFocusListener(fBinWidthTF);    
            
            fBinWidthSpecifyFocusListener = new RadioActionRequestFocusListener(fBinWidthSpecifyTF);    
            
            fBinWidthEnableChildListener = new RadioActionEnableChildListener();
            fBinWidthEnableChildItemListener = new RadioItemEnableChildListener();

            // Register buttons listeners.
            ButtonListener buttonListener = new ButtonListener();                       
            // One shared listener dispatches on the event source.
            fClose.addActionListener(buttonListener);
            fApply.addActionListener(buttonListener);
            fUpdatePreview.addActionListener(buttonListener);                                          
            fHelp.addActionListener(buttonListener);                                          
            // Register listeners
            fNumBinsTF.addActionListener(buttonListener);                       
            fBinWidthTF.addActionListener(buttonListener);
            fBinWidthSpecifyTF.addActionListener(buttonListener);

        } 
        
        // Turn listeners on and off
        private void enableListeners(boolean on) {
        	// Called with false at the start of updateGUI and with true at its end. This keeps
        	// programmatic setText and setSelected calls from firing these listeners. Otherwise,
        	// filling the bin-count text would select fNumBinsRB even when MATLAB sent the Scott
        	// rule. Calls must alternate, or each listener gets attached twice.
        	if(on) {
                // Bin Width listeners
                fNumBinsTF.getDocument().addDocumentListener(fNumBinsTFListener);                       
                fBinWidthTF.getDocument().addDocumentListener(fBinWidthBinsTFListener);
                fBinWidthSpecifyTF.getDocument().addDocumentListener(fBinWidthSpecifyTFListener);
                fBinWidthAnyRB.addActionListener(fBinWidthAnyRBListener);          
                fBinWidthSpecifyRB.addActionListener(fBinWidthSpecifyRBActionListener);                                  
                fBinWidthSpecifyRB.addItemListener(fBinWidthSpecifyRBItemListener);
                fNumBinsRB.addActionListener(fNumBinsFocusListener);
                fBinWidthRB.addActionListener(fBinWidthFocusListener);
                fBinWidthRB.addActionListener(fBinWidthEnableChildListener);            
                fBinWidthRB.addItemListener(fBinWidthEnableChildItemListener);            
                fBinWidthSpecifyRB.addActionListener(fBinWidthSpecifyFocusListener);               
	        } else {
                // Bin Width listeners
                fNumBinsTF.getDocument().removeDocumentListener(fNumBinsTFListener);                       
                fBinWidthTF.getDocument().removeDocumentListener(fBinWidthBinsTFListener);
                fBinWidthSpecifyTF.getDocument().removeDocumentListener(fBinWidthSpecifyTFListener);
                fBinWidthAnyRB.removeActionListener(fBinWidthAnyRBListener);          
                fBinWidthSpecifyRB.removeActionListener(fBinWidthSpecifyRBActionListener);                                  
                fBinWidthSpecifyRB.removeItemListener(fBinWidthSpecifyRBItemListener);
                fNumBinsRB.removeActionListener(fNumBinsFocusListener);
                fBinWidthRB.removeActionListener(fBinWidthFocusListener);
                fBinWidthRB.removeActionListener(fBinWidthEnableChildListener);            
                fBinWidthRB.removeItemListener(fBinWidthEnableChildItemListener);            
                fBinWidthSpecifyRB.removeActionListener(fBinWidthSpecifyFocusListener);               
	        	
	        }        	
        }
        
        // Set up the buttons for the DisplayBinWidthRule frame
        private void setupButtonGroups() {
            
        	// Create the button group for the bin rule radio buttons
            ButtonGroup binRuleRBGroup = new ButtonGroup();
            // The five rule buttons are mutually exclusive. The placement buttons form a separate
            // group so the placement choice survives a change of rule.
            binRuleRBGroup.add(fFreedmanRB);
            binRuleRBGroup.add(fIntegersRB);
            binRuleRBGroup.add(fScottRB);
            binRuleRBGroup.add(fNumBinsRB);
            binRuleRBGroup.add(fBinWidthRB);
            // Create the button group for the bin width radio button
            ButtonGroup binWidthRBGroup = new ButtonGroup();
            binWidthRBGroup.add(fBinWidthAnyRB);
            binWidthRBGroup.add(fBinWidthSpecifyRB);
        }
        
        // Layout the Bin Width dialog
        private void layoutBinWidth() {
            
            // Info panel contains all the choices
            FlowLayout binFlowLayout = new FlowLayout(FlowLayout.LEFT);                

            // A 15-pixel left inset for all choices.
            infoPanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 5)));            

            // For a dataset, display the dataset label
            if(dataSet != null) {
                // Dataset label
                MJPanel panel = new MJPanel(binFlowLayout);
                // The dataset name row appears only for dataset dialogs.
                panel.add(fDataSetNameLabel);
                infoPanel.add(panel);
            }
            
            // Freedman rule
            MJPanel panel = new MJPanel(binFlowLayout);
            // Each choice sits in its own left-aligned row panel, stacked by the vertical flow
            // layout.
            panel.add(fFreedmanRB);                      
            infoPanel.add(panel);
            
            panel = new MJPanel(binFlowLayout);
            panel.add(fScottRB);                      
            infoPanel.add(panel);
            
            // Number of bins
            panel = new MJPanel(binFlowLayout);
            panel.add(fNumBinsRB);                      
            // The bin-count text field shares the row with its radio button.
            panel.add(fNumBinsTF);                      
            infoPanel.add(panel);
            
            panel = new MJPanel(binFlowLayout);
            panel.add(fIntegersRB);                      
            infoPanel.add(panel);
            
            panel = new MJPanel(binFlowLayout);
            panel.add(fBinWidthRB);                      
            panel.add(fBinWidthTF);            
            infoPanel.add(panel); 
            
            // Bin width indentation panel
            MJPanel binWidthPanel = new MJPanel(vertFlowLayout);
            // The 20-pixel left inset indents the placement choices under the bin-width rule.
            binWidthPanel.setBorder(new EmptyBorder(new Insets(0, 20, 0, 0)));

            panel = new MJPanel(binFlowLayout);
            panel.add(fBinWidthAnyRB);     
            binWidthPanel.add(panel);
            
            panel = new MJPanel(binFlowLayout);
            panel.add(fBinWidthSpecifyRB);                      
            panel.add(fBinWidthSpecifyTF);            
            binWidthPanel.add(panel);

            infoPanel.add(binWidthPanel);             
            
            // Buttons and options in the view panel 
            MJPanel viewPanel = new MJPanel(new BorderLayout());           
            
            // Panel for applyToAll, saveAsDefault check boxes and th preview label         
            Box optionPanel = Box.createVerticalBox();

            JSeparator separator = new JSeparator();
            // Capping the height at the preferred height stops the vertical Box from stretching
            // the separator. The width stays unbounded so the separator spans the box.
            separator.setMaximumSize(new Dimension(Integer.MAX_VALUE, separator.getPreferredSize().height));
            
            optionPanel.add(separator);
            
            panel = new MJPanel(binFlowLayout);
            panel.setBorder(new EmptyBorder(new Insets(0, 15, 0, 5)));
            // Apply-to-all is offered in both the defaults and dataset dialogs.
            panel.add(fApplyToAllCB);
            optionPanel.add(panel);
                                                                     
            // For a dataset, display the save-as-default check box and preview label
            if(dataSet != null) {
            
                // Save-as-default is offered only in a dataset dialog; the defaults dialog always
                // saves as default in OKAction.
                panel = new MJPanel(binFlowLayout);            
                panel.setBorder(new EmptyBorder(new Insets(-5, 15, 0, 5)));
                panel.add(fSaveAsDefaultCB);
                optionPanel.add(panel);
                
                // Preview            
                DFPanel previewPanel = new DFPanel(new BorderLayout());            
                previewPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 0)));
                
                previewPanel.add(new MJLabel(df.getString("label.preview") + ":"), BorderLayout.NORTH);
                panel = new MJPanel(binFlowLayout);
                // The label is fixed at the preview image size, so the dialog keeps its layout
                // before the image arrives.
                fPreviewLabel.setPreferredSize(new Dimension(180,180));
                panel.add(fPreviewLabel);

                // The "Preview:" heading sits above the image row.
                viewPanel.add(previewPanel, BorderLayout.NORTH);
                viewPanel.add(panel, BorderLayout.CENTER);
            }                
            // Panel for the buttons
            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

            // Update preview button is only shown for a dataset
            if(dataSet != null) {
                // The defaults dialog has no preview, so it gets no update button.
                buttonPanel.add(fUpdatePreview);                              
            }
            
            buttonPanel.add(fApply);           
            buttonPanel.add(fClose);                                               
            buttonPanel.add(fHelp);
                
            // Add contentPanel and the buttons to the content pane
            contentPane.add(infoPanel, BorderLayout.CENTER);
            
            if(dataSet != null) {
                // The preview column on the east side exists only for dataset dialogs.
                contentPane.add(viewPanel, BorderLayout.EAST);
            }
            
            // Separator bar
            separator = new JSeparator();
            separator.setMaximumSize(new Dimension(Integer.MAX_VALUE, separator.getPreferredSize().height));
            optionPanel.add(separator);
            
            // The button row goes at the bottom of the south box, after the second separator.
            optionPanel.add(buttonPanel);       
            
            contentPane.add(optionPanel, BorderLayout.SOUTH);
        }

        // Set Data Set label
        public void setDataSetLabel(String dataSetName) {
        	// dataSetsStateChanged may be called on the MATLAB thread. In that case the label
        	// change is queued onto the Swing event thread; otherwise it is applied directly.
        	if(NativeMatlab.nativeIsMatlabThread()) {
        		SwingUtilities.invokeLater(new RunnableSetDataSetLabel(df.getString("label.dataset") + 
        				                                               " " + dataSetName));
        	} else {
                // Change the dataset label
                fDataSetNameLabel.setText(df.getString("label.dataset") + 
                                          " " + dataSetName);        		
        	}
        }
        
        // Runnable to set the Data Set Label
        private class RunnableSetDataSetLabel implements Runnable {
        	/**
        	 * The full label text, built before queuing so the runnable only sets it.
        	 */
        	String label;
        	
        	public RunnableSetDataSetLabel(String label) {
        		this.label = label;
        	}
        	
        	public void run() {
                // Change the dataset label
                fDataSetNameLabel.setText(label);
        	}
        }
        
        // Initialize panel
        public void initPanel() {
        	
            // Both branches return at once, and the reply arrives later in the observer. The count
            // passed (7 or 8) matches the slots initGUI reads: seven settings, plus the preview
            // image for a dataset.
            if(dataSet == null) {
                // Set the bin width to the default bin width
            	fMatlab.fevalConsoleOutput("dfswitchyard",
                        				   new Object[] {"dfgetbinwidthdefaults"},
                                           7, new CompletionObserver() {
                                        	   // The completion code is not inspected;
                                        	   // commandStatus is cast straight to Object[] and
                                        	   // handed on.
                                        	   public void completed(int completionCode, Object commandStatus) {
                                        	       safeInitGUI((Object[])commandStatus);
                                         	   }
                                           });                                        
            } else {
                // Initialize the GUI and the preview label
                fMatlab.fevalConsoleOutput("dfswitchyard", 
                                           new Object[] {"dfbinwidthpreview", dataSet,
                                                         new Integer(180), new Integer(180)},
                                           8, new CompletionObserver() {
                                        	   public void completed(int completionCode, Object commandStatus) {
                                        	       safeInitGUI((Object[])commandStatus);
                                         	   }
                                           });
                                        
            }
        }
        
        /**
         * Also called on other dialogs from OKAction, to copy settings into the defaults dialog or
         * other open dialogs. Listeners are off for the whole body, so none of the setText or
         * setSelected calls triggers reselection or enabling.
         */
        private void updateGUI(int ruleRB, String numBinsValue, String binWidthValue,
        		               int binWidthRuleRB, String binWidthSpecifyValue, 
        		               boolean applyToAll, boolean saveAsDefault) {
                	
        	enableListeners(false);

            fNumBinsTF.setText(numBinsValue);
            fBinWidthTF.setText(binWidthValue);
            fBinWidthSpecifyTF.setText(binWidthSpecifyValue);

            // Any placement code other than 1 selects "specify"; for example, 2 does.
            if(binWidthRuleRB == RULE_WIDTH_PLACEMENT_AUTO) {
                fBinWidthAnyRB.setSelected(true);
            } else {
                fBinWidthSpecifyRB.setSelected(true);
            }
                        
            // The placement buttons are enabled only for the width rule. For example, rule 3
            // leaves them disabled while still showing the stored placement.
            boolean enabled = (ruleRB == RULE_WIDTH);
            fBinWidthAnyRB.setEnabled(enabled);
            fBinWidthSpecifyRB.setEnabled(enabled);
                            
            // Selecting a button in the rule group deselects the others.
            switch(ruleRB) {
             case RULE_FREEDMAN:
                 // Select the Freedman radio button
                 fFreedmanRB.setSelected(true);
                 break;
             case RULE_SCOTT:
                 // Select the Scott radio button
                 fScottRB.setSelected(true);
                 break;
             case RULE_NUM_BINS:
                 // Select the number of bins radio button
                 fNumBinsRB.setSelected(true);
                 break;
             case RULE_INTEGERS:
                 // Select the integers radio button
                 fIntegersRB.setSelected(true);
                 break;
             case RULE_WIDTH:
                 // Select the bin width radio button
                 fBinWidthRB.setSelected(true);
                 break;
             default:
                 // Select the default - Freedman radio button
                 fFreedmanRB.setSelected(true);
            }

            // Do we apply it to all datasets ?
            fApplyToAllCB.setSelected(applyToAll);

            // Do we save the bin width as default ?
            fSaveAsDefaultCB.setSelected(saveAsDefault);                

            // Add listeners back
            enableListeners(true);            
        }

        // Initialize the GUI in a safe thread
        private void safeInitGUI(Object[] commandStatus) {
                        
        	// MATLAB replies may arrive off the Swing event thread; Swing components are then
        	// updated through invokeLater.
        	if(SwingUtilities.isEventDispatchThread()) {
        		initGUI(commandStatus);
        	} else {
                SwingUtilities.invokeLater(new RunnableInitGUI(commandStatus));
        	}
        }

        // Runnable used to initialize the GUI in a safe thread
        private class RunnableInitGUI implements Runnable {
        	/**
        	 * The raw result array from MATLAB, passed unchanged to initGUI.
        	 */
        	Object[] data;
        	
        	public RunnableInitGUI(Object[] data) {
        		this.data = data;
        	}
        	
        	public void run() {
        		initGUI(data);
        	}
        }
        
        // Actual GUI initialization
        private void initGUI(Object[] commandStatus) {
            
            // RuleRB
            int ruleRB = (int)((double[])commandStatus[RULE_INDEX])[0];
            // numBinsValue
            String numBinsValue = (String)commandStatus[NUM_BINS_INDEX];
            // binWidthValue
            String binWidthValue = (String)commandStatus[WIDTH_INDEX];
            // binWidthRuleRB
            int binWidthRuleRB = (int)((double[])commandStatus[WIDTH_CHOICE_INDEX])[0];
            // binWidthSpecifyValue
            String binWidthSpecifyValue = (String)commandStatus[WIDTH_SPECIFY_INDEX];
            // applyToAll
            boolean applyToAll = ((boolean[])commandStatus[APPLY_TO_ALL_INDEX])[0];
            // saveAsDefault
            boolean saveAsDefault = ((boolean[])commandStatus[SET_DEFAULT_INDEX])[0];                                                        
            // update GUI 
            updateGUI(ruleRB, numBinsValue, binWidthValue, binWidthRuleRB, 
            		  binWidthSpecifyValue, applyToAll, saveAsDefault);

            // The reads above expect one-element double arrays for the two codes (e.g. 3.0
            // truncated to 3), one-element boolean arrays for the two flags and Strings for the
            // texts; any other type throws ClassCastException. Slot 7, a MemoryImageSource, is
            // read only for a dataset dialog.
            if(dataSet != null) {
                // Fill in the preview label
                MemoryImageSource mis = (MemoryImageSource)commandStatus[PREVIEW_SOURCE_INDEX];
                // Update mis
                Image im = fPreviewLabel.createImage(mis);
                // Display the image
                ImageIcon cdfLabel = new ImageIcon(im);
                fPreviewLabel.setIcon(cdfLabel);
                       
            }
            // Display the DisplayBinWidthRule
            displayBinWidth.pack();
            displayBinWidth.setMinimumSize();
            displayBinWidth.center();
            displayBinWidth.setVisible(true);
            
        }
        
        // Button listener
        private class ButtonListener implements ActionListener {
            /**
             * Enter in a text field first runs that field's updateAction, selecting the radio
             * buttons tied to it. A dataset dialog then refreshes its preview; the defaults dialog
             * only updates the selection.
             */
            public void actionPerformed(ActionEvent evt) {
                Component source = (Component)evt.getSource();
                if(source == fClose) {
                    deleteDisplay();
                } else if(source == fApply) {
            	    OKAction();
                } else if(source == fUpdatePreview || 
                		  source == fNumBinsTF || source == fBinWidthTF ||
                		  source == fBinWidthSpecifyTF) {
                	if(source == fBinWidthTF) {
                		fBinWidthBinsTFListener.updateAction();
                	} else if(source == fNumBinsTF) {
                		fNumBinsTFListener.updateAction();
                	} else if(source == fBinWidthSpecifyTF) {
                		fBinWidthSpecifyTFListener.updateAction();
                	}
                    if(dataSet != null) {
            	        updatePreviewAction();
                    }
                } else if (source == fHelp) {
                   // No results are requested and no observer is given, so the call is not
                   // tracked.
                   fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] {"dfhelpviewer", 
                        "set_bin_rules", "setting bin rules"}, 0, (CompletionObserver)null);                
                }
            }              
        }     
        
        /*********************************************************************
         * Set the Radio Button when the Text Field is listening for the events
         ********************************************************************/
        private class TextFieldListener implements DocumentListener {
        	/**
        	 * The radio buttons to select whenever the text changes.
        	 */
        	Object[] buttons;
        	/**
        	 * Scratch field reused by the loop in updateAction.
        	 */
        	DFRadioButton button;
        	ComboInfo comboInfo;
        	
        	public TextFieldListener(Object[] buttons) {
        		this.buttons = buttons;
        	}
        	
        	public void insertUpdate(DocumentEvent de) {
        		updateAction();
            }
            public void removeUpdate(DocumentEvent de) {
        		updateAction();
            }
            
            /**
             * Selecting several buttons in turn works because they belong to different groups: for
             * the placement field, fBinWidthSpecifyRB is selected first, then fBinWidthRB.
             */
            public void updateAction() {
        		for(int i = 0; i < buttons.length; i++) {
        			button = (DFRadioButton)buttons[i];
                    button.setSelected(true);        			            	
                }                            
		    }
            
            /**
             * Attribute changes do not alter the text, so they select nothing.
             */
            public void changedUpdate(DocumentEvent de) { }
        }    
 
        /********************************************************************
         * Set parent radio button to selelction when a child is selected 
         ********************************************************************/
        private class RadioActionSetParentListener implements ActionListener {
        	/**
        	 * Attached to both placement buttons: clicking either one forces the width rule.
        	 */
        	public void actionPerformed(ActionEvent evt) {
        		fBinWidthRB.setSelected(true);
        	}
        }
        
        private class RadioItemSetParentListener implements ItemListener {
        	public void itemStateChanged(ItemEvent evt) {
        		// An item event also fires on programmatic selection, e.g. when the placement text
        		// listener selects the specify button. That is one reason updateGUI switches
        		// listeners off.
        		if(evt.getStateChange() == ItemEvent.SELECTED) {
                    fBinWidthRB.setSelected(true);
        		}
        	}
        }
        
        /********************************************************************
         * Set request focus on the associated text field when radio button
         * is actioned 
         ********************************************************************/        
        private class RadioActionRequestFocusListener implements ActionListener {
        	MJTextField textField;

            RadioActionRequestFocusListener(MJTextField textField) {
                this.textField = textField;
            }
            
        	/**
        	 * Lets the user start typing right after choosing a rule that needs a value.
        	 */
        	public void actionPerformed(ActionEvent evt) {
        		textField.requestFocus();
        	}
        }
        
        /********************************************************************
         * Enable child radio buttons when a parent action is performed 
         ********************************************************************/        
        private class RadioActionEnableChildListener implements ActionListener {
        	/**
        	 * Action events come from user clicks on fBinWidthRB, so this only enables. The item
        	 * listener below also disables the buttons when another rule in the group deselects
        	 * the width rule.
        	 */
        	public void actionPerformed(ActionEvent evt) {
                fBinWidthAnyRB.setEnabled(true);
                fBinWidthSpecifyRB.setEnabled(true);
        	}
        }
        
        /********************************************************************
         * Enable child radio buttons when a parent radio button is selected 
         ********************************************************************/        
        private class RadioItemEnableChildListener implements ItemListener {
        	public void itemStateChanged(ItemEvent evt) {
        		// SELECTED enables both placement buttons; DESELECTED disables them.
        		boolean enabled = (evt.getStateChange() == ItemEvent.SELECTED);
                fBinWidthAnyRB.setEnabled(enabled);
                fBinWidthSpecifyRB.setEnabled(enabled);
        	}
        }

        
        // OK action: Apply button
        private void OKAction() {

            // If validation fails, nothing is applied and the dialog stays open; validValues has
            // already shown the errors.
            if (validValues()) {
                // Save settings as default settings    
            	if(dataSet != null && defaultDialog != null && fSaveAsDefaultCB.isSelected()) {
                    // Only the controls of an open defaults dialog are updated here. The stored
                    // default is set by the MATLAB call below, with setDefault true.
                    defaultDialog.updateGUI(getRuleRB(), fNumBinsTF.getText(),                   
                			                fBinWidthTF.getText(), getBinWidthRB(),     
                			                fBinWidthSpecifyTF.getText(),
                			                fApplyToAllCB.isSelected(),
                			                fSaveAsDefaultCB.isSelected());
                }
                // Apply to all data sets
                if (fApplyToAllCB.isSelected()) {                    
                	// Loops over fDialogs but reads fDataSets at the same index, which relies on
                	// the vectors staying parallel. This dialog's own dataset is skipped.
                	for(int i = 0; i < fDialogs.size(); i++) {
              		    if((UDDObject)fDataSets.elementAt(i) != dataSet) {
              		    	UDDObject applyTo = (UDDObject)fDataSets.elementAt(i);
	                		// Update the bin width settings for all other opened datasets
	                        ((DisplayBinWidth)fDialogs.elementAt(i)).updateGUI(getRuleRB(), fNumBinsTF.getText(),                   
	                    			                                           fBinWidthTF.getText(), getBinWidthRB(),     
	                    			                                           fBinWidthSpecifyTF.getText(),
	                    			                                           fApplyToAllCB.isSelected(),
	                    			                                           fSaveAsDefaultCB.isSelected());
	
	                        // Update all the preview images for the other datasets
	                        updatePreview(applyTo, (DisplayBinWidth)fDialogs.elementAt(i), getRuleRB(), 
	                        		      fNumBinsTF.getText(), fBinWidthTF.getText(), getBinWidthRB()); 
              		    }
                	}
                } 
                // Determine if we are setting the default or dataset's bin width
			    boolean setDefault = (dataSet == null) ? true : fSaveAsDefaultCB.isSelected();
			    // Call the MATLAB function
                fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] 
                                           {"dfsetbinwidthrules", dataSet, new Double(getRuleRB()),            
                                                                  fNumBinsTF.getText(), fBinWidthTF.getText(),    
                                                                  new Double(getBinWidthRB()),               
                                                                  fBinWidthSpecifyTF.getText(),
                                                                  new Boolean(fApplyToAllCB.isSelected()),
                                                                  new Boolean(setDefault)}, 
                                           0, (CompletionObserver)null);
                                       
                // Dismiss and delete the display        
                deleteDisplay();
                
                // Update the ViewData for all datasets if Apply-to-all is checked, otherwise just
                // for the one dataset that has changed
                if (fApplyToAllCB.isSelected()) {
                   // With apply-to-all, every dataset's view data is refreshed, not only this
                   // one's.
                   ViewData.getViewData().updateAllViewData();
                } else  {
	               // The defaults dialog without apply-to-all refreshes no view data.
	               if (dataSet != null) {
			           ViewData.getViewData().updateOneViewData(dataSet);	                
	            }
                }
                if (setDefault) {
		            // When the defaults change, the data panel's preview is refreshed if that
		            // panel exists.
		            if (DataPanel.getDataPanel() != null) DataPanel.getDataPanel().updatePreview(null);
                }
            }
        }
        
        // Validate the bin width values
        private boolean validValues() {
            
        	// Only the selected rule's fields are checked. Freedman, Scott and Integers need no
        	// input and always pass.
        	boolean validValues = true;
        	String errVal;
            
            StringBuffer errorMsgs = new StringBuffer();
            // Determine the number of bins
            if(fNumBinsRB.isSelected()) {
                // Surrounding spaces are trimmed, so " 12 " is accepted as 12.
                errVal = fNumBinsTF.getText().trim();
                if(errVal.equals("")) {
                    errorMsgs.append(df.getString("error.noNumBins"));
                } else {
                    try{
                        Integer bins = Integer.valueOf(errVal);
                        // The bin count must be a whole number from 1 to 1000. "0" and "1001" fail
                        // the range check, and "1.5" fails parsing.
                        if(bins.intValue() <= 0 || bins.intValue() > 1000) {
                            errorMsgs.append(df.getString("error.badNumBins"));
                        }
                    } catch(NumberFormatException ex) {
                        errorMsgs.append(df.getString("error.badNumBins"));
                    }
                }
            } else if(fBinWidthRB.isSelected()) {            
                // Determine the bin width
                errVal = fBinWidthTF.getText().trim();
                if(errVal.equals("")) {
                    errorMsgs.append(df.getString("error.noBinWidth"));
                } else {
                    try{
                        Double binWidth = Double.valueOf(errVal);
                        // The width must parse as a double greater than zero: "1e-3" passes, "0"
                        // and "-2" fail.
                        if(binWidth.doubleValue() <= 0) {
                            errorMsgs.append(df.getString("error.badBinWidth"));
                        } 
                    } catch(NumberFormatException ex) {
                        errorMsgs.append(df.getString("error.badBinWidth"));
                    }
                }
                // Determine the bin width specification
                if(fBinWidthSpecifyRB.isSelected()) {
                    // The boundary is checked only when "specify" is chosen under the width rule;
                    // any parsable number, including zero or a negative one, is accepted.
                    errVal = fBinWidthSpecifyTF.getText().trim();
                    if(errVal.equals("")) {
                        errorMsgs.append(df.getString("error.noBinWidthBoundary"));
                    } else {
                        try{
                            Double.valueOf(errVal);
                        } catch(NumberFormatException ex) {
                            errorMsgs.append(df.getString("error.badBinBoundary"));
                        }                                    
                    }
               }
            }
            
            if(errorMsgs.length() > 0) {
            	validValues = false;
                // All collected messages are shown together in one error dialog.
                MJOptionPane.showMessageDialog(this, errorMsgs,
                            df.getString("title.invalidValues"),
                            MJOptionPane.ERROR_MESSAGE);
            }
           
            return validValues;
       }
        
       /**
        * Serves this dialog's own preview and, from OKAction, the previews of other dialogs; the
        * reply sets the icon on displayBW. The placement text is always read from this dialog's
        * fBinWidthSpecifyTF. Two results are expected: an error string in slot 0 and, when it is
        * empty, the image in slot 1.
        */
       private void updatePreview(UDDObject dataSet, DisplayBinWidth displayBW, int ruleRB, 
    		                      String numBinsValue, String binWidthValue, int binWidthRuleRB) {
           fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] 
                                      {"dfupdatebinwidthpreview", dataSet, new Integer(180),
                                       new Integer(180), new Double(ruleRB),               
                                       numBinsValue, binWidthValue, new Double(binWidthRuleRB),
                                       fBinWidthSpecifyTF.getText()}, 2, 
                                      new MatlabListener() {
                                   	      public void matlabEvent(MatlabEvent mev) {
										      // A non-zero status is only printed to the console,
										      // and the old preview stays.
										      if (mev.getStatus() != 0) {
													// The MATLAB call failed
													System.out.println("MATLAB Listener error update preview");
											  } else {			 										
	   											   // Get the result of the MATLAB preview call
												   Object[] commandStatus = (Object[])mev.getResult();                        
												   // Check the command status
												   String errorMessage = (String)commandStatus[0];                              
												   // A non-empty error message also leaves the old
												   // preview in place, without telling the user.
												   if(errorMessage.equals("")) { 
													   // Retrieve the preview image
													   MemoryImageSource mis = (MemoryImageSource)commandStatus[1];
													   // Update the preview label
													   Image im = fPreviewLabel.createImage(mis);
													   // Display the image
													   ImageIcon cdfLabel = new ImageIcon(im);
													   // The image is built with this dialog's label but
													   // shown on displayBW's label.
													   displayBW.fPreviewLabel.setIcon(cdfLabel);
												   }
											  }
                                   	  }
                                   });

       }
       // Action for updatePreview button
       private void updatePreviewAction() {
           // Invalid values show the error dialog and skip the MATLAB call.
           if(validValues()) {
        	   updatePreview(dataSet, this, getRuleRB(), fNumBinsTF.getText(), 
        			         fBinWidthTF.getText(), getBinWidthRB());
           }            
       }
                  
       // Returns the selected Rule Radio Button
       private int getRuleRB() {
           // Determine which rule radio button is selected
           if(fFreedmanRB.isSelected()) {
               // Maps the selected rule button to the code sent to MATLAB. If no rule button is
               // selected, the final branch falls back to Freedman.
               return RULE_FREEDMAN;
           } else if(fScottRB.isSelected()) {
               return RULE_SCOTT;
           } else if(fNumBinsRB.isSelected()) {
               return RULE_NUM_BINS;
           } else if(fIntegersRB.isSelected()) {
               return RULE_INTEGERS;
           } else if(fBinWidthRB.isSelected()) {
               return RULE_WIDTH;
           } else {
            return RULE_FREEDMAN;
           }   	
       }
       
       // Returns the selected Bin Width Radio Button
       private int getBinWidthRB() {
           // Determine which bin width rule radio button is selected
           if(fBinWidthAnyRB.isSelected()) {
               // If neither placement button is selected, the result falls back to automatic
               // placement.
               return RULE_WIDTH_PLACEMENT_AUTO;
           } else if(fBinWidthSpecifyRB.isSelected()) {
               return RULE_WIDTH_PLACEMENT_SPECIFY;
           } else {
               return RULE_WIDTH_PLACEMENT_AUTO;
           }           	
       }
       
       // Delete the display
       public void deleteDisplay() {
      	   // A dataset dialog removes its pair from both vectors using its own index in fDialogs.
      	   // The defaults dialog clears the static reference, so displayDefaultBinWidth builds a
      	   // new one next time. dispose runs in every case.
      	   if(dataSet != null) {
        	   // Get the index of the Display Bin Width
               int dialogIndex = fDialogs.indexOf(this);
               // The dialog may already be gone, e.g. after the tool was cleared
               if(dialogIndex != -1) {
                   // Both removals use the index computed before either of them, which keeps the
                   // vectors aligned.
                   fDataSets.removeElementAt(dialogIndex);
                   fDialogs.removeElementAt(dialogIndex);
               }
           } else if (defaultDialog != null) {
        	   defaultDialog = null;
           }
           dispose();
        }

    } // End of DisplayBinWidth class
}
