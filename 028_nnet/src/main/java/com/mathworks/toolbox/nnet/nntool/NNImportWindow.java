/*
 * Lets the user pick a variable from the MATLAB workspace or from a MAT file and hand it to the
 * NNManager owner, either as a network or as one of six kinds of data. Listing variables and
 * classifying the selected one go through NNMatlab.callNNTool, which fills a Vector that the
 * completor passed with it then reads. The completors chain in order: list filled, selection
 * typed, listener re-attached, window shown. Once filled, index 0 of the list always holds a
 * placeholder string, so only a selected index above 0 names a real variable.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.gui.NNFeedbackDialog;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNImages;
import com.mathworks.toolbox.nnet.matlab.NNCompletor;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.utils.NNVectorListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Handles item events from its own two source buttons and action events from its buttons and text
 * fields; both kinds end in the dispatch methods at the bottom of the class.
 */
class NNImportWindow extends JFrame implements ItemListener,ActionListener {
	private static final int SPACING = 6;
    private static final int TEXT_COLUMNS = 16;
    /**
     * Placeholders put at index 0 of the list; openWorkspace treats a remembered selection equal
     * to either one as no selection.
     */
    private static final String NO_VARIABLE_EXISTS = "(no variables exist)";
    private static final String NO_SELECTION = "(no selection)";

    // Parent -------------------------------------------------------------
    private final NNManager owner;

    // Buttons ------------------------------------------------------------
    private final JButton cancelButton = new JButton("Close",NNIcons.CANCEL_ICON.get());
    private final JButton importButton = new JButton("Import",NNIcons.IMPORT_LABEL_ICON.get());

    // Source -------------------------------------------------------------
    private final ButtonGroup sourceCheckboxGroup = new ButtonGroup();
    /**
     * sourceCheckboxGroup keeps exactly one of these two selected, and every refresh branches on
     * workspaceCheckbox alone.
     */
    private final JRadioButton workspaceCheckbox = new JRadioButton("Import from MATLAB workspace",true);
    private final JRadioButton diskCheckbox = new JRadioButton("Load from disk file",false);
    private final JLabel diskLabel;
    private final JTextField diskField;
    private final JButton browseButton;

    // Variables ----------------------------------------------------------
    private final NNVectorListModel variableListModel = new NNVectorListModel();
    private final JList variableList = new JList(variableListModel);

    // Destination --------------------------------------------------------
    private final JTextField nameField;
    private final ButtonGroup kindCheckboxGroup = new ButtonGroup();
    private final JRadioButton networkCheckbox = new JRadioButton("Network",true);
    private final JRadioButton inputsCheckbox = new JRadioButton("Input Data",false);
    private final JRadioButton targetsCheckbox = new JRadioButton("Target Data",false);
    private final JRadioButton inputDelaysCheckbox = new JRadioButton("Initial Input States",false);
    private final JRadioButton layerDelaysCheckbox = new JRadioButton("Initial Layer States",false);
    private final JRadioButton outputsCheckbox = new JRadioButton("Output Data",false);
    private final JRadioButton errorsCheckbox = new JRadioButton("Error Data",false);
    /**
     * The order here is relied on: doImport sends the selected button's index as the kind,
     * CompleteDoImport maps it back to a label, and UpdateImportButton2 treats index 0 as the
     * network-only kind and indices 1 to 6 as data kinds.
     */
    private final JRadioButton [] kindButtons = {
		networkCheckbox,    inputsCheckbox,  targetsCheckbox,
		inputDelaysCheckbox, layerDelaysCheckbox,
		outputsCheckbox,    errorsCheckbox };

