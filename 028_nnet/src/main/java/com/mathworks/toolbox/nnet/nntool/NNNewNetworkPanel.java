/*
 * Builds and drives the form for creating a new neural network: a name field, a network type
 * choice, that type's parameter controls and, for types with layers, per-layer property arrays
 * edited one layer at a time. Picking a type in setNetworkIndex rebuilds the parameter and layer
 * grids from that type's control vectors, and setNumLayers and setLayerIndex keep the layer
 * selector, the array lengths and the active flags in step. Creating a network is a chain of
 * asynchronous MATLAB calls: create checks the name and the data choices, Create2 and Create3 act
 * on value checks, create3 assembles the argument vector with the layer arrays spliced in, and
 * Create4 registers the network or shows the returned message. Input and target choices are
 * refilled from the manager's lists on the event dispatch thread, with ignoreChange muting the
 * item listener while they change.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.gui.NNButton;
import com.mathworks.toolbox.nnet.gui.NNFeedbackDialog;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWarningDialog;
import com.mathworks.toolbox.nnet.matlab.NNCompletor;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;
import com.mathworks.toolbox.nnet.nntool.property.NNArrayControl;
import com.mathworks.toolbox.nnet.nntool.property.NNChoiceControl;
import com.mathworks.toolbox.nnet.nntool.property.NNPropertyControl;
import com.mathworks.toolbox.nnet.nntool.property.NNTextFieldControl;
import com.mathworks.toolbox.nnet.nntool.property.NNValue;
import com.mathworks.toolbox.nnet.utils.NNVectors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** NNNewNetworkPanel displays a panel of network creation choices.
 */
class NNNewNetworkPanel extends JPanel
{
	/**
	 * Gap in pixels between adjacent buttons and around the name, properties and button panels.
	 */
	private static final int SPACING = 6;

	/** Owning window and network manager.
	*/
	private final NNNewWindow owner;
	/**
	 * Taken from the owner; it supplies the input and target lists, the network list and the help
	 * window.
	 */
	private final NNManager manager;

	/** Control buttons.
	*/
	private final NNButton cancelButton = new NNButton("Close", NNIcons.CANCEL_ICON.get());
	private final NNButton createButton = new NNButton("Create", NNIcons.CREATE_ICON.get());
	private final NNButton helpButton = new NNButton("Help", NNIcons.INFO_LABEL_ICON.get());

	/**
	 * Every network type offered, in the order shown in the type choice, so an index into this
	 * vector is also a networkTypeChoice index and a value of networkIndex.
	 */
	protected final Vector<NNNewNetworkFunction> networkFunctions = new Vector<NNNewNetworkFunction>();

	/** Choice of network name for creation of new network.
	*/
	private final JTextField networkNameField = new JTextField("");

	/** Choice of which network function will be created to make new network.
	*/
	private final JComboBox networkTypeChoice = new JComboBox();

	/** Control buttons appearing on network properties panel.
	*/
	private final NNButton viewButton = new NNButton("View", NNIcons.NEW_WINDOW_LABEL_ICON.get());
	private final NNButton defaultsButton = new NNButton("Restore Defaults", NNIcons.DEFAULT_ICON.get());

	/** Panels for network and layer properties.
	*/
	private JPanel networkParameterNamePanel;
	private JPanel networkParameterValuePanel;
	/**
	 * Wraps the layer properties box so setNetworkIndex can show or hide it as one unit.
	 */
	private JPanel embeddedPanel;
	private JPanel layerNamesPanel;
	private JPanel layerValuesPanel;

	/** Properties with special choices for input and target data.
	*/
	private NNTextFieldControl inputsControl = null;
	/**
	 * The shown type's input and target controls, whose text is written from inputsChoice and
	 * targetsChoice; they are assigned only when a shown type has such a control.
	 */
	private NNTextFieldControl targetsControl = null;
	/**
	 * Index 0 of each choice holds a placeholder prompt, and the remaining items mirror the
	 * manager's data lists.
	 */
	private final JComboBox inputsChoice = new JComboBox();
	private final JComboBox targetsChoice = new JComboBox();

	/** Selected network index and associated function controls.
	*/
	private int networkIndex = -1;
	/**
	 * The shown type's parameter controls, the same Vector the type's NNNewNetworkFunction holds,
	 * so values entered for a type are still there when it is chosen again.
	 */
	private Vector networkControls;

	/** Selected num layer control.
	*/
	private int numLayers;
	/**
	 * The shown type's layer count field, or null when that type has no layers; most layer
	 * handling is skipped on null.
	 */
	private NNPropertyControl numLayersControl;

	/** Selected layer index and associated array of layer controls.
	*/
	private int layerIndex;
	/**
	 * Items read "Layer 1" to "Layer n", one per layer, so an item index is the zero-based layer
	 * index.
	 */
	private final JComboBox layerIndexControl = new JComboBox();
	/**
	 * The shown type's per-layer array controls, or null for types without layers.
	 */
	private Vector layerControls;

	/** Flag set temporarily to ignore changes.
	*/
	private boolean ignoreChange = false;

