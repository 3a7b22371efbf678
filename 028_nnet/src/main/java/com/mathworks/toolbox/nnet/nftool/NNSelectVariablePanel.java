package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.gui.NNWarningIcon;
import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * One row offering to save a value under a workspace name. Panels form a chain through
 * previousPanel and nextPanel, and a chain may hang below a root panel through rootPanel and
 * childPanel.
 */
class NNSelectVariablePanel extends MJPanel {

	/**
	 * The save results panel that holds this panel.
	 */
	protected final NF7SaveResultsPanel parent;
	
	/**
	 * Initial variable name to suggest for workspace saving.
	 */
	protected final String defaultName;
	
	/**
	 * Initial value for whether variable is selected for workspace saving.
	 */
	protected final boolean defaultChecked;
	
	/**
	 * 'Save xx to workspace' checkbox.
	 */
	protected final MJCheckBox checkBox;
	
	/**
	 * Text field for entering name of workspace save variable.
	 */
	protected final MJTextField textField = new MJTextField(12);
	
	/**
	 * Shows icon indicating whether variable can be saved.
	 */
	protected final NNWarningIcon warningIcon = new NNWarningIcon();
	
	/**
	 * Reference to root panel in a chain of selected panels.
	 */
	protected final NNSelectVariablePanel rootPanel;

	/**
	 * Reference to first panel in branch from root panel, or null.
	 */
	protected NNSelectVariablePanel childPanel = null;

	/**
	 * Reference to preceeding panel to be checked, or null.
	 */
	protected final NNSelectVariablePanel previousPanel;

	/**
	 * Reference to next panel to be checked below this one, or null.
	 */
	protected NNSelectVariablePanel nextPanel = null;

	/**
	 * Text field is non-empty.
	 */
	protected boolean isDefined = false;
	
	/**
	 * Name is a legal MATLAB variable name.
	 */
	protected boolean isLegal = true;
	
	/**
	 * Name is not redundant with any other save variable name.
	 */
	protected boolean isUnique = true;
	
	/**
	 * Name is not redundant with any variable name in MATLAB's workspace.
	 */
	protected boolean isFree = true;
	
	/**
	 * Is initial default name and checkbox state.
	 */
	protected boolean isDefault = true;
	
	/**
	 * Error string.
	 */
	protected String errorString = null;
	
