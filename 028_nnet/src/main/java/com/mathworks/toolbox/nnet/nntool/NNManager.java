/*
 * Runs the manager window that keeps seven name lists, one for networks and six for kinds of data,
 * and sends each change to MATLAB through NNMatlab.callNNTool. Each add, import, load or delete
 * first edits the Java list models and then sends a command string with the name. A completor
 * object runs once that call completes and refreshes the open network windows, the create dialog
 * and the button states. Each adding method first calls removeItem on every list, so a name added
 * through them ends up only in the list it was added to. The frame also tracks open network and
 * data windows by name, so that opening reuses a window and deleting or closing shuts it, while
 * the import, export and create dialogs are built on first use and kept in static fields.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNImages;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.matlab.NNCompletor;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.utils.NNVectorListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NNManager extends JFrame implements ActionListener {
	/**
	 * Every constructor run assigns this field, so it always holds the most recently built
	 * manager.
	 */
	protected static NNManager instance;

	// Lists

	final protected NNVectorListModel inputListVector = new NNVectorListModel();

	final protected NNVectorListModel targetListVector = new NNVectorListModel();

	final protected NNVectorListModel inputDelayListVector = new NNVectorListModel();

	final protected NNVectorListModel networkListVector = new NNVectorListModel();

	final protected NNVectorListModel outputListVector = new NNVectorListModel();

	final protected NNVectorListModel errorListVector = new NNVectorListModel();

	final protected NNVectorListModel layerDelayListVector = new NNVectorListModel();

	/**
	 * This array is parallel to lists, so index i of both arrays refers to the same list, in the
	 * order input, target, input delay, network, output, error, layer delay. Other methods rely on
	 * this order: index 3 is the network list and 7 is the list count.
	 */
	final protected NNVectorListModel[] listVectors = { inputListVector, targetListVector, inputDelayListVector,
			networkListVector, outputListVector, errorListVector, layerDelayListVector };

	final protected JList inputList = new JList(inputListVector);

	final protected JList targetList = new JList(targetListVector);

	final protected JList inputDelayList = new JList(inputDelayListVector);

	final protected JList networkList = new JList(networkListVector);

	final protected JList outputList = new JList(outputListVector);

	final protected JList errorList = new JList(errorListVector);

	final protected JList layerDelayList = new JList(layerDelayListVector);

	/**
	 * This array uses the same order as listVectors. selectNearestItem walks it to find a
	 * neighbouring list, so the order also decides which list receives the selection after a
	 * delete.
	 */
	final protected JList[] lists = { inputList, targetList, inputDelayList, networkList, outputList, errorList,
			layerDelayList };

	// Buttons

	private final JButton helpButton = new JButton("Help", NNIcons.INFO_LABEL_ICON.get());

	private final JButton newButton = new JButton("New...", NNIcons.CREATE_ICON.get());

	private final JButton importButton = new JButton("Import...", NNIcons.IMPORT_LABEL_ICON.get());

	private final JButton exportButton = new JButton("Export...", NNIcons.EXPORT_LABEL_ICON.get());

	private final JButton deleteButton = new JButton("Delete", NNIcons.DELETE_LABEL_ICON.get());

	private final JButton viewButton = new JButton("Open...", NNIcons.WINDOW_LABEL_ICON.get());

	private final JButton closeButton = new JButton("Close", NNIcons.CANCEL_ICON.get());

	// Windows

	private final Vector<NNNetworkWindow> networkWindows = new Vector<NNNetworkWindow>();

	/**
	 * Holds the open data windows. getDataWindow searches it by name, and delete() and close() use
	 * it to shut windows, as they do with networkWindows.
	 */
	private final Vector<NNDataWindow> dataWindows = new Vector<NNDataWindow>();

	// Dialogs

	private static NNImportWindow importDialog = null;

	/**
	 * Because the field is static, the export dialog is shared by every manager once built.
	 * CompleteDelete refreshes its variables only while it is visible.
	 */
	private static NNExportWindow exportDialog = null;

	/**
	 * Built lazily by create(). updateNetworkWindows refreshes its choices only once it exists,
	 * and only this dialog is reset to null by the constructor; the import and export dialogs are
	 * kept.
	 */
	private static NNNewWindow createDialog = null;

	// Help Windows

	private static NNMessageWindow managerHelpWindow = new NNMessageWindow("Network/Data Manager Help",
			" \n"
					+ "  To get started on a new problem do the following:\n"
					+ "  \n"
					+ "  1. Import  Input and Target data from the workspace with [IMPORT].\n"
					+ "  2. Create a new Network with [NEW].\n"
					+ "  3. Select the network in the Network list and click [OPEN]\n"
					+ "  4. Select the training tab in the Network Window.\n"
					+ "  5. Select training input and target data, and click [TRAIN].\n"
					+ "  6. You can also use the Network Window to simulate the network, or\n"
					+ "      perform other tasks such as reinitialization and editing of weights.\n"
					+ "  \n"
					+ "  Here are descriptions of each button:\n"
					+ "  \n"
					+ "  [IMPORT] - Imports data and networks from the workspace or a file.\n"
					+ "  [NEW] - Allows you to create a network or data within a dialog.\n"
					+ "  [OPEN] - Opens the selected data or network for viewing and editing.\n"
					+ "  [EXPORT] - Exports data and networks to the workspace or a file.\n"
					+ "  [DELETE] - Removes the selected data or network.\n"
					+ "  [HELP] - Opens this window.\n"
					+ "  \n"
					+ "  Here are descriptions of each list:\n"
					+ "  \n"
					+ "  Networks - List of networks.\n"
					+ "  Inputs - Data to present to a network.\n"
					+ "  Targets - Data defining the desired network outputs.\n"
					+ "  Outputs - Response of a network to its inputs.\n"
					+ "  Errors - Difference between targets and outputs.\n"
					+ "  Input Delays - Input delay states for networks with input delays.\n"
					+ "  Layer Delays - Layer delay states for networks with layer delays.\n"
					+ "  \n"
					+ "  See the Neural Network Toolbox user's guide for more information.");

	/**
	 * Like the manager help, these message windows are static and built when the class is loaded,
	 * so each launch shows the same window instance.
	 */
	private static NNMessageWindow newDataHelpWindow = new NNMessageWindow(
			"Create New Data Help",
			"  \n"
					+ "  There are six kinds of data.  Most of the time you will only\n"
					+ "  need to create Inputs and Targets to train a network.\n"
					+ "  \n"
					+ "  Inputs - Data to be presented to a network.\n"
					+ "  Targets - Data defining the desired network outputs.\n"
					+ "  Outputs - Response of a network to its inputs.\n"
					+ "  Errors - Difference between targets and outputs.\n"
					+ "  Input Delays - Input delay states for networks with input delays.\n"
					+ "  Layer Delays - Layer delay states for networks with layer delays.\n"
					+ "  \n"
					+ "  To define a set of four two-element vectors use a matrix with four\n"
					+ "  columns and two rows.  Here is an example:\n"
					+ "  \n"
					+ "  [0 1 4 2; -1 2 -1 0]\n"
					+ "  \n"
					+ "  For some networks, data needs to be arranged in a sequence.  The\n"
					+ "  following example shows how to represent a three time step sequence\n"
					+ "  of two-element vectors using a cell array.\n"
					+ "  \n"
					+ "  {[-1;1] [0;2] [0.5;-3]}\n"
					+ "  \n"
					+ "  See the Neural Network Toolbox user's guide for more information.");

	private static NNMessageWindow newNetworkHelpWindow = new NNMessageWindow(
			"Create New Data Help",
			"  \n"
					+ "  Choose an architecture, then select its property values.\n"
					+ "  \n"
					+ "  If the network has a variable number of layers, you can view and\n"
					+ "  edit the properties of a layer by selecting that layer from the\n"
					+ "  provided popup menu.\n" + "  \n"
					+ "  See the Neural Network Toolbox user's guide for more information.");

	/**
	 * Builds the manager window and registers it as the current instance.
	 */
	public NNManager() {
		instance = this;
		// The left column holds three stacked data lists, with 5 pixels between rows.
		JPanel panel70 = new JPanel(new GridLayout(3, 1, 0, 5));
		panel70.add(NNLayout.newLeftLabeledPanel(new JScrollPane(inputList), "Input Data:", NNIcons.INPUT_ICON.get()));
		panel70
				.add(NNLayout.newLeftLabeledPanel(new JScrollPane(targetList), "Target Data:", NNIcons.TARGET_ICON
						.get()));
		panel70.add(NNLayout.newLeftLabeledPanel(new JScrollPane(inputDelayList), "Input Delay States:", NNIcons.DELAY_ICON
						.get()));

		// The right column is built the same way, for outputs, errors and layer delays.
		JPanel panel71 = new JPanel(new GridLayout(3, 1, 0, 5));
		panel71.add(NNLayout.newLeftLabeledPanel(new JScrollPane(outputList), "Output Data:", NNIcons.OUTPUT_ICON.get()));
		panel71.add(NNLayout.newLeftLabeledPanel(new JScrollPane(errorList), "Error Data:", NNIcons.ERROR_ICON.get()));
		panel71.add(NNLayout.newLeftLabeledPanel(new JScrollPane(layerDelayList), "Layer Delay States:", NNIcons.DELAY_ICON
						.get()));

		// Lays out three columns 10 pixels apart, with the network list in the middle.
		JPanel panel80 = new JPanel(new GridLayout(1, 3, 10, 0));
		panel80.add(panel70);
		panel80.add(NNLayout.newLeftLabeledPanel(new JScrollPane(networkList), "Networks", NNIcons.NETWORK_LABEL_ICON.get()));
		panel80.add(panel71);

		// The lists go on top, followed by a separator between two 10-pixel struts. Below that is
		// a row with the action buttons on the left and Help and Close on the right.
		Box box20 = NNLayout.newVPanel(panel80, Box.createVerticalStrut(10), new JSeparator(), Box.createVerticalStrut(10),
						NNLayout.newLeftRightPanel(NNLayout
								.newHPanel(importButton, Box.createHorizontalStrut(4), newButton, Box.createHorizontalStrut(4),
												viewButton, Box.createHorizontalStrut(4), exportButton,
												Box.createHorizontalStrut(4), deleteButton), NNLayout.newHPanel(helpButton,
												closeButton)));

		getContentPane().setLayout(new BorderLayout());
		// Only the NORTH region is used, so pack() sizes the frame to this panel plus its 10-pixel
		// border.
		getContentPane().add(NNLayout.newEmptyBorderPanel(box20, 10, 10), BorderLayout.NORTH);

		// Finish Up
		updateButtonEnables();
		setTitle("Network/Data Manager");
		setIconImage(NNImages.MATLAB_IMAGE.get());
		setResizable(false);
		// pack() must run before getSize() so that the centering below uses the real window size.
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = getSize();
		// Centers the frame on screen: on a 1920x1080 screen, a 600x400 window is placed at x =
		// 660, y = 340.
		setBounds((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2, windowSize.width,
						windowSize.height);

		// Single selection in each list, together with the shared selection listener, keeps at
		// most one item selected across all seven lists. Each mouse listener gets the model at the
		// same index, so a double-click on an empty list does nothing.
		for (int i = 0; i < lists.length; i++) {
			JList list = lists[i];
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addMouseListener(new ListMouseListener(listVectors[i]));
			list.addListSelectionListener(listSelectionListener);
		}

		// All seven buttons share actionPerformed, which tells them apart by event source.
		helpButton.addActionListener(this);
		importButton.addActionListener(this);
		newButton.addActionListener(this);
		viewButton.addActionListener(this);
		exportButton.addActionListener(this);
		deleteButton.addActionListener(this);
		closeButton.addActionListener(this);

		// The handler's close() is overridden to run this manager's close(), which shuts child
		// windows, empties the lists and hides the frame.
		new DTWindowHandler(this) {
			public void close() {
				NNManager.this.close();
			}
		};

		// The create dialog is built on demand
		createDialog = null;
	}

	/**
	 * Launches the network/data manager help
	 */
	protected void launchManagerHelpWindow() {
		managerHelpWindow.launch();
	}

	/**
	 * Launches the create data window help
	 */
	protected void launchNewDataHelpWindow() {
		newDataHelpWindow.launch();
	}

	/**
	 * Launches the create network window help
	 */
	protected void launchNewNetworkHelpWindow() {
		newNetworkHelpWindow.launch();
	}

	/**
	 * Adds a Network Window
	 * 
	 * @param networkWindow to add
	 */
	protected void addNetworkWindow(NNNetworkWindow networkWindow) {
		// Appends without a duplicate check. getNetworkWindow returns the first window whose name
		// matches.
		networkWindows.addElement(networkWindow);
	}

	/**
	 * Removes a Network Window
	 * 
	 * @param networkWindow to remove
	 */
	protected void removeNetworkWindow(NNNetworkWindow networkWindow) {
		// removeElement drops only the first occurrence, compared with equals, and does nothing if
		// the window is absent.
		networkWindows.removeElement(networkWindow);
	}

	/**
	 * Obtains reference to a network window
	 * 
	 * @param name - Network/data name associated with the window
	 * @return Network window if found else null
	 */
	protected NNNetworkWindow getNetworkWindow(String name) {
		// A linear scan with the size read once. Returns null when no window has this name, and
		// callers take null to mean a new window is needed.
		for (int i = 0, n = networkWindows.size(); i < n; i++) {
			NNNetworkWindow networkWindow = networkWindows.elementAt(i);
			if (networkWindow.name.equals(name)) return networkWindow;
		}
		return null;
	}

	/**
	 * Updates all open network windows network and data choices
	 */
	protected void updateNetworkWindows() {
		// Rebuilds the choices of each open network window, then those of the create dialog if it
		// has been built. The completors call this after each MATLAB command so that the choices
		// match the lists.
		for (int i = 0; i < networkWindows.size(); i++) {
			NNNetworkWindow networkWindow = networkWindows.elementAt(i);
			networkWindow.updateChoices();
		}
		if (createDialog != null) createDialog.updateChoices();
	}

	/**
	 * Adds an open data view/edit window
	 * 
	 * @param dataWindow to add
	 */
	protected void addDataWindow(NNDataWindow dataWindow) {
		dataWindows.addElement(dataWindow);
	}

	/**
	 * Removes an open data view/edit window
	 * 
	 * @param dataWindow to remove
	 */
	protected void removeDataWindow(NNDataWindow dataWindow) {
		dataWindows.removeElement(dataWindow);
	}

	/**
	 * Obtains reference to a data view/edit window
	 * 
	 * @param name - Network/data name associated with the window
	 * @return data view/edit window if found else null
	 */
	protected NNDataWindow getDataWindow(String name) {
		// The same first-match lookup as getNetworkWindow, run over the data windows.
		for (int i = 0, n = dataWindows.size(); i < n; i++) {
			NNDataWindow dataWindow = dataWindows.elementAt(i);
			if (dataWindow.name.equals(name)) return dataWindow;
		}
		return null;
	}

	/**
	 * Launches, or brings to front, manager window
	 */
	public void launch() {
		// Shows the frame if it is hidden and raises it in either case, so a second launch just
		// brings it forward.
		if (!isVisible()) setVisible(true);
		toFront();
	}

	/**
	 * Shuts down manager window
	 */
	private void close() {
		// Closing a window removes it from its vector, so both loops take element 0 until none is left.
		while (networkWindows.size() > 0) {
			NNNetworkWindow networkWindow = networkWindows.elementAt(0);
			networkWindow.close();
		}
		while (dataWindows.size() > 0) {
			NNDataWindow dataWindow = dataWindows.elementAt(0);
			// Data windows are shut with cancel(), the same call delete() uses for them.
			dataWindow.cancel();
		}
		// The dialogs are only hidden, not discarded, so a later launch reuses them.
		if (importDialog != null) importDialog.setVisible(false);
		if (exportDialog != null) exportDialog.setVisible(false);
		if (createDialog != null) createDialog.setVisible(false);
		// Empties every list model on the Java side only; no MATLAB command is sent for the
		// removed names.
		for (int i = 0; i < lists.length; i++) {
			listVectors[i].removeAllElements();
		}
		setVisible(false);
	}

	/**
	 * Launches the manager's create network/data window.
	 */
	private void create() {
		// Built on first use and reused afterwards.
		if (createDialog == null) createDialog = new NNNewWindow(this);
		createDialog.launch();
	}

	/**
	 * Adds a name to the network list.
	 * 
	 * @param name - Network's name
	 */
	protected synchronized void addNameToNetworkList(String name) {
		// Removing first moves the name here if another list held it. Unlike the data, import and
		// load paths, this sends no MATLAB command and does not refresh the network windows.
		removeItem(name);
		networkListVector.addElement(name);
		updateButtonEnables();
	}

	/**
	 * Adds a name to a data list.  Then creates the data Matlab object.
	 * 
	 * @param type - Data type: Input=0, Target=1, InputDelay=2, LayerDelay=3,
	 *            Output=4, error=5
	 * @param name - Data name
	 * @param validationErrorMessage - Passed on to Matlab with the name
	 */

	protected void addNameToDataList(int type, String name, String validationErrorMessage, NNCompletor completor) {
		// Type codes here start at input = 0 and have no network entry, unlike doImport and
		// doLoad, where 0 means network. Any code outside 0 to 4, including negatives, lands in
		// the error list.
		removeItem(name);

		switch (type) {
		case 0:
			// The name is listed before the MATLAB command is issued. The completor then refreshes
			// the windows and buttons to match.
			inputListVector.addElement(name);

			NNMatlab.callNNTool(new CompleteAddNameToDataList(completor), "newinput", name, validationErrorMessage);

			break;
		case 1:
			targetListVector.addElement(name);

			NNMatlab.callNNTool(new CompleteAddNameToDataList(completor), "newtarget", name, validationErrorMessage);

			break;
		case 2:
			inputDelayListVector.addElement(name);

			NNMatlab.callNNTool(new CompleteAddNameToDataList(completor), "newinputstate", name, validationErrorMessage);

			break;
		case 3:
			layerDelayListVector.addElement(name);

			NNMatlab.callNNTool(new CompleteAddNameToDataList(completor), "newlayerstate", name, validationErrorMessage);

			break;
		case 4:
			outputListVector.addElement(name);

			NNMatlab.callNNTool(new CompleteAddNameToDataList(completor), "newoutput", name, validationErrorMessage);

			break;

		default:
			errorListVector.addElement(name);

			NNMatlab.callNNTool(new CompleteAddNameToDataList(completor), "newerror", name, validationErrorMessage);

			break;
		}
	}

	/**
	 * Runs after the MATLAB command for a new data item. It refreshes the network window choices
	 * and the buttons, then calls the caller's completor if one was given; null is allowed.
	 */
	private class CompleteAddNameToDataList implements NNCompletor {
		final NNCompletor completor;

		CompleteAddNameToDataList(NNCompletor completor) {
			this.completor = completor;
		}

		public void complete() {
			updateNetworkWindows();
			updateButtonEnables();
			if (completor != null) completor.complete();
		}
	}

	private void launchImport() {
		// Built once on first use; later calls relaunch the same dialog.
		if (importDialog == null) importDialog = new NNImportWindow(this);
		importDialog.launch();
	}

	/**
	 * Import network or data from the workspace and add it to a list.
	 * 
	 * @param network - Name of the item to add
	 * @param validationErrorMessage - Passed on to Matlab with the name
	 * @param nnType - Data type: Network=0, Input=1, Target=2, InputDelay=3,
	 *            LayerDelay=4, Output=5, error=6
	 */
	protected void doImport(String network, String validationErrorMessage, int nnType, NNCompletor completor) {
		// Clears the name from every list first, so importing a name already held by another list
		// moves it. Example: nnType 2 adds the name to the target list and sends importtarget,
		// while nnType 7 or -1 falls to the error list and sends importerror.
		removeItem(network);
		switch (nnType) {
		case 0:
			networkListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "importnet", network, validationErrorMessage);

			break;
		case 1:
			inputListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "importinput", network, validationErrorMessage);

			break;
		case 2:
			targetListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "importtarget", network, validationErrorMessage);

			break;
		case 3:
			inputDelayListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "importinputstate", network, validationErrorMessage);

			break;
		case 4:
			layerDelayListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "importlayerstate", network, validationErrorMessage);

			break;
		case 5:
			outputListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "importoutput", network, validationErrorMessage);

			break;
		default:
			errorListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "importerror", network, validationErrorMessage);

			break;
		}
	}

	/**
	 * Like CompleteAddNameToDataList, this refreshes the network windows and the button states, so
	 * that Export sees the new item. The wrapped completor may be null.
	 */
	private class CompleteDoImportOrLoad implements NNCompletor {
		final NNCompletor completor;

		CompleteDoImportOrLoad(NNCompletor completor) {
			this.completor = completor;
		}

		public void complete() {
			updateNetworkWindows();
			updateButtonEnables();
			if (completor != null) completor.complete();
		}
	}

	/**
	 * Load network or data from a file and add it to a list.
	 * 
	 * @param network - Name of the item to add
	 * @param matlabFileName - Passed on to Matlab after the name
	 * @param nnType - Data type: Network=0, Input=1, Target=2, InputDelay=3,
	 *            LayerDelay=4, Output=5, error=6
	 * @param validationErrorMessage - Passed on to Matlab last
	 */
	protected void doLoad(String network, String matlabFileName, int nnType, String validationErrorMessage,
			NNCompletor completor) {
		// Uses the same type codes and list choice as doImport. The file name is sent between the
		// item name and the validation message.
		removeItem(network);
		switch (nnType) {
		case 0:
			networkListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "loadnet", network, matlabFileName,
					validationErrorMessage);

			break;
		case 1:
			inputListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "loadinput", network, matlabFileName,
					validationErrorMessage);

			break;
		case 2:
			targetListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "loadtarget", network, matlabFileName,
					validationErrorMessage);

			break;
		case 3:
			inputDelayListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "loadinputstate", network, matlabFileName,
					validationErrorMessage);

			break;
		case 4:
			layerDelayListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "loadlayerstate", network, matlabFileName,
					validationErrorMessage);

			break;
		case 5:
			outputListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "loadoutput", network, matlabFileName,
					validationErrorMessage);

			break;
		default:
			errorListVector.addElement(network);

			NNMatlab.callNNTool(new CompleteDoImportOrLoad(completor), "loaderror", network, matlabFileName,
					validationErrorMessage);

			break;
		}
	}

	/**
	 * Clears the selection on every other list. With single selection mode, this leaves at most
	 * one item selected.
	 */
	private void itemSelected(JList selectedList) {
		int listCount = lists.length;
		for (int i = 0; i < listCount; i++) {
			JList list = lists[i];
			if (list != selectedList) list.setSelectedIndices(new int[0]);
		}
	}

	/**
	 * Deletes only the selected item of the first list, in array order, that has a selection, then
	 * stops.
	 */
	private void deleteSelection() {
		for (int i = 0; i < lists.length; i++) {
			JList list = lists[i];
			NNVectorListModel listVector = listVectors[i];
			int itemIndex = list.getSelectedIndex();
			if (itemIndex >= 0) {
				delete(list, i, listVector, itemIndex);
				return;
			}
		}
	}

	private void delete(JList list, int listIndex, NNVectorListModel listVector, int itemIndex) {
		// The name is read before removal, because after removal itemIndex no longer refers to
		// this element.
		String itemName = (String) listVector.getElementAt(itemIndex);
		listVector.removeElementAt(itemIndex);
		// Nothing stays selected until CompleteDelete picks a neighbour after MATLAB finishes.
		list.setSelectedIndices(new int[0]);

		// Any open network or data window for the deleted name is shut before the MATLAB delete is
		// sent.
		NNNetworkWindow networkWindow = getNetworkWindow(itemName);
		if (networkWindow != null) networkWindow.close();
		NNDataWindow dataWindow = getDataWindow(itemName);
		if (dataWindow != null) dataWindow.cancel();

		// The list, its array index and the old item index are passed to CompleteDelete so it can
		// select a neighbour afterwards.
		NNMatlab.callNNTool(new CompleteDelete(list, listIndex, itemIndex), "delete", itemName);
	}

	private class CompleteDelete implements NNCompletor {
		final JList list;
		final int listIndex;
		final int itemIndex;

		CompleteDelete(JList list, int listIndex, int itemIndex) {
			this.list = list;
			this.listIndex = listIndex;
			this.itemIndex = itemIndex;
		}

		/**
		 * Runs after the MATLAB delete. It reselects a neighbour, refreshes the network windows,
		 * refreshes the export dialog only if it is showing, and updates the buttons.
		 */
		public void complete() {
			selectNearestItem(list, listIndex, itemIndex);
			updateNetworkWindows();
			if (exportDialog != null && exportDialog.isVisible()) exportDialog.updateVariables();
			updateButtonEnables();
		}
	}

	/**
	 * Picks what to select after a delete at itemIndex. Example: deleting index 2 of 3 items
	 * leaves size 2, which is not above 2, so index 1, the new last item, is selected. Deleting
	 * index 0 leaves size 2 > 0, so index 0, the item that moved up, is selected.
	 */
	private void selectNearestItem(JList list, int listIndex, int itemIndex) {
		if (list.getModel().getSize() > itemIndex) {
			list.setSelectedIndex(itemIndex);
		}
		else if (list.getModel().getSize() > 0) {
			list.setSelectedIndex(list.getModel().getSize() - 1);
		}
		else {
			// This list is now empty. The code first searches later lists and selects item 0 of
			// the first non-empty one, then searches earlier lists and selects the last item; if
			// all lists are empty, nothing is selected. Example: after emptying the target list
			// (index 1), it takes the input delay list (2) if that has items, else the network
			// list (3).
			for (int i = listIndex + 1; i < 7; i++) {
				JList otherList = lists[i];
				if (otherList.getModel().getSize() > 0) {
					otherList.setSelectedIndex(0);
					return;
				}
			}
			for (int i = listIndex - 1; i >= 0; i--) {
				JList otherList = lists[i];
				if (otherList.getModel().getSize() > 0) {
					otherList.setSelectedIndex(otherList.getModel().getSize() - 1);
					return;
				}
			}
		}
	}

	/**
	 * Opens the selected item on a double-click, but only when this listener's own list model is
	 * non-empty.
	 */
	private final class ListMouseListener extends MouseAdapter {
		public NNVectorListModel model;

		public ListMouseListener(NNVectorListModel model) {
			this.model = model;
		}

		public void mouseClicked(MouseEvent e) {
			if ((e.getClickCount() == 2) & (model.getSize() > 0)) openSelectedItem();
		}
	}

	private final ListSelectionListener listSelectionListener = new ListSelectionListener() {

		// A list that gains a selection clears the other lists' selections; any change refreshes the
		// buttons.
		public void valueChanged(ListSelectionEvent event) {
			Object object = event.getSource();
			// Only a non-empty selection clears the other lists. The empty-selection events that
			// itemSelected causes in those lists therefore do not call it again.
			if (object instanceof JList && !((JList) object).isSelectionEmpty()) itemSelected((JList) object);
			updateButtonEnables();
		}

	};

	/**
	 * Opens a window for each list that has a selection. Since at most one item is selected, this
	 * is normally a single window.
	 */
	private void openSelectedItem() {

		for (int i = 0; i < 7; i++) {

			JList userList = lists[i];
			int userID = userList.getSelectedIndex();
			if (userID < 0) continue;
			ListModel userListModel = userList.getModel();
			String name = (String) userListModel.getElementAt(userID);

			// Index 3 of lists is the network list; every other list holds data.
			if (i == 3) {
				//
				// LAUNCH NETWORK WINDOW
				//
				NNNetworkWindow networkWindow = getNetworkWindow(name);

				if (networkWindow == null) {
					networkWindow = new NNNetworkWindow(this, name);
				}
				else {
					// An existing window is switched to its View panel and raised instead of
					// building a second window for the same name.
					networkWindow.setPanel("View");
					networkWindow.toFront();
					networkWindow.requestFocus();
				}
			}
			else {
				//
				// LAUNCH DATA WINDOW
				//
				NNDataWindow dataWindow = getDataWindow(name);

				if (dataWindow == null) {
					// A new data window is built only when none is open for this name. In either
					// case it is then raised and given focus.
					dataWindow = new NNDataWindow(this, name);
				}

				dataWindow.toFront();

				dataWindow.requestFocus();

			}
		}

	}

	/**
	 * Launches the manager's export window
	 */
	private void launchExport() {
		// Built once and reused.
		if (exportDialog == null) exportDialog = new NNExportWindow(this);
		exportDialog.launch();
	}

	/**
	 * Saves an array of networks and data to a specified matlab data file.
	 * 
	 * @param names - Networks/data names (Strings)
	 * @param matlabFileName - Name of matlab file to save networks/data to.
	 */
	protected void save(String[] names, String matlabFileName, NNCompletor completor) {
		// Copies the names into a Vector that is passed as one argument after the file name; an
		// empty array sends an empty Vector.
		Vector vector = new Vector();
		for (int i = 0; i < names.length; i++)
			vector.addElement(names[i]);
		NNMatlab.callNNTool(completor, "save", matlabFileName, vector);
	}

	/**
	 * Exports an array of networks and data to the workspace.
	 * 
	 * @param names - Networks/data names (Strings)
	 */
	protected void export(String[] names, NNCompletor completor) {
		Vector vector = new Vector();
		for (int i = 0; i < names.length; i++)
			vector.addElement(names[i]);
		// Builds the Vector the same way as save, but no file name is passed, so only the command
		// and the names go to MATLAB.
		NNMatlab.callNNTool(completor, "export", vector);
	}

	/**
	 * Returns true if a name is already being used.
	 */
	protected boolean nameIsUsed(String name) {
		// Stops at the first list that holds the name; the order of the checks does not change the
		// result.
		if (locate(networkList, name) >= 0) return true;
		if (locate(inputList, name) >= 0) return true;
		if (locate(targetList, name) >= 0) return true;
		if (locate(inputDelayList, name) >= 0) return true;
		if (locate(outputList, name) >= 0) return true;
		if (locate(errorList, name) >= 0) return true;
		if (locate(layerDelayList, name) >= 0) return true;
		return false;
	}

	/**
	 * Returns a unique name made from the given prefix.
	 */
	protected String newName(String prefix) {
		// Counts up from 1 and returns the first free name. Example: with prefix net and the names
		// net1 and net2 taken, it returns net3.
		for (int i = 1;; ++i) {
			String name = prefix + i;
			if (!nameIsUsed(name)) return name;
		}
	}

	/**
	 * Removes an item from all lists.
	 * 
	 * @param name - Item name
	 */
	protected void removeItem(String name) {
		// Calls the static two-argument overload on each list, then refreshes the buttons, since
		// the removed item may have been the selected one.
		for (int i = 0; i < lists.length; i++)
			removeItem(lists[i], name);
		updateButtonEnables();
	}

	/**
	 * Returns the number of networks and data listed by this window.
	 * 
	 * @return item count
	 */
	protected int getItemCount() {
		// Sums the sizes of all seven list models.
		int count = 0;
		for (int i = 0; i < lists.length; i++)
			count += lists[i].getModel().getSize();
		return count;
	}

	/**
	 * Open and Delete need a selected item; Export needs at least one item in any list.
	 */
	private void updateButtonEnables() {
		boolean listFull = false;
		boolean someItemSelected = false;
		for (int i = 0; i < 7; i++) {
			JList list = lists[i];

			ListModel listModel = list.getModel();
			int size = listModel.getSize();
			if (size > 0) listFull = true;

			int selectedIndex = list.getSelectedIndex();
			if (selectedIndex >= 0) {
				someItemSelected = true;
				// Stopping at the first selection loses nothing: a list with a selected item has a
				// size above 0, so listFull is already true by then.
				break;
			}
		}
		viewButton.setEnabled(someItemSelected);
		deleteButton.setEnabled(someItemSelected);
		exportButton.setEnabled(listFull);
	}

	// Helper functions

	private static void removeItem(JList list, String item) {
		// Removes the item only when it is present; removeElement drops the first equal element.
		if (locate(list, item) >= 0) {
			NNVectorListModel model = (NNVectorListModel) list.getModel();
			model.removeElement(item);
		}
	}

	/**
	 * A linear search that compares each element with equals; returns -1 when the item is absent.
	 */
	private static int locate(JList list, String item) {
		int count = list.getModel().getSize();
		for (int i = 0; i < count; i++)
			if (list.getModel().getElementAt(i).equals(item)) return i;
		return -1;
	}

	/**
	 * Watches for button presses and list selections.
	 */
	public void actionPerformed(ActionEvent event) {
		// Dispatches on the identity of the event source and takes the first matching branch.
		Object item = event.getSource();

		//
		// HELP
		//
		if (item == helpButton) {
			launchManagerHelpWindow();
		}
		//
		// NEW: A network or data
		//
		else if (item == newButton) {
			create();
		}
		//
		// VIEW/DELETE Network/Data
		//
		else if ((item == deleteButton)) {
			deleteSelection();
		}
		else if ((item == networkList) & (networkListVector.getSize() > 0)) {
			openSelectedItem();
		}
		else if ((item == inputList) & (inputListVector.getSize() > 0)) {
			openSelectedItem();
		}
		else if ((item == targetList) & (targetListVector.getSize() > 0)) {
			openSelectedItem();
		}
		else if ((item == inputDelayList) & (inputDelayListVector.getSize() > 0)) {
			openSelectedItem();
		}
		else if ((item == layerDelayList) & (layerDelayListVector.getSize() > 0)) {
			openSelectedItem();
		}
		else if ((item == outputList) & (outputListVector.getSize() > 0)) {
			openSelectedItem();
		}
		else if ((item == errorList) & (errorListVector.getSize() > 0)) {
			openSelectedItem();
		}
		else if (item == viewButton) {
			openSelectedItem();
		}
		//
		// IMPORT/EXPORT Network/Data
		//
		else if (item == importButton) {
			launchImport();
		}
		else if (item == exportButton) {
			launchExport();
		}
		else if (item == closeButton) {
			close();
		}
		// Runs after every event, Close included, so the button states match the lists and
		// selections that the action left behind.
		updateButtonEnables();
	}

}