	/**
	 * One listener is shared by the type, layer, input and target choices and dispatches on the
	 * event source.
	 */
	private final ItemListener itemListener = new ItemListener() {
		/** Responds to selection of new network, number of layers,
		 *  layer properties, or input/targets data.
		 */
		public void itemStateChanged(final ItemEvent event) {
			// True while the data choices are being repopulated, so the item events they fire then
			// do not rewrite the input and target controls.
			if (ignoreChange) {
				return;
			}
			final Object source = event.getSource();
			// A type change rebuilds both grids, a layer change only re-points the arrays, and a
			// data change rewrites the matching text control.
			if (source == networkTypeChoice) {
				/* If any layers are being displayed, their property
				 *  displays could change, so redraw should be forced.
				 */
				if (numLayersControl != null) {
					// Applies whatever count is typed in the outgoing type's field before the
					// switch, normalising it and resizing that type's arrays, since layerControls
					// still refers to them here.
					updateNumLayers();
				}
				setNetworkIndex(networkTypeChoice.getSelectedIndex());
			} else if (source == layerIndexControl) {
				setLayerIndex(layerIndexControl.getSelectedIndex());
			} else if (source == inputsChoice) {
				setInputs();
			} else if (source == targetsChoice) {
				setTargets();
			}
		}
	};

	/** NNNewNetworkPanel constructor for the properties of the owner window and manager.
	 *  @param owner the new window.
	 */
	public NNNewNetworkPanel(final NNNewWindow owner)
	{
		/* Save properties.
		 */
		this.owner = owner;
		manager = owner.manager;

		/* Define new network functions and their properties.
		 */
		defineNetworkFunctions();

		/* Parameter and layer grid panels.
		 */
		networkParameterNamePanel = new JPanel(new GridLayout(0, 1));
		// By now defineNetworkFunctions has filled networkFunctions; these single-column grids get
		// their row counts in setNetworkIndex, names in one grid and values in the matching row of
		// the other.
		networkParameterValuePanel = new JPanel(new GridLayout(0, 1));
		layerNamesPanel = new JPanel(new GridLayout(0, 1));
		layerValuesPanel = new JPanel(new GridLayout(0, 1));

		/* Name panel.
		 */
		final NNTitledPanel namePanel = new NNTitledPanel("Name");
		namePanel.setLayout(new BorderLayout());
		namePanel.add(networkNameField, BorderLayout.CENTER);

		/* Properties panels.
		 */
		final JPanel parameterPanel = new JPanel(new BorderLayout());
		// Names sit WEST and values EAST so row i of each grid lines up as one label-value pair;
		// the layer grids below follow the same rule.
		parameterPanel.add(networkParameterNamePanel, BorderLayout.WEST);
		parameterPanel.add(networkParameterValuePanel, BorderLayout.EAST);

		final JPanel layerPanel = new JPanel(new BorderLayout());
		layerPanel.add(layerNamesPanel, BorderLayout.WEST);
		layerPanel.add(layerValuesPanel, BorderLayout.EAST);

		// Titled box for the per-layer properties; the layer selector is added to its title
		// further down.
		final NNTitledBorderPanel propertiesPanel = new NNTitledBorderPanel(12);
		propertiesPanel.add(NNLayout.newEmptyBorderPanel(layerPanel, 5, 10, 10, 10), BorderLayout.CENTER);

		embeddedPanel = new JPanel(new BorderLayout());
		embeddedPanel.add(propertiesPanel, BorderLayout.CENTER);

		// Type selector, separator, parameter grid and layer box are stacked above the View and
		// Restore Defaults buttons.
		final JPanel networkPropertiesPanel = NNLayout.newTopBottomPanel(
			NNLayout.newVPanel(NNLayout.newLeftRightPanel(new JLabel("Network Type: "),
				networkTypeChoice), Box.createVerticalStrut(10),
				new JSeparator(), Box.createVerticalStrut(10), parameterPanel,
				embeddedPanel),
			NNLayout.newStretchyBottomPanel(
				NNLayout.newRightPanel(viewButton, Box.createHorizontalStrut(SPACING),
				defaultsButton)));
		networkPropertiesPanel.setBorder(nnBorders.newTitledBorder("Network Properties"));

		/* Control panel.
		 */
		final MJPanel buttonPanel = NNLayout.newStretchyEmptyBorderPanel(NNLayout.newLeftRightPanel(helpButton,
			NNLayout.newRightPanel(createButton, Box.createHorizontalStrut(SPACING), cancelButton)),
			SPACING);

		final JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(NNLayout.newStretchyEmptyBorderPanel(namePanel, SPACING, SPACING,
			SPACING, SPACING), BorderLayout.NORTH);
		contentPanel.add(NNLayout.newStretchyEmptyBorderPanel(networkPropertiesPanel, 0, SPACING,
			SPACING, SPACING), BorderLayout.CENTER);

		/* Assemble panels.
		 */
		setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);
		// Help, Create and Close sit beneath the form, outside the titled network properties box.
		add(buttonPanel, BorderLayout.SOUTH);

		/* Put network type names into choice.
		 */
		for (int i = 0, size = networkFunctions.size(); i < size; i++) {
			// Item i of the type choice is function i, which lets networkIndex double as the
			// choice index.
			networkTypeChoice.addItem(getFunction(i).title);
		}
		// networkIndex is still -1 here, which leaves the choice with no selection until
		// setNetworkIndex picks a type below.
		networkTypeChoice.setSelectedIndex(networkIndex);

		/* Put layer identities into choice.
		 */
		propertiesPanel.addTitleComponent(new JLabel("Properties for:  ", SwingConstants.CENTER));
		// Start with one layer listed and selected; setNetworkIndex later resizes the selector to
		// the chosen type's count.
		layerIndex = 0;
		numLayers = 1;
		for (int i = 0; i < numLayers; i++) {
			// Labels are one-based while the selector index stays zero-based.
			layerIndexControl.addItem("Layer " + (i + 1));
		}
		layerIndexControl.setSelectedIndex(layerIndex);
		propertiesPanel.addTitleComponent(layerIndexControl);
		// Registered before setNetworkIndex runs; setNetworkIndex sets layerIndex before
		// selecting, so any event this selector fires then meets the equality check in
		// setLayerIndex.
		layerIndexControl.addItemListener(itemListener);