    /**
     * Selecting an entry copies its name into the Name field and asks MATLAB for its type to set
     * the kind buttons; openWorkspace and openFile detach this listener while they rebuild the
     * list.
     */
    private final ListSelectionListener listSelectionListener =
	new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    updateName();
		    updateImportButton(null);
		}
	    };

    // Dialog -------------------------------------------------------------
    protected NNImportWindow(final NNManager owner) {
	super();
		
	// With single selection, getSelectedIndex identifies the one variable that every later step
	// reads.
	this.variableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// -- parent ----------------------------------------------
	this.owner = owner;

	// -- title -----------------------------------------------
	setTitle("Import to Network/Data Manager");

	// -- bounds ----------------------------------------------
	setResizable(false);

	// -- source ----------------------------------------------
	JPanel p1 = new NNTitledPanel("Source");
	p1.setLayout(new BorderLayout());
	{
	    JPanel p2 = new JPanel(new BorderLayout());
	    p1.add(p2,"Center");
	    {
		// Five rows hold the two source buttons, the file label, the file field and Browse; the
		// file controls start disabled because the workspace is the default source.
		JPanel p3 = new JPanel(new GridLayout(5,1,2,2));
		p2.add(p3,"North");
		sourceCheckboxGroup.add(workspaceCheckbox);
		p3.add(workspaceCheckbox);
		workspaceCheckbox.addItemListener(this);
		sourceCheckboxGroup.add(diskCheckbox);
		p3.add(diskCheckbox);
		diskCheckbox.addItemListener(this);
		p3.add(diskLabel = new JLabel("MAT-file Name"));
		diskLabel.setEnabled(false);
		p3.add(diskField = new JTextField("",TEXT_COLUMNS));
		diskField.setEnabled(false);
		// Pressing Enter in the file field reloads the variable list from the typed path.
		diskField.addActionListener(this);

		p3.add(browseButton = new JButton("Browse"));
		browseButton.addActionListener(this);
		browseButton.setEnabled(false);
	    }
	}

	// -- variables -------------------------------------------
	JPanel p4 = new NNTitledPanel("Select a Variable");
	p4.setLayout(new BorderLayout());
	p4.add(new JScrollPane(variableList),"Center");
	variableList.addListSelectionListener(listSelectionListener);

	// -- destination -----------------------------------------
	JPanel p5 = new NNTitledPanel("Destination");
	p5.setLayout(new BorderLayout());
	{
	    JPanel p6 = new JPanel(new BorderLayout());
	    p5.add(p6,"Center");
	    {
		// Ten rows hold the Name label, the Name field, the Import As label and the seven kind
		// buttons.
		JPanel p7 = new JPanel(new GridLayout(10,1,2,2));
		p6.add(p7,"North");
		p7.add(new JLabel("Name"));
		p7.add(nameField = new JTextField("",TEXT_COLUMNS));
		nameField.addActionListener(this);
		p7.add(new JLabel("Import As:"));
		for (int i=0; i<kindButtons.length; ++i) {
		    kindCheckboxGroup.add(kindButtons[i]);
		    p7.add(kindButtons[i]);
		}
	    }
	}

	// -- close -----------------------------------------------
	JPanel p99 = new JPanel(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
	p99.add(importButton);
	p99.add(cancelButton);

	// -- contents --------------------------------------------
	JPanel p100 = new JPanel(new GridLayout(1,3,2,2));
	p100.add(p1);
	p100.add(p4);
	p100.add(p5);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(p100,"Center");
	getContentPane().add(p99,"South");
	
	setIconImage(NNImages.IMPORT_IMAGE.get());

	// -- size ------------------------------------------------
	pack();

	// -- location --------------------------------------------
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension size   = getSize();
	setLocation(
		    (screen.width - size.width) / 2,
		    100);

	// -- listen for adjustments ------------------------------
	cancelButton.addActionListener(this);
	importButton.addActionListener(this);

	// -- allow closure ---------------------------------------
	new DTWindowHandler(this) {
		public void close() {
		    NNImportWindow.this.setVisible(false);
		}
	    };

	// -- refresh the variable list whenever the window is activated
	addWindowListener(new WindowAdapter() {
		@Override
		public void windowDeactivated(WindowEvent e) {
		}

		@Override
		public void windowActivated(WindowEvent e) {
		    updateSource();
		}

		@Override
		public void windowClosing(WindowEvent e) {
		}

		@Override
		public void windowClosed(WindowEvent e) {
		}
	    });
    }

    // Control ------------------------------------------------------------
    protected void launch() {
	   // A hidden window is refilled first, and the completor chain ending in
	   // completeOpenWorkspace or completeOpenFile2 makes it visible, so it opens with a current
	   // list; a window that is already visible is only raised.
	   if(!this.isVisible()){
	   
	   if (workspaceCheckbox.isSelected()) openWorkspace();
	    else openFile();
	} else {
	    	this.setVisible(true);
	    	this.toFront();
	    }
    }

    // Processes user actions ---------------------------------------------
    protected synchronized void updateSource() {
	if (workspaceCheckbox.isSelected()) openWorkspace();
	else openFile();
    }

    /**
     * Sets the kind buttons and Import for the selected entry and then runs completeParent. With
     * no selection it first selects the placeholder at index 0. For a real variable it asks MATLAB
     * for the type, with getwsvartype or with getfilevartype and the file path, and
     * UpdateImportButton2 applies the type and calls completeParent. For a placeholder it disables
     * every kind and Import and calls completeParent directly.
     */
    private void updateImportButton(NNCompletor completeParent) {
	if (variableList.getSelectedIndex() < 0) {
	    variableList.setSelectedIndex(0);
	}
	String name = (String) variableListModel.getElementAt(variableList.getSelectedIndex());
	if ((name != null) && (variableList.getSelectedIndex() > 0)) {
	    Vector type = new Vector();
	    if (workspaceCheckbox.isSelected()) {
		NNMatlab.callNNTool(new UpdateImportButton2(completeParent,type),
				    "getwsvartype",name,type);
	    } else {
		NNMatlab.callNNTool(new UpdateImportButton2(completeParent,type),
				    "getfilevartype",diskField.getText(),name,type);
	    }
	} else {
	    for (int i=0; i<kindButtons.length; ++i) {
		kindButtons[i].setEnabled(false);
	    }
	    importButton.setEnabled(false);

	    if (completeParent != null) completeParent.complete();
	}
    }

    /**
     * Reads the type string at element 0 of the vector MATLAB filled. NETWORK allows only the
     * Network kind and forces it selected. DATA allows the six data kinds and moves a Network
     * selection to Input Data. Any other string disables every kind and Import.
     */
    private class UpdateImportButton2 implements NNCompletor {
	    final NNCompletor completor;
	    final Vector returnVector;
	    UpdateImportButton2(NNCompletor completor, Vector returnVector) { 
	    	this.completor = completor; 
	    	this.returnVector = returnVector; 
	    }
	    public void complete() { 
	    	String type = (String) returnVector.elementAt(0); 
		    // Import also needs a destination name, and the Name field is checked at the moment
		    // the type arrives.
		    boolean enableImport = nameField.getText().length() > 0;
		    if (type.equals("NETWORK")) { // For networks only the first kind
			networkCheckbox.setEnabled(true);
			for (int i=1; i<kindButtons.length; ++i) kindButtons[i].setEnabled(false);
			networkCheckbox.setSelected(true);
			importButton.setEnabled(enableImport);
		    } else if (type.equals("DATA")) { // For data anything but the network
			networkCheckbox.setEnabled(false);
			for (int i=1; i<kindButtons.length; ++i) kindButtons[i].setEnabled(true);
			if (networkCheckbox.isSelected()) inputsCheckbox.setSelected(true);
			importButton.setEnabled(enableImport);
		    } else { // Unknown type
			for (int i=0; i<kindButtons.length; ++i) kindButtons[i].setEnabled(false);
			importButton.setEnabled(false);
		    }

		    // Continues the chain, for example into completeOpenWorkspace, only after the buttons
		    // reflect the new type.
		    if (completor != null) {
		    	completor.complete(); 
		    }
	    }
    	};
    

    /**
     * Fills the destination Name with the selected variable's name as a default, and clears it
     * when the placeholder at index 0 is selected.
     */
    private void updateName() {
	
	
	 String selectedValue = (String)variableListModel.getElementAt(variableList.getSelectedIndex());
     if ((selectedValue != null) && (variableList.getSelectedIndex()>0) ){
    	
		nameField.setText(selectedValue);
		
     }else{
    	 nameField.setText("");
     }
    }

    /**
     * Remembers the current selection, with placeholders counted as none, disables the file
     * controls, empties the list and requests the workspace variable names for
     * CompleteOpenWorkspace1.
     */
    private void openWorkspace() {
	variableList.removeListSelectionListener(listSelectionListener);

	Object name = variableList.getSelectedValue();
	if ((name != null) && (name.equals(NO_VARIABLE_EXISTS) | name.equals(NO_SELECTION))) {
	    name = null;
	}

	diskLabel.setEnabled(false);
	diskField.setEnabled(false);
	browseButton.setEnabled(false);

	variableListModel.removeAllElements();

	Vector names = new Vector();
	NNMatlab.callNNTool(new CompleteOpenWorkspace1(name,names),
			    "getwsvars",names);

    }
    
    /**
     * Puts a placeholder at index 0 and the names after it, then reselects the remembered variable
     * if it is still listed, else index 0. For example, names [net1, x] with net1 remembered give
     * [(no selection), net1, x] with index 1 selected. It then types that selection and continues
     * with completeOpenWorkspace.
     */
    private class CompleteOpenWorkspace1 implements NNCompletor {

	    final Object variable;
	    final Vector names;
	    CompleteOpenWorkspace1(Object variable, Vector names) { this.variable = variable; this.names = names; }
	    public void complete() {
	    	variableListModel.removeAllElements();
	    	
		int nnames = names.size();
		
		if (nnames==0)
		variableListModel.addElement(NO_VARIABLE_EXISTS);
		else
		variableListModel.addElement(NO_SELECTION);
		
		for (int i=0; i<nnames; ++i) variableListModel.addElement(names.elementAt(i));
		if (variable == null) {
		    variableList.setSelectedIndex(0);
		} else {
		    int index = variableListModel.indexOf(variable);
		    if (index < 0) index = 0;
		    variableList.setSelectedIndex(index);
		}
		
		updateImportButton(completeOpenWorkspace);
	    }
	}
    
    /**
     * Ends the workspace chain: it re-attaches the listener that openWorkspace removed, labels the
     * button Import, re-checks the kinds for the final selection and shows the window.
     */
    private NNCompletor completeOpenWorkspace = new NNCompletor() {
	    public void complete() {
		variableList.addListSelectionListener(listSelectionListener);

		importButton.setText("Import");
		updateImportButton(null);
		setVisible(true);
		toFront();
	    }
    	};

    /**
     * Enables the file controls and reloads from the path in the file field. A remembered
     * placeholder resolves to index 0 either way. If no file exists at the path, the single entry
     * (no such file) sits at index 0, so updateImportButton disables every kind and Import before
     * completeOpenFile2 runs; otherwise the file's variables go to CompleteOpenFile1.
     */
    private void openFile() {
	variableList.removeListSelectionListener(listSelectionListener);

	Object name = variableList.getSelectedValue();

	diskLabel.setEnabled(true);
	diskField.setEnabled(true);
	browseButton.setEnabled(true);

	variableListModel.removeAllElements();

	String fileName = diskField.getText();
	File file = new File(fileName);
	if (file.exists()) {
	    Vector names = new Vector();
	    NNMatlab.callNNTool(new CompleteOpenFile1(name,names),
				"getfilevars",fileName,names);
	} else{
	variableListModel.addElement("(no such file)");
	if (name == null) {
	    variableList.setSelectedIndex(0);
	} else {
	    int index = variableListModel.indexOf(name);
	    if (index < 0) index = 0;
	    variableList.setSelectedIndex(index);
	}

	updateImportButton(completeOpenFile2);
	}
    }

    /**
     * Rebuilds the list from the names read out of the MAT file, the same way
     * CompleteOpenWorkspace1 does, and finishes with completeOpenFile2.
     */
    private class CompleteOpenFile1 implements NNCompletor {

	    Object variable;
	    final Vector names;
	    public CompleteOpenFile1(Object variable, Vector names) { this.variable = variable; this.names = names; }
	    public void complete() {
		
	    	variableListModel.removeAllElements();
		
	    	int nnames = names.size();
			
	    	if (nnames==0)
	    	variableListModel.addElement(NO_VARIABLE_EXISTS);
	    	else
	    	variableListModel.addElement(NO_SELECTION);
	    	
	    	for (int i=0; i<nnames; ++i) variableListModel.addElement(names.elementAt(i));
	    	if (variable == null) {
	    	    variableList.setSelectedIndex(0);
	    	} else {
	    	    int index = variableListModel.indexOf(variable);
	    	    if (index < 0) index = 0;
	    	    variableList.setSelectedIndex(index);
	    	}
	    	
	    	updateImportButton(completeOpenFile2);
	       
	    }
    	};

    /**
     * Ends the file chain, including the missing-file case; it matches completeOpenWorkspace
     * except that the button reads Load.
     */
    private NNCompletor completeOpenFile2 = new NNCompletor() {
	    public void complete() {
		variableList.addListSelectionListener(listSelectionListener);

		importButton.setText("Load");
		updateImportButton(null);

		setVisible(true);
		toFront();
	    }
    	};

    // Processes user actions ---------------------------------------------
    private void cancel() {
	setVisible(false);
    }
    
    // Processes user actions ---------------------------------------------
    private void doImport() {
	// The Name field supplies the destination name, and the selected list entry supplies the
	// source variable.
	String name = nameField.getText();
	String varName = (String)variableListModel.getElementAt(variableList.getSelectedIndex());
	// Kind is the index of the selected button in kindButtons and stays 0 if none is selected; for
	// example, Target Data gives 2.
	int kind = 0;
	for (int i=0; i<kindButtons.length; ++i) {
	    if (kindButtons[i].isSelected()) kind = i;
	}

	// Workspace imports go through owner.doImport and file loads go through owner.doLoad with the
	// path; either way CompleteDoImport gets the destination name and kind.
	if (workspaceCheckbox.isSelected()) {
	    owner.doImport(name,varName,kind,new CompleteDoImport(name,kind));
	} else {
	    owner.doLoad(name,varName,kind,diskField.getText(),new CompleteDoImport(name,kind));
	}
    }
    
    /**
     * Reports the result using the label of kindButtons[type]. It then selects the placeholder,
     * and through the attached listener this clears the Name field and disables Import until
     * another variable is chosen.
     */
    private class CompleteDoImport implements NNCompletor {
	    final String name;
	    final int type;
	    CompleteDoImport(String name, int type) { this.name = name; this.type = type; }
	    public void complete() {
		new NNFeedbackDialog(
				     NNImportWindow.this,
				     "Imported",
				     "Variable '" + name + "' has been imported as " + kindButtons[type].getText() + " into the Network/Data Manager.",
				     NNIcons.INFO_ICON.get());
		variableList.setSelectedIndex(0);
		updateImportButton(null);
	    }
    	};

    /**
     * Offers only directories and names ending in .mat in any letter case. A chosen file's path
     * goes into the file field and the list reloads from it; a cancelled dialog leaves the field
     * as it was.
     */
    private void browse() {
	FileFilter fileFilter = new FileFilter() {
		public boolean accept(File f) {
		    return f.getName().toUpperCase().endsWith(".MAT") | f.isDirectory();
		}
		public String getDescription() {
		    return "MAT file";
		}
	    };
	JFileChooser chooser = new JFileChooser();
	chooser.setDialogType(JFileChooser.OPEN_DIALOG);
	chooser.setDialogTitle("Select MAT file");
	chooser.setFileFilter(fileFilter);
	chooser.showDialog(importButton,"Select");
	File diskFile = chooser.getSelectedFile();
	if (diskFile != null) {
	    diskField.setText(diskFile.getPath());
	    updateSource();
	}
	updateImportButton(null);
    }

    // ActionListener -----------------------------------------------------
    public void actionPerformed(ActionEvent e) { handleActionPerformed(e); }
    /**
     * Routes button presses and Enter in the file field; Close only hides the window.
     */
    public void handleActionPerformed(ActionEvent e) {
	Object src = e.getSource();
	if      (src == cancelButton) cancel();
	else if (src == importButton) doImport();
	else if (src == browseButton) browse();
	else if (src == diskField)    openFile();
    }

    // ItemListener -------------------------------------------------------
    public void itemStateChanged(ItemEvent e) {
	Object src = e.getSource();

	// A change on either source button reloads the list for whichever source is now selected.
	if      (src == workspaceCheckbox) updateSource();
	else if (src == diskCheckbox)      updateSource();
	
	// Re-checks the kinds and Import for whatever entry is selected after the change.
	updateImportButton(null);
    }
}
