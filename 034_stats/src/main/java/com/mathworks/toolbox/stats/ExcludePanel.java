/*
 * Builds a form for a new exclusion rule (name, data set, lower and upper limit with a strict or
 * inclusive operator) above a list of the rules already held. The constructor fills the data set
 * combo and the rule list from the two managers, then registers with both, so later changes arrive
 * through the listener callbacks. Create checks the entries and sends the request to the engine
 * through dfswitchyard. createRule does not touch the list itself; the new name appears only when
 * OutliersManager reports the added rule. View and Delete act on the selected list entry and do
 * nothing when none is selected.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Creates exclusion rules from a name, a data set and lower and upper limits on the data, lists the rules the
 * tool holds, and views or deletes them.
 */
class ExcludePanel extends DFPanel implements OutliersListener, DataSetsListener, ActionListener {

	/**
	 * Built from the localized label in parentheses; createRule turns this selection into an empty
	 * data set name before calling the engine.
	 */
	private final String NONE = "(" + DistributionFitting.getString("label.none") + ")";
	private DistributionFitting df = DistributionFitting.getDistributionFitting();
	private MJTextField fNameTF = new MJTextField(15);
	private MJComboBox fDataSetCombo = new MJComboBox();
	// Data below (or at) the lower limit and above (or at) the upper limit is excluded.
	private MJComboBox fLowerOpCombo = new MJComboBox(new String[] {"<", "<="});
	private MJTextField fLowerTF = new MJTextField(8);
	private MJComboBox fUpperOpCombo = new MJComboBox(new String[] {">", ">="});
	private MJTextField fUpperTF = new MJTextField(8);
	private DefaultListModel fRulesModel = new DefaultListModel();
	private MJList fRulesList = new MJList(fRulesModel);
	private DFButton fCreateButton = new DFButton("button.createExclusionRule");
	private DFButton fViewButton = new DFButton("button.view");
	private DFButton fDeleteButton = new DFButton("button.delete");
	private DFButton fCloseButton = new DFButton("button.close");
	private DFButton fHelpButton = new DFButton("button.help");

	ExcludePanel() {
		fNameTF.setName("textfield.ruleName");
		fDataSetCombo.setName("combo.dataset");
		fLowerOpCombo.setName("combo.lowerOp");
		fLowerTF.setName("textfield.lower");
		fUpperOpCombo.setName("combo.upperOp");
		fUpperTF.setName("textfield.upper");
		fRulesList.setName("list.rules");
		listDataSets();
		// Copies the rules that existed before the panel was built; every later change reaches the
		// list through outliersStateChanged instead.
		Vector names = OutliersManager.getOutliersManager().getOutlierNames();
		for (int i = 0; i < names.size(); i++) fRulesModel.addElement(names.elementAt(i));
		DFButton[] buttons = {fCreateButton, fViewButton, fDeleteButton, fCloseButton, fHelpButton};
		for (DFButton button : buttons) button.addActionListener(this);
		// From here on, rule and data set changes reach this panel through the callbacks at the
		// end of the class.
		OutliersManager.getOutliersManager().addOutliersListener(this);
		DataSetsManager.getDataSetsManager().addDataSetsListener(this);
		layoutPanel();
	}