	/**
	 *  Action listener for callback for checkbox or text field changes.
	 */
	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			handleChange();
		}
	};
	
	/**
	 *  Caret listener for callback for characters pressed in text field.
	 */
	private final CaretListener caretListener = new CaretListener() {
		public void caretUpdate(CaretEvent event) {
			handleChange();
		}
	};
	
	/**
	 * Constructs workspace variable selection panel.
	 */
	NNSelectVariablePanel(
		NF7SaveResultsPanel parent, Icon icon, String description, String destination,
		String defaultName, boolean defaultChecked,
		NNSelectVariablePanel rootPanel, NNSelectVariablePanel previousPanel, String toolTip
	) {
		this.parent = parent;
		checkBox = new MJCheckBox("Save " + description + " to MATLAB " + destination + " named:  ");
		checkBox.setName("checkBox_pnlsv");
		textField.setName("textField_pnlsv");
		warningIcon.setName("warningIcon_pnlsv");
		this.defaultName = defaultName;
		this.defaultChecked = defaultChecked;
		this.rootPanel = rootPanel;
		this.previousPanel = previousPanel;
		// This registers the panel as the successor of previousPanel, so panels must be built in
		// chain order. A later panel built on the same predecessor replaces this link.
		if (previousPanel != null) previousPanel.nextPanel = this;
		// Only the first panel built on a root becomes its child. Later panels of that branch are
		// reached through nextPanel.
		if ((rootPanel != null) && (rootPanel.childPanel == null)) rootPanel.childPanel = this;
		
		MJLabel iconLabel = new MJLabel("  ", icon, SwingConstants.LEFT);
		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		leftPanel.add(iconLabel);
		leftPanel.add(checkBox);

		Box rightPanel = Box.createHorizontalBox();
		rightPanel.add(textField);
		rightPanel.add(Box.createHorizontalStrut(6));
		rightPanel.add(warningIcon);
		
		setLayout(new BorderLayout());
		add(leftPanel, BorderLayout.WEST);
		add(rightPanel, BorderLayout.EAST);
		
		checkBox.addActionListener(actionListener);
		textField.addActionListener(actionListener);
		textField.addCaretListener(caretListener);
		
		iconLabel.setToolTipText(toolTip);
		checkBox.setToolTipText(toolTip);
	}
	
	/**
	 * Initializes this panel's settings.
	 */
    void initialize() {
    	checkBox.setSelected(defaultChecked);
    	textField.setEnabled(defaultChecked);
    	// The field starts with the parent's version of defaultName, not defaultName itself.
    	// updateControls compares against the same call when setting isDefault.
    	textField.setText(parent.getUnusedName(defaultName));
		updateControls();
    }
	
    /**
     * Handles a change to this panel's controls.
     */
	private void handleChange() {
		updateControls();
		parent.updateButtonEnables();
	}
	
	/**
	 * Updates this panel's controls and status flags.
	 */
	protected void updateControls() {
		String name = textField.getText();
		boolean enable = checkBox.isSelected();
        isDefined = !name.equals("");
        // The field counts as default only when both the checkbox state and the suggested name are
        // unchanged.
        isDefault = enable == defaultChecked & name.equals(parent.getUnusedName(defaultName));
        errorString = isDefined ? NNMatlabInfo.getVariableNameError(name) : null;
    	isLegal = errorString == null;
    	// Only preceding panels are searched, so of two equal names only the later panel is
    	// flagged as a duplicate.
    	isUnique = isDefined ? !hasRedundantName() : true;
        // The workspace is not queried when the name already fails, or when the root's checkbox is
        // selected. In those cases no overwrite warning is shown.
        isFree = (!isDefined | !isLegal | !isUnique | (rootPanel != null && rootPanel.checkBox.isSelected())) ? true : !parent.isWorkspaceVariable(name);
		textField.setEnabled(enable);
		// Only the first failing check is shown, in this order: missing, illegal, duplicate,
		// overwrite.
		if (!enable) {
			warningIcon.clear();
		} else if (!isDefined) {
			warningIcon.setUndefinedError("Name is missing.");
		} else if (!isLegal) {
			warningIcon.setTextError(errorString);
		} else if (!isUnique) {
			warningIcon.setDuplicateError("Name is not unique.");
		} else if (!isFree) {
			warningIcon.setOverwriteWarning("Exporting will overwrite an existing variable in the workspace.");
		} else {
			warningIcon.clear();
		}
		// Only errors turn the field red. The overwrite case is a warning and keeps a white
		// background. For a duplicate name errorString is null, so the tooltip is cleared.
		if (enable & !(isDefined & isLegal & isUnique)) {
			textField.setBackground(nnColors.TEXT_ERROR_COLOR);
			textField.setToolTipText(errorString);
		} else {
			textField.setBackground(Color.white);
			textField.setToolTipText("Choose a legal MATLAB variable name.");
		}
		// Later panels and the child branch are re-checked so their duplicate and overwrite state
		// follows this panel's new name.
		if (nextPanel != null) {
			nextPanel.updateControls();
		}
		if (childPanel != null) {
			childPanel.updateControls();
		}
	}
	
	/**
	 *  Returns true if this panel's name is redundant with any other panel's name.
	 */
	private boolean hasRedundantName() {
		return previousPanel == null ? false : previousPanel.isRedundantName(textField.getText());
	}
	
	/**
	 * Returns true if this panel's name matches the specified string.
	 */
	private boolean isRedundantName(String name) {
		// Unchecked panels never claim a name, even if their text matches.
		if (checkBox.isSelected() && textField.getText().equals(name)) {
			return true;
		} else if (previousPanel != null) {
			return previousPanel.isRedundantName(name);
		} else {
		   	return false;
		}
	}
    
    /**
     * Returns this panel's save name, or blank if it's unchecked.
     */
	protected String getSaveName() {
		return checkBox.isSelected() ? textField.getText() : "";
	}
    
}