		/* Initial function is newnarxsp.
		 */
		setNetworkIndex(getNetworkFunctionIndex("newnarxsp"));
		// Schedules the input and target lists to load on the event dispatch thread after
		// construction.
		updateChoices();

		/* Programming network type, input-target data, and layer choices causes
		 * pertinent network parameter and layer parameter choices to be displayed.
		 */
		networkTypeChoice.addItemListener(itemListener);
		// The type, input and target listeners are attached only after the initial type is set, so
		// the programmatic selections above never reach itemStateChanged.
		inputsChoice.addItemListener(itemListener);
		targetsChoice.addItemListener(itemListener);

		/* When view button pressed, display the network diagram.
		 */
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				view();
			}
		});

		/* When defaults button pressed, restore default properties.
		 */
		defaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				defaults();
			}
		});

		/* When cancel or create button pressed, close window or create.
		 */
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				cancel();
			}
		});
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				create();
			}
		});

		/* When number of layers changes then all layer properties change.
		 */
		final ActionListener numLayersListener = new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				updateNumLayers();
			}
		};
		// Each type with layers gets the same Enter listener on its layer count field, so editing
		// whichever field is shown resizes the shown type's layers; the cast requires that control
		// to be a JTextField.
		for (int i = 0; i < networkFunctions.size(); i++) {
			// Read from each function in turn; the field of the same name refers only to the shown
			// type.
			final NNPropertyControl numLayersControl = getFunction(i).numLayersControl;
			if (numLayersControl != null) {
				((JTextField)numLayersControl).addActionListener(numLayersListener);
			}
		}
		
		/* When the help button is pressed, launch the new network help panel.
		 */
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				manager.launchNewNetworkHelpWindow();
			}
		});
	}

	/** Task that updates choices for network inputs and targets.
	 */
	private class UpdateChoicesThread implements Runnable
	{
		public void run()
		{
			// Mutes itemListener while items are removed and added, because JComboBox fires item
			// events as its selection changes during the rebuild.
			ignoreChange = true;
			inputsChoice.removeAllItems();
			inputsChoice.addItem("(Select an Input)");
			// Copies each element of the manager's input list model after the placeholder, so list
			// element i lands at choice index i + 1.
			for (int i = 0; i < manager.inputList.getModel().getSize(); i++) {
				inputsChoice.addItem(manager.inputList.getModel().getElementAt(i));
			}
			// Disabled when only the placeholder is present, that is when the manager's input list
			// is empty.
			inputsChoice.setEnabled(inputsChoice.getItemCount() > 1);
			targetsChoice.removeAllItems();
			targetsChoice.addItem("(Select a Target)");
			for (int i = 0; i < manager.targetList.getModel().getSize(); i++) {
				targetsChoice.addItem(manager.targetList.getModel().getElementAt(i));
			}
			// Same rule for targets: a choice holding only the placeholder is disabled.
			targetsChoice.setEnabled(targetsChoice.getItemCount() > 1);
			ignoreChange = false;
		}
	}

	/** Schedules the update of input and target choices on the event dispatch thread.
	 */
	protected synchronized void updateChoices()
	{
		// Posts the rebuild rather than running it, so the combo boxes and list models are touched
		// on the event dispatch thread; synchronized covers only the posting.
		SwingUtilities.invokeLater(new UpdateChoicesThread());
	}

	/** Launch this window
	 */
	protected void launch()
	{
		// Each launch switches to the feed-forward type; setNetworkIndex does nothing if that type
		// is already shown, so values entered earlier remain.
		setNetworkIndex(getNetworkFunctionIndex("newff"));
		updateChoices();
		// Proposes a fresh name from the manager for the next network.
		networkNameField.setText(NNTool.nnManager.newName("network"));
	}

	/** Restore default properties.
	*/
	private void defaults()
	{
		/*  Restore all function parameters to defaults.
		*/
		for (int i = 0, size = networkControls.size(); i < size; i++) {
			// Resets every parameter control of the shown type to its default value.
			final NNPropertyControl control = (NNPropertyControl)networkControls.elementAt(i);
			control.setValue(control.getDefaultValue());
		}

		/* Restore all layers to defaults.
		 */
		if (numLayersControl != null) {
			// The layer count goes first, so the selector and the array lengths match the default
			// count before each array restores its own defaults.
			setNumLayers(toPositiveInteger(numLayersControl.getDefaultValue()));
			for (int i = 0, size = layerControls.size(); i < size; i++) {
				((NNArrayControl)layerControls.elementAt(i)).defaults();
			}
		}
	}

	/** Close the new network window.
	 */
	protected void cancel()
	{
		// Only hides the window, so the panel and its entered values remain for the next launch.
		owner.setVisible(false);
	}

	/** Create new network.
	 */
	private void create()
	{
		/* Check that new network name is legal.
		 */
		final String newNetworkName = networkNameField.getText();
		// A null message means the name is a legal MATLAB variable name; otherwise the message is
		// shown and nothing is created.
		final String errorMessage = NNMatlabInfo.getVariableNameError(newNetworkName);
		if (errorMessage != null) {
			// Shown against the owner window; the name field keeps the rejected text for editing.
			new NNWarningDialog(owner, errorMessage);
			return;
		}

		// Fixed here and carried through every asynchronous step that follows.
		final String functionName = getFunction(networkIndex).name;

		/* Check that inputs and target data is defined if selectable.
		 */
		for (int i = 0, size = networkControls.size(); i < size; i++) {
			final NNPropertyControl control = (NNPropertyControl)networkControls.elementAt(i);
			// Index 0 is the placeholder and -1 means no selection, so either one blocks creation
			// for a type that takes input data.
			if ((control.getType() == NNValue.INPUT) && (inputsChoice.getSelectedIndex() <= 0)) {
				new NNWarningDialog(owner, "Please select input data before creating a network.");
				return;
			}
			if ((control.getType() == NNValue.TARGET) && (targetsChoice.getSelectedIndex() <= 0)) {
				new NNWarningDialog(owner, "Please select target data before creating a network.");
				return;
			}
		}
		// The first text-field parameter is sent to MATLAB's checkvalue and the chain resumes in
		// Create2 when that call completes, so this method returns without waiting.
		for (int i = 0, size = networkControls.size(); i < size; i++) {
			final NNPropertyControl control = (NNPropertyControl)networkControls.elementAt(i);

			/* Check parameter value for legality.
			 */
			if (control instanceof NNTextFieldControl) {
				final String name = control.getName();
				final String value = control.getValue();
				final Vector returnVector = new Vector();
				// checkvalue receives the parameter name, its text and returnVector, which Create2
				// reads on completion.
				NNMatlab.callNNTool(new Create2(newNetworkName, functionName, name, returnVector),
					"checkvalue", name, value, returnVector);
				return;
			}
		}
		// Reached when the shown type has no NNTextFieldControl among its parameters.
		create2(newNetworkName, functionName);
	}
	
	/** Matlab task completion object.
	 */
	private class Create2 implements NNCompletor
	{
		/**
		 * The values from create are captured here because the check completes after create has
		 * returned.
		 */
		final String newNetworkName;
		final String functionName;
		final String name;
		final Vector returnVector;

		/** Constructor sets result object.
		 */
		Create2(final String newNetworkName, final String functionName, final String name, final Vector returnVector)
		{
			this.newNetworkName = newNetworkName;
			this.functionName = functionName;
			this.name = name;
			this.returnVector = returnVector;
		}

		/** Completion of matlab call pulls object out of vector.
		 */
		public void complete()
		{
			// Any element in returnVector means checkvalue rejected the value; an empty vector
			// lets creation continue with the layer checks.
			if (returnVector.size() > 0) {
				new NNWarningDialog(owner, name + " does not have a legal value.");
			} else {
				// Continues with the layer checks using the name and function captured when create
				// ran.
				create2(newNetworkName, functionName);
			}
		}
	}
	
	/** Continue creating new network by checking layer parameters.
	 */
	private void create2(final String newNetworkName, final String functionName)
	{
		/* Check each layer property for legal values.
		 */ 
		final NNNewNetworkFunction function = getFunction(networkIndex);
		// Types without a layer count go straight to create3; otherwise the first array whose sub
		// control is a text field is sent to checkvalue, with j as the zero-based layer later
		// named in the warning.
		if (function.numLayersControl != null) {
			for (int i = 0, size = function.layerControls.size(); i < size; i++) {
				final NNArrayControl control = (NNArrayControl)function.layerControls.elementAt(i);
				if (control.subControl instanceof NNTextFieldControl) {
					final String name = control.getName();
					for (int j = 0, length = control.getLength(); j < length; j++) {
						final String value = control.getValue(i);
						final Vector returnVector = new Vector();
						NNMatlab.callNNTool(new Create3(newNetworkName, functionName,
							function, name, j, returnVector), "checkvalue", name, value,
							returnVector);
						// Returns after posting one check; the rest of creation happens in
						// Create3.complete.
						return;
					}
				}
			}
		}
		// Reached when the type has no layers or no layer array uses a text field sub control.
		create3(newNetworkName, functionName, function);
	}
	
	/** Matlab task completion object.
	 */
	private class Create3 implements NNCompletor
	{
		final String newNetworkName;
		final String functionName;
		final NNNewNetworkFunction function;
		final String name;
		final int j;
		final Vector returnVector;

		/** Constructor sets result object.
		 */
		Create3(final String newNetworkName, final String functionName, final NNNewNetworkFunction function, final String name, final int j, final Vector returnVector)
		{
			this.newNetworkName = newNetworkName;
			this.functionName = functionName;
			this.function = function;
			this.name = name;
			this.j = j;
			this.returnVector = returnVector;
		}

		/** Completion of matlab call pulls object out of vector.
		 */
		public void complete()
		{
			// An empty returnVector means the layer value passed; the warning numbers layers from
			// 1, so j = 0 reads as layer 1.
			if (returnVector.size() > 0) {
				new NNWarningDialog(owner, name + " for layer " + (j + 1) + " does not have a legal value.");
			} else {
				create3(newNetworkName, functionName, function);
			}
		}
	}

	/** Finish creating network by setting up parameter list with the layer parameters.
	 */
	private void create3(final String newNetworkName, final String functionName, final NNNewNetworkFunction function)
	{
		/*  Create parameter vector with the layer parameters in correct position.
		*/
		final Vector values = new Vector();
		// Collects each parameter control's NNValue in display order, so values lines up with the
		// type's parameter list before the layer arrays go in.
		for (int i = 0, size = networkControls.size(); i < size; i++) {
			final NNPropertyControl control = (NNPropertyControl)networkControls.elementAt(i);
			values.addElement(control.getNNValue());
		}

		if (function.numLayersControl != null) {
			for (int i = 0, size = function.layerControls.size(); i < size; i++) {
				final NNArrayControl control = (NNArrayControl)function.layerControls.elementAt(i);
				// Array i is inserted at layerParameterPosition + i, shifting later entries right:
				// with position 2 and [input, target, training, learning, performance], neurons
				// land at 2 and transfers at 3. The first array uses getNNValueDropLast, matching
				// setActive, which disables that property whenever the last layer is selected.
				values.insertElementAt((i == 0) ? control.getNNValueDropLast() : control.getNNValue(),
					function.layerParameterPosition + i);
			}
		}

		/* Call MATLAB to create the new network which will add it to the network/data manager.
		 */
		final Vector returnVector = new Vector();
		// newnet receives the name, the function name and the assembled values; Create4 handles
		// the outcome on completion.
		NNMatlab.callNNTool(new Create4(newNetworkName, returnVector), "newnet", newNetworkName, functionName, values,
			returnVector);
	}
	
	/** Matlab task completion object.
	 */
	private class Create4 implements NNCompletor
	{
		final String newNetworkName;
		final Vector returnVector;

		/** Constructor sets result object.
		 */
		public Create4(final String newNetworkName, final Vector returnVector)
		{
			this.newNetworkName = newNetworkName;
			this.returnVector = returnVector;
		}

		/** Completion of matlab call pulls object out of vector.
		 */
		public void complete()
		{
			// An empty returnVector signals success; otherwise element 0 is cast to String and
			// shown as the message.
			if (returnVector.size() == 0) {
				/* Add new name to network Jlist.
				 */
				manager.addNameToNetworkList(newNetworkName);
				// Confirms the creation, then the name field is given a newly proposed name for
				// the next network.
				new NNFeedbackDialog(owner, "New Network Created", "New network called '" + newNetworkName +
					"' added to Network/Data Manager.", NNIcons.INFO_ICON.get());
				networkNameField.setText(NNTool.nnManager.newName("network"));
			} else {
				/* Otherwise get and put out warning message.
				 */
				final String message = (String)returnVector.elementAt(0);
				new NNWarningDialog(owner, message);
			}
		}
	}

	/** Create new network diagram of new network.
	 */
	private void view()
	{
		/*  Create parameter vector by first accessing network creation function list so we can
		 *   determine the layers parameter position prior to adding controls.
		 */
		final NNNewNetworkFunction function = getFunction(networkIndex);
		// Builds the same argument vector as create3, without the MATLAB value checks, and asks
		// MATLAB for a diagram of that network.
		final String functionName = function.name;

		final Vector parameters = new Vector();
		for (int i = 0, size = networkControls.size(); i < size; i++) {
			final NNPropertyControl control = (NNPropertyControl)networkControls.elementAt(i);
			// The data checks and the collection share one pass, so a missing choice stops before
			// any MATLAB call.
			if ((control.getType() == NNValue.INPUT) && (inputsChoice.getSelectedIndex() <= 0)) {
				new NNWarningDialog(owner, "Please select input data before viewing a network.");
				return;
			}
			if ((control.getType() == NNValue.TARGET) && (targetsChoice.getSelectedIndex() <= 0)) {
				new NNWarningDialog(owner, "Please select target data before viewing a network.");
				return;
			}
			// Collected in display order; the layer arrays are spliced in afterwards.
			parameters.addElement(control.getNNValue());
		}
		if (function.numLayersControl != null) {
			for (int i = 0, size = function.layerControls.size(); i < size; i++) {
				final NNArrayControl control = (NNArrayControl)function.layerControls.elementAt(i);
				// Spliced in as in create3, at layerParameterPosition + i, with the first array
				// from getNNValueDropLast.
				parameters.insertElementAt((i == 0) ? control.getNNValueDropLast() : control.getNNValue(),
					function.layerParameterPosition + i);
			}
		}

		/* Now call MATLAB to create the network diagram.
		 */
		final Vector errorHolder = new Vector();
		// newdiagram takes errorHolder first, then the function name and parameters; CompleteView
		// reads errorHolder when the call completes.
		NNMatlab.callNNTool(new CompleteView(errorHolder), "newdiagram", errorHolder, functionName, parameters);
		if (errorHolder.size() > 0) {
			new NNWarningDialog(owner, "Error, cannot create network.");
		}
	}

	/** Matlab task completion object.
	 */
	private class CompleteView implements NNCompletor
	{
		final Vector errorHolder;

		/** Constructor sets result object.
		 */
		CompleteView(final Vector errorHolder)
		{
			this.errorHolder = errorHolder;
		}

		/** Completion of matlab call reports an error if one occurred.
		 */
		public void complete()
		{
			// A non-empty errorHolder after the call means MATLAB could not build the diagram.
			if (errorHolder.size() > 0) {
				new NNWarningDialog(owner, "Error, cannot create network.");
			}
		}
	}

	/** Set network type and redraw.
	 */
	protected void setNetworkType(final String networkTypeName)
	{
		/* Search network functions for matching name and set to it.
		 */
		for (int i = 0, size = networkFunctions.size(); i < size; i++) {
			// Matches the function name, such as newff, not the displayed title; an unknown name
			// leaves the current type unchanged.
			if (getFunction(i).name.equals(networkTypeName)) {
				setNetworkIndex(i);
				return;
			}
		}
	}

	/** Set network to variable in network list.
	 */
	private void setNetworkIndex(final int networkIndex)
	{
		/*  Redraw network properties and network layer properties.
		*/
		if (this.networkIndex == networkIndex) {
			// Choosing the shown type again does nothing, which also ends the nested call caused
			// by the setSelectedIndex below.
			return;
		}
		// Assigned before the choice is updated, so the item event the choice fires, which calls
		// back here, meets the equality check above.
		this.networkIndex = networkIndex;
		// Keeps the type selector in step when the change comes from setNetworkType or launch
		// rather than from the user.
		networkTypeChoice.setSelectedIndex(networkIndex);
		// All four grids are emptied and rebuilt from the new type's controls; the shared input
		// and target combo boxes move to whichever row needs them.
		networkParameterNamePanel.removeAll();
		networkParameterValuePanel.removeAll();
		layerNamesPanel.removeAll();
		layerValuesPanel.removeAll();

		/* Set the network parameter controls.
		 */
		networkControls = getFunction(this.networkIndex).networkControls;

		// Row counts equal the control count so each label row lines up with its value row across
		// the two grids.
		final int size = networkControls.size();
		((GridLayout)networkParameterNamePanel.getLayout()).setRows(size);
		((GridLayout)networkParameterValuePanel.getLayout()).setRows(size);
		
		for (int i = 0; i < size; i++) {
			final NNPropertyControl control = (NNPropertyControl)networkControls.elementAt(i);
			networkParameterNamePanel.add(NNLayout.newStretchyLeftPanel(new JLabel(control.getName() +
				":    ", SwingConstants.CENTER)));
			// Input and target parameters are edited through the data choices instead of their own
			// fields, and the current choice is written into the control at once.
			if (control.getType() == NNValue.INPUT) {
				networkParameterValuePanel.add(inputsChoice);
				// The cast relies on input parameters being text field controls, as every type
				// defined below makes them.
				inputsControl = (NNTextFieldControl)control;
				setInputs();
			} else if (control.getType() == NNValue.TARGET) {
				networkParameterValuePanel.add(targetsChoice);
				targetsControl = (NNTextFieldControl)control;
				setTargets();
			} else {
				networkParameterValuePanel.add(NNLayout.newStretchyRightPanel(
					(Component)control));
			}
		}

		/* Set the layer controls.
		 */
		numLayersControl = getFunction(this.networkIndex).numLayersControl;
		// layerIndex is reset before the selector is set, so the selector's event meets the
		// equality check in setLayerIndex.
		layerIndex = 0;
		layerIndexControl.setSelectedIndex(layerIndex);
		// One extra row in each grid holds the layer count field beneath the parameters.
		if (numLayersControl != null) {
			((GridLayout)networkParameterNamePanel.getLayout()).setRows(size + 1);
			((GridLayout)networkParameterValuePanel.getLayout()).setRows(size + 1);

			networkParameterNamePanel.add(NNLayout.newStretchyLeftPanel(new JLabel(
				numLayersControl.getName() +
				":    ", SwingConstants.CENTER)));

			networkParameterValuePanel.add(NNLayout.newStretchyRightPanel(
				(Component)numLayersControl));

			// A temporary empty vector lets setNumLayers run before the new type's arrays are
			// installed, so this call adjusts only the count, its field and the selector items.
			layerControls = new Vector();
			// A non-numeric or non-positive count in the field becomes at least 1 here.
			setNumLayers(toPositiveInteger(numLayersControl.getValue()));

			// Only now do the new type's arrays become current.
			layerControls = getFunction(this.networkIndex).layerControls;

			final int size1 = layerControls.size();
			((GridLayout)layerNamesPanel.getLayout()).setRows(size1);
			((GridLayout)layerValuesPanel.getLayout()).setRows(size1);
			for (int i = 0; i < size1; i++) {
				final NNArrayControl control = (NNArrayControl)layerControls.elementAt(i);
				layerNamesPanel.add(NNLayout.newStretchyLeftPanel(new JLabel(
					control.getName() + ":    ", SwingConstants.CENTER)));
				// Only the sub control goes into the grid; which layer it shows is set through
				// setIndex in setLayerIndex.
				layerValuesPanel.add(NNLayout.newStretchyRightPanel((Component)control.subControl));
			}
			embeddedPanel.setVisible(true);
		} else {
			// Types without layers hide the layer box and clear layerControls, so code that uses
			// layerControls first checks numLayersControl.
			embeddedPanel.setVisible(false);
			layerControls = null;
		}
		// The owner lays out again because the number of rows may have changed.
		owner.redraw();
	}

	/* Set now number of layers.
	*/
	private void updateNumLayers()
	{
		// Re-reads the shown layer count field: "3" gives three layers, while "0" or "x" gives
		// one.
		setNumLayers(toPositiveInteger(numLayersControl.getValue()));
	}

	/* Set now number of layers.
	*/
	private void setNumLayers(final int numLayers)
	{
		/*  Set number of layers.
		*/
		this.numLayers = numLayers;
		// Writes the normalised count back, so an entry of "-2" shows as "1".
		numLayersControl.setValue(String.valueOf(this.numLayers));

		/*  Update number of layers displayed.
		*/
		while (layerIndexControl.getItemCount() > this.numLayers) {
			// Items are trimmed from the end and appended with the next number, keeping labels
			// "Layer 1" to "Layer n" in order; going from 3 to 2 layers removes "Layer 3".
			layerIndexControl.removeItemAt(layerIndexControl.getItemCount() - 1);
		}
		while (layerIndexControl.getItemCount() < this.numLayers) {
			layerIndexControl.addItem("Layer " + (layerIndexControl.getItemCount() + 1));
		}
		// Reads back the selection, which the combo box may have moved if the selected layer was
		// removed.
		layerIndex = layerIndexControl.getSelectedIndex();

		/* Edit layer property value arrays to match number of layers.
		*/
		for (int i = 0, size1 = layerControls.size(); i < size1; i++) {
			final NNArrayControl control = (NNArrayControl)layerControls.elementAt(i);
			// Each array is resized to the new layer count.
			control.setLength(this.numLayers);
			// The first layer property is active unless the last layer is selected, and the others
			// always are: with 3 layers, indexes 0 and 1 enable it and index 2 disables it; with 1
			// layer it is always disabled.
			control.setActive((i > 0) | (layerIndex < (this.numLayers - 1)));
		}
		setLayerIndex(layerIndex);
	}

	/* Set now layer index, which is used to edit the correct layer.
	*/
	private void setLayerIndex(final int layerIndex)
	{
		// Selecting the layer already shown is ignored.
		if (this.layerIndex == layerIndex) {
			return;
		}
		this.layerIndex = layerIndex;
		/*  Set the layer index to visible.
		*/
		for (int i = 0, size1 = layerControls.size(); i < size1; i++) {
			final NNArrayControl control = (NNArrayControl)layerControls.elementAt(i);
			// Every array shows the element for the chosen layer and gets its active flag by the
			// same rule as setNumLayers.
			control.setIndex(this.layerIndex);
			control.setActive((i > 0) | (this.layerIndex < (numLayers - 1)));
		}
	}

	/* Set now inputs control to "<NO_INPUT>" or "INPUT:<dataname>" whenever the
	 *  choice of inputs is changing.
	 */
	private void setInputs()
	{
		// Nothing to update until a type with an input control has been shown.
		if (inputsControl == null) {
			return;
		}
		// The placeholder at index 0 stores <NO_INPUT>; any other item stores INPUT: plus the data
		// name, so choosing p stores INPUT:p.
		if (inputsChoice.getSelectedIndex() == 0) {
			inputsControl.setValue("<NO_INPUT>");
		} else {
			final String inputsText = (String)inputsChoice.getSelectedItem();
			inputsControl.setValue("INPUT:" + inputsText);
		}
	}

	/* Set now targets control to "<NO_TARGET>" or "TARGET:<dataname>" whenever the
	 *  choice of targets is changing.
	 */
	private void setTargets()
	{
		if (targetsControl == null) {
			return;
		}
		// Same encoding for targets: the placeholder stores <NO_TARGET>, and choosing t stores
		// TARGET:t.
		if (targetsChoice.getSelectedIndex() == 0) {
			targetsControl.setValue("<NO_TARGET>");
		} else {
			final String targetsText = (String)targetsChoice.getSelectedItem();
			targetsControl.setValue("TARGET:" + targetsText);
		}
	}

	/** Return a number greater than or equal to 1 from a String.
	 */
	private int toPositiveInteger(final String text)
	{
		// Falls back to 1 when parsing fails, including null text, which Integer.parseInt also
		// rejects with NumberFormatException.
		int value = 1;
		try {
			value = Integer.parseInt(text);
		} catch (final NumberFormatException e) {
		}
		// Clamps zero and negatives to 1: "4" gives 4, while "0" and "-3" give 1.
		return Math.max(1, value);
	}


	//
	// NETWORK FUNCTION VECTOR
	//

	/** Return network function.
	 */
	private NNNewNetworkFunction getFunction(final int i)
	{
		// Index i is the function shown as item i of networkTypeChoice.
		return networkFunctions.elementAt(i);
	}

	/** Return network function index that matches name.
	 */
	private int getNetworkFunctionIndex(final String name)
	{
		// Compares against the function name, not the displayed title.
		for (int i = 0, size = networkFunctions.size(); i < size; i++) {
			if (getFunction(i).name.equals(name)) {
				return i;
			}
		}
		// Returned when no function has that name.
		return -1;
	}

	//
	// DEFINE NETWORK TYPES
	//

	/* Define all network types and their properties.
	*/
	private void defineNetworkFunctions()
	{
		// newcf
		new NNNewNetworkFunction(this, "newcf", "Cascade-forward backprop",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
        		new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			2,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newc
		new NNNewNetworkFunction(this, "newc", "Competitive",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Number of neurons", "1", NNValue.NATURAL_INTEGER),
				new NNTextFieldControl("Kohonen learning rate", "0.1", NNValue.PERCENTAGE_REAL),
				new NNTextFieldControl("Conscience learning rate", "0.001", NNValue.PERCENTAGE_REAL) })
				);

		// newelm
		new NNNewNetworkFunction(this, "newelm", "Elman backprop",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
				new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			2,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newff
		new NNNewNetworkFunction(this, "newff", "Feed-forward backprop",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
				new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			2,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newdtdnn
		new NNNewNetworkFunction(this, "newdtdnn", "Feed-forward distributed time delay",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
				new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			2,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNTextFieldControl("Delay vector", "[0 1 2]", NNValue.POSITIVE_INTEGER_ROW),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newfftd
		new NNNewNetworkFunction(this, "newfftd", "Feed-forward time-delay",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNTextFieldControl("Input delay vector", "[0 1 2]", NNValue.POSITIVE_INTEGER_ROW),			
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
				new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			3,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newgrnn
		new NNNewNetworkFunction(this, "newgrnn", "Generalized regression",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNTextFieldControl("Spread constant", "1.0", NNValue.POSITIVE_REAL) })
				);

		// newhop
		new NNNewNetworkFunction(this, "newhop", "Hopfield",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Target data", "[1 1 1; -1 1 -1]'", NNValue.SIGNED_UNIT_MATRIX) })
				);

		// newlrn
		new NNNewNetworkFunction(this, "newlrn", "Layer Recurrent",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
				new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			2,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newlind
		new NNNewNetworkFunction(this, "newlind", "Linear layer (design)",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET) })
				);

		// newlin
		new NNNewNetworkFunction(this, "newlin", "Linear layer (train)",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNTextFieldControl("Input delay vector", "[0]", NNValue.POSITIVE_INTEGER_ROW),
				new NNTextFieldControl("Learning rate", "0.01", NNValue.PERCENTAGE_REAL) })
				);

		// newlvq
		new NNNewNetworkFunction(this, "newlvq", "LVQ",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Number of hidden neurons", "10", NNValue.NATURAL_INTEGER),
				new NNTextFieldControl("Output class percentages", "[0.3 0.5 0.2]",
					NNValue.PERCENTAGE_REAL_ROW),
				new NNTextFieldControl("Learning rate", "0.01", NNValue.PERCENTAGE_REAL),
				new NNChoiceControl("Learning function", "LEARNLV1", NNVectors.STRING.create(new String[] {
					"LEARNLV1",
					"LEARNLV2" })) })
				);

		// newnarx
		new NNNewNetworkFunction(this, "newnarx", "NARX",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNTextFieldControl("Input delay vector", "[0 1]", NNValue.POSITIVE_INTEGER_ROW),
				new NNTextFieldControl("Output delay vector", "[1 2]", NNValue.POSITIVE_INTEGER_ROW),			
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
				new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			4,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newnarxsp
		new NNNewNetworkFunction(this, "newnarxsp", "NARX Series-Parallel",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target/2nd-input data", "", NNValue.TARGET),
				new NNTextFieldControl("Input delay vector", "[0 1]", NNValue.POSITIVE_INTEGER_ROW),
				new NNTextFieldControl("Output delay vector", "[1 2]", NNValue.POSITIVE_INTEGER_ROW),			
				new NNChoiceControl("Training function", "TRAINLM", NNVectors.STRING.create(new String[] {
					"TRAINBFG",
					"TRAINBR",
					"TRAINCGB",
					"TRAINCGF",
					"TRAINCGP",
					"TRAINGD",
					"TRAINGDM",
					"TRAINGDA",
					"TRAINGDX",
					"TRAINLM",
					"TRAINOSS",
					"TRAINR",
					"TRAINRP",
					"TRAINSCG" })),
				new NNChoiceControl("Adaption learning function", "LEARNGDM", NNVectors.STRING.create(new String[] {
					"LEARNGD",
					"LEARNGDM" })),
				new NNChoiceControl("Performance function", "MSE", NNVectors.STRING.create(new String[] {
					"MSE",
					"MSEREG",
					"SSE" })) }),
			4,
			2, NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Number of neurons", "10", "1", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Transfer Function", "TANSIG", NNVectors.STRING.create(new String[] {
					"LOGSIG",
					"PURELIN",
					"TANSIG" })) })
				);

		// newp
		new NNNewNetworkFunction(this, "newp", "Perceptron",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNChoiceControl("Transfer function", "HARDLIM", NNVectors.STRING.create(new String[] {
					"HARDLIM",
					"HARDLIMS" })),			
				new NNChoiceControl("Learning function", "LEARNP", NNVectors.STRING.create(new String[] {
					"LEARNP",
					"LEARNPN" })) })
				);

		// newpnn
		new NNNewNetworkFunction(this, "newpnn", "Probabilistic",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNTextFieldControl("Spread constant", "1.0", NNValue.POSITIVE_REAL) })
				);

		// newrbe
		new NNNewNetworkFunction(this, "newrbe", "Radial basis (exact fit)",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNTextFieldControl("Spread constant", "1.0", NNValue.POSITIVE_REAL) })
				);

		// newrb
		new NNNewNetworkFunction(this, "newrb", "Radial basis (fewer neurons)",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Target data", "", NNValue.TARGET),
				new NNTextFieldControl("Performance Goal", "0.0", NNValue.POSITIVE_REAL),
				new NNTextFieldControl("Spread constant", "1.0", NNValue.POSITIVE_REAL) })
				);

		// newsom
		new NNNewNetworkFunction(this, "newsom", "Self-organizing map",
			NNVectors.PROPERTY_CONTROL.create(new NNPropertyControl[] {
				new NNTextFieldControl("Input data", "", NNValue.INPUT),
				new NNTextFieldControl("Dimensions of map", "[5 8]", NNValue.NATURAL_INTEGER),
				new NNChoiceControl("Topology function", "HEXTOP", NNVectors.STRING.create(new String[] {
					"HEXTOP",
					"GRIDTOP",
					"RANDTOP" })),			
				new NNChoiceControl("Distance function", "LINKDIST", NNVectors.STRING.create(new String[] {
					"DIST",
					"LINKDIST",
					"MANDIST" })),			
				new NNTextFieldControl("Ordering phase learning rate", "0.9",
					NNValue.PERCENTAGE_REAL),
				new NNTextFieldControl("Ordering phase steps", "1000", NNValue.NATURAL_INTEGER),
				new NNTextFieldControl("Tuning phase learning rate", "0.02",
					NNValue.PERCENTAGE_REAL),
				new NNTextFieldControl("Neighborhood distance", "1.0", NNValue.POSITIVE_REAL) })
				);
	}
}