	private void layoutPanel() {
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(5, 5, 5, 5));
		// Zero rows with one column lets the grid take any number of rows, each the same height.
		MJPanel rulePanel = new MJPanel(new GridLayout(0, 1));
		rulePanel.setBorder(new TitledBorder(DistributionFitting.getString("label.newExclusionRule")));
		MJPanel row = new MJPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new DFLabel("label.exclusionRuleName"));
		row.add(fNameTF);
		rulePanel.add(row);
		row = new MJPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new DFLabel("label.dataset"));
		row.add(fDataSetCombo);
		rulePanel.add(row);
		row = new MJPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new DFLabel("label.excludeLower"));
		row.add(fLowerOpCombo);
		row.add(fLowerTF);
		rulePanel.add(row);
		row = new MJPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new DFLabel("label.excludeUpper"));
		row.add(fUpperOpCombo);
		row.add(fUpperTF);
		rulePanel.add(row);
		row = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
		row.add(fCreateButton);
		rulePanel.add(row);
		// NORTH keeps the form at its preferred height, so the rule list in CENTER takes any extra
		// space when the window grows.
		add(rulePanel, BorderLayout.NORTH);

		MJPanel listPanel = new MJPanel(new BorderLayout());
		listPanel.setBorder(new TitledBorder(DistributionFitting.getString("label.existingExclusionRules")));
		// Sets the preferred height of the scroll pane to five rows; longer lists scroll.
		fRulesList.setVisibleRowCount(5);
		listPanel.add(new MJScrollPane(fRulesList), BorderLayout.CENTER);
		MJPanel listButtons = new MJPanel(new FlowLayout(FlowLayout.CENTER));
		listButtons.add(fViewButton);
		listButtons.add(fDeleteButton);
		listPanel.add(listButtons, BorderLayout.SOUTH);
		add(listPanel, BorderLayout.CENTER);

		MJPanel closePanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
		closePanel.add(fCloseButton);
		closePanel.add(fHelpButton);
		add(closePanel, BorderLayout.SOUTH);
	}

	private void listDataSets() {
		// Rebuilds the combo from scratch, so after any data set change the earlier choice is lost
		// and the first item, NONE, becomes selected.
		fDataSetCombo.removeAllItems();
		fDataSetCombo.addItem(NONE);
		String[] names = DataSetsManager.getDataSetsManager().getNames();
		for (String name : names) fDataSetCombo.addItem(name);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Read before the source is known, so View and Delete can both require a selection.
		String selected = (String) fRulesList.getSelectedValue();
		if (source == fCreateButton) {
			createRule();
		} else if (source == fViewButton && selected != null) {
			ViewExclude.getViewExclude().displayViewExclude(selected);
		} else if (source == fDeleteButton && selected != null) {
			OutliersManager.getOutliersManager().deleteOutlier(selected);
		} else if (source == fCloseButton) {
			Exclude.getExclude().dispose();
		} else if (source == fHelpButton) {
			// Asks for no return values and passes no observer, so nothing waits for the help
			// viewer to open.
			df.MATLAB.fevalConsoleOutput("dfswitchyard", new Object[] {"dfhelpviewer", "exclude_data", "exclude"},
					0, (CompletionObserver) null);
		}
	}

	/**
	 * Checks the entries and asks the engine to create the rule; the engine then adds it to the
	 * OutliersManager. A limit left empty does not bound the data on that side, but one limit is needed.
	 */
	private void createRule() {
		// The checked name is written back into the field, and the rest of the method reads it
		// from there.
		fNameTF.setText(DistributionFitting.nameChecker(this, DistributionFitting.getString("label.exclusionRuleKind"),
				fNameTF.getText()));
		String name = fNameTF.getText();
		// An empty checked name ends creation here without a further message.
		if (name.equals("")) return;
		String error = null;
		String lower = fLowerTF.getText().trim();
		String upper = fUpperTF.getText().trim();
		// The checks run in this order and stop at the first error. Example: lower "" and upper
		// "abc" pass the duplicate and both-empty checks, then isNumber("abc") fails and the
		// bad-limit message is shown.
		if (OutliersManager.getOutliersManager().getOutlierFromName(name) != null) {
			error = DistributionFitting.format("error.duplicateExclusionName", name);
		} else if (lower.equals("") && upper.equals("")) {
			error = DistributionFitting.getString("error.noLimits");
		} else if (!isNumber(lower) || !isNumber(upper)) {
			error = DistributionFitting.getString("error.badLimit");
		}
		if (error != null) {
			MJOptionPane.showMessageDialog(this, error, DistributionFitting.getString("title.exclude"),
					MJOptionPane.ERROR_MESSAGE);
			// On an error the entries stay in place so they can be corrected.
			return;
		}
		String dataSet = (String) fDataSetCombo.getSelectedItem();
		if (NONE.equals(dataSet)) dataSet = "";
		// A flag of 0 makes a limit inclusive ("<=", ">=") and 1 strict ("<", ">"), as ViewExclude reads them.
		df.MATLAB.fevalConsoleOutput("dfswitchyard", new Object[] {"dfcreateexclusionrule", name, dataSet,
				lower, new Double(fLowerOpCombo.getSelectedIndex() == 1 ? 0 : 1),
				upper, new Double(fUpperOpCombo.getSelectedIndex() == 1 ? 0 : 1)}, 0, (CompletionObserver) null);
		// Fields are cleared only once the request has been sent; the name will not show in the
		// list until the engine reports the rule.
		fNameTF.setText("");
		fLowerTF.setText("");
		fUpperTF.setText("");
	}

	private static boolean isNumber(String text) {
		// An empty limit counts as valid because it means no bound on that side; createRule has
		// already rejected the case where both are empty.
		if (text.equals("")) return true;
		try {
			// Accepts anything Double.parseDouble parses, such as "1e3", "-2.5", "NaN" or
			// "Infinity".
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void outliersStateChanged(final UDDObject outlier, final int state, final String oldName,
			final String newName) {
		// The managers may call from outside the Swing event thread, so the list model is changed
		// later on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// state 1: added, state 2: deleted, state 3: renamed
				if (state == 1) fRulesModel.addElement(outlier.getPropertyValue("name"));
				else if (state == 2) fRulesModel.removeElement(oldName);
				else if (state == 3 && fRulesModel.indexOf(oldName) != -1)
					fRulesModel.setElementAt(newName, fRulesModel.indexOf(oldName));
			}
		});
	}

	public void dataSetsStateChanged(UDDObject dataSet, int state, String oldName, String newName) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The arguments are not used; any data set change rebuilds the whole combo.
				listDataSets();
			}
		});
	}

	public void dataSetsDeleted(UDDObject[] dataSets, String[] names) {
		// Reuses the state-change path with empty arguments, since that path rebuilds the combo
		// without reading them.
		dataSetsStateChanged(null, 0, null, null);
	}
}
