/*
 * Builds a two-row panel with an editable name combobox above a filter-option choice, and exposes
 * their text, selection and enabled flags as states -611, -621, -610 and -620 through setState and
 * getState. When command 502 runs, it reads the selection held in the chain root's -502 state,
 * drops entries whose block type is null or excluded, keeps the survivors' handles and writes
 * their names into the combobox. Text confirmed with Enter is pushed onto a list of up to ten
 * recent entries kept in preferences, and that list then refills the combobox's drop-down. The
 * filter items and the default option are read only in construct, so the protected setters affect
 * the panel only if they are called before it runs.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWCombobox;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.DoubleState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This is the top level widget for filter option and component name field.
 * It contains two fields and two labels:
 *
 *    +Name+ _________________________ [choice_group]
 * +Filter Option+ [choice_group_box]
 */
public class FilterOptionWidget extends StateMulticastCmdPanel {

	/**
	 * Defaults to the bundled resource text; the one-argument constructor replaces it before
	 * construct builds the label.
	 */
	private String fNameLabelText = sRes.getString("label.Name");
	private MWLabel fNameLabel;
	private LocalCustomMWCombobox fNameCombobox;

	private String fFilterOptionLabelText = sRes.getString("label.FilterOption");
	private MWLabel fFilterOptionLabel;
	private CustomMWChoice fFilterChoice;
	/**
	 * Items added to the filter choice, read only in construct, so a null value leaves the choice
	 * empty.
	 */
	private String[] fFilterChoiceItems;
	/**
	 * Sent as state -621 at the end of construct to pick the initial filter option.
	 */
	private int fDefaultFilterOprion;

	/**
	 * Block types dropped by command 502; its length is read for every incoming handle, so it must
	 * be set before that command runs.
	 */
	private String[] fExcludedTypes;
	/**
	 * Handles kept by the last command 502, or null when the incoming selection was empty; left
	 * unchanged when every entry was filtered out.
	 */
	private double[] fAttachedHandles;

	//DATA MEMBERS FOR SAVING ALL SELECTION
	private static final int SELECTION_MEMORY_DEPTH = 10;
	private static String fBasePrefKeyStr = "SimulinkSelectionDialogSelectionEntry";
	/**
	 * Keys are the base name plus _0 to _9, and index 0 holds the most recent entry.
	 */
	private static String[] fPrefKeys = new String[SELECTION_MEMORY_DEPTH];

	static {
		for (int i = 0; i < SELECTION_MEMORY_DEPTH; i++)
			fPrefKeys[i] = fBasePrefKeyStr + "_" + i;
	}

	public FilterOptionWidget() {
		super();
		construct();
	}

	public FilterOptionWidget(String name) {
		super();
		fNameLabelText = name;
		construct();
	}

	/**
	 * Each handled id marks the state consumed; any other id goes to the superclass. For -621 a
	 * StringState selects by item text, and an IntegerState selects by its int value.
	 */
	public synchronized void setState(State state) {
		switch (state.getStateId()) {
			//Item of filter option group.

			case -621: {
				if (state instanceof StringState) {
					fFilterChoice.select(((StringState) state).getValue());
				} else if (state instanceof IntegerState) {
					fFilterChoice.select(((IntegerState) state).getValue());
				}
				state.setConsumed(true);
				break;
			}

			// Toggling the choice asks the command center to re-query command 601, whose enabled
			// flag isCommandEnabled reads back from this state.
			case -620: {
				MWCommandCenter cc = getCommandCenter();
				boolean enabled = ((BooleanState) state).getValue();
				fFilterChoice.setEnabled(enabled);
				if (cc != null) {
					cc.updateCommand(601);
				}
				state.setConsumed(true);
				break;
			}

			//We do not allow the set state for the combox source.
			case -611: {
				if (state instanceof StringState) {
				} else if (state instanceof DoubleState) {
				}
				state.setConsumed(true);
				break;
			}

			// Only the name combobox changes; no command update is issued for it.
			case -610: {
				boolean enabled = ((BooleanState) state).getValue();
				fNameCombobox.setEnabled(enabled);
				state.setConsumed(true);
				break;
			}

			default: {
				super.setState(state);
				break;
			}
		}
	}

	/**
	 * Values are read from the live widgets, so the returned states match the current text,
	 * selection and enabled flags.
	 */
	public State getState(int theID) {
		switch (theID) {
			case -621: {
				return LocalStateFactory.generateState(-621, fFilterChoice.getSelectedItem());
			}

			case -620: {
				return LocalStateFactory.generateState(-620, fFilterChoice.isEnabled());
			}
			case -611: {
				return LocalStateFactory.generateState(-611, fNameCombobox.getText());
			}
			case -610: {
				return LocalStateFactory.generateState(-610, fNameCombobox.isEnabled());
			}

			default: {
				return super.getState(theID);
			}
		}
	}

	public boolean isCommandEnabled(int theCmd) {
		switch (theCmd) {
			// Command 601 is enabled exactly when the filter choice is.
			case 601: {
				return ((BooleanState) getState(-620)).getValue();
			}

			default: {
				return super.isCommandEnabled(theCmd);
			}
		}
	}

	/**
	 * Ties the filter choice to command 601 and the name combobox to command 11; nothing is
	 * registered when no command center is attached.
	 */
	public void registerCommandSources() {
		MWCommandCenter cc = getCommandCenter();
		if (cc != null) {
			cc.addCommandSource(fFilterChoice, 601);
			cc.addCommandSource(fNameCombobox, 11);
		}
	}

	public void unregisterCommandSources() {
		MWCommandCenter cc = getCommandCenter();
		if (cc != null) {
			cc.removeCommandSource(fFilterChoice, 601);
			cc.removeCommandSource(fNameCombobox, 11);
		}
	}

	public void doCommand(int theCmd) {
		switch (theCmd) {
			case 502: {
				// The -502 state holds three parallel arrays: handles, component names and block
				// types.
				ObjectState state = (ObjectState) getChainRoot().lookupState(-502);
				Object[] obstuffs = null;

				obstuffs = (Object[]) state.getValue();
				//Then they should all have the same length.
				double[] handles = (double[]) obstuffs[0];
				String[] componentNames = (String[]) obstuffs[1];
				String[] blockTypes = (String[]) obstuffs[2];
				String newitem = "";

				// An empty or missing selection clears the attached handles, and the combobox text
				// becomes empty.
				if (handles == null || handles.length == 0) {
					fAttachedHandles = null;
				} else {
					Vector tvl = new Vector();
					Vector tvt = new Vector();
					int i;
					for (i = 0; i < handles.length; i++) {

						int j;
						// The loop breaks on a null type or an excluded match, so j reaches the
						// array length only for entries that are kept.
						for (j = 0; j < fExcludedTypes.length; j++) {
							if (blockTypes[i] == null || blockTypes[i].equals(fExcludedTypes[j])) {
								break;
							}
						}
						if (j == fExcludedTypes.length) {
							tvl.addElement(new Double(handles[i]));
							tvt.addElement(componentNames[i]);
						}
					}

					if (tvt.size() > 0) {
						//indicate at least one handle selected.
						String[] tmpcomponents = new String[tvt.size()];
						tvt.copyInto(tmpcomponents);
						double[] tmphandles = new double[tvl.size()];

						for (i = 0; i < tmphandles.length; i++) {
							tmphandles[i] = ((Double) tvl.elementAt(i)).doubleValue();
						}

						fAttachedHandles = tmphandles;

						// Example: kept names a and b give "a", "b" with quotes, while a single
						// kept name c is shown as c without quotes.
						if (tmpcomponents.length > 1) {
							newitem = "\"" + tmpcomponents[0] + "\"";
							for (int j = 1; j < tmpcomponents.length; j++) {
								newitem = newitem + ", \"" + tmpcomponents[j] + "\"";
							}
						} else {
							newitem = tmpcomponents[0];
						}
					}
				}
				// Runs on every path, so an empty or fully filtered selection leaves the text
				// empty.
				fNameCombobox.setText(newitem);
				break;
			}

			default: {
				super.doCommand(theCmd);
			}
		}
	}

	protected void setFilterOptions(String[] filter_options) {
		fFilterChoiceItems = filter_options;
	}

	protected void setDefaultFilterOption(int default_filter_option) {
		fDefaultFilterOprion = default_filter_option;
	}

	protected void setExcludedTypes(String[] types) {
		fExcludedTypes = types;
	}

	/**
	 * Labels sit in a two-row grid on the west side and their fields in a matching two-row grid in
	 * the centre, so each label lines up with its field.
	 */
	protected void construct() {
		setLayout(new BorderLayout());
		setInsets(new Insets(0, 5, 0, 5));

		MWPanel dlabel_panel = new MWPanel(new GridLayout(2, 1, 1, 1));
		dlabel_panel.setInsets(new Insets(5, 0, 5, 3));

		fNameLabel = new MWLabel(fNameLabelText, 0);
		dlabel_panel.add(fNameLabel);

		fFilterOptionLabel = new MWLabel(fFilterOptionLabelText, 0);
		dlabel_panel.add(fFilterOptionLabel);

		add(dlabel_panel, "West");

		MWPanel dg_panel = new MWPanel(new GridLayout(2, 1, 5, 8));
		dg_panel.setInsets(new Insets(10, 3, 10, 0));

		// Building the combobox also fills its drop-down from the stored preference entries.
		fNameCombobox = new LocalCustomMWCombobox(fNameLabel);
		dg_panel.add(fNameCombobox);

		fFilterChoice = new CustomMWChoice(fFilterOptionLabel);
		dg_panel.add(fFilterChoice);

		if (fFilterChoiceItems != null) {
			for (int i = 0; i < fFilterChoiceItems.length; i++) {
				fFilterChoice.add(fFilterChoiceItems[i]);
			}
		}
		add(dg_panel, "Center");

		// The initial states enable both fields, consume -611 without change and select the
		// default filter option.
		setState(LocalStateFactory.generateState(-610, true));
		setState(LocalStateFactory.generateState(-620, true));
		setState(LocalStateFactory.generateState(-611, -1.0));
		setState(LocalStateFactory.generateState(-621, fDefaultFilterOprion));
	}

	/**
	 * Reading stops at the first empty entry, so entries after a gap are not shown. Example:
	 * stored x, y, empty, z give x and y.
	 */
	private String[] retrieveSelectionsFromPreferences() {
		String[] prefs_vec = getPreferencesContent();
		String[] items = null;
		Vector test_item = new Vector();
		for (int i = 0; i < prefs_vec.length && !prefs_vec[i].equals(""); i++) {
			test_item.addElement(prefs_vec[i]);
		}
		items = new String[test_item.size()];
		test_item.copyInto(items);
		return items;
	}

	/**
	 * Example: stored entries a to j plus the new entry k give k, a to i, and j is dropped because
	 * only ten entries are written back. An earlier copy of the same text is not removed.
	 */
	private void updateSelectionsInPreferences(String new_selection) {

		String[] prefs = getPreferencesContent();
		String[] entries = new String[prefs.length + 1];
		entries[0] = new_selection;
		for (int i = 0; i < prefs.length; i++) {
			entries[i + 1] = prefs[i];
		}

		setPreferencesContent(entries);
	}

	/**
	 * Missing keys read as empty strings, so the result always has ten entries.
	 */
	private String[] getPreferencesContent() {
		String[] entry = new String[SELECTION_MEMORY_DEPTH];

		for (int i = 0; i < SELECTION_MEMORY_DEPTH; i++) {
			entry[i] = Prefs.getStringPref(fPrefKeys[i], "");
		}
		return entry;
	}

	private void setPreferencesContent(String[] new_pref) {
		if (new_pref == null) return;

		// Entries past the tenth are ignored, which is how the oldest entry falls off the list.
		for (int i = 0; i < Math.min(new_pref.length, SELECTION_MEMORY_DEPTH); i++) {
			Prefs.setStringPref(fPrefKeys[i], new_pref[i]);
		}
	}

	/**
	 * Name combobox whose drop-down lists the stored recent entries and which records any text
	 * confirmed with Enter.
	 */
	private class LocalCustomMWCombobox extends CustomMWCombobox {
		public LocalCustomMWCombobox(String selectLabel, String[] selectList, MWLabel label) {
			super(selectLabel, selectList, label);
			// Enter calls actionPerformed with a null event, the only event the override below
			// acts on.
			getTextField().addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
						LocalCustomMWCombobox.this.actionPerformed(null);
					}
				}
			});
			repopulate();
		}

		public LocalCustomMWCombobox(MWLabel label) {
			this("", new String[0], label);
		}

		//Overlapping the user selection.
		public void actionPerformed(ActionEvent e) {
			// Non-null events and empty text are ignored. On the Enter path the superclass handler
			// runs only after the entry has been stored and the list rebuilt.
			if (e == null) {
				String newtext = getText();
				if (newtext != null && newtext.length() > 0) {
					//Update the selection repository.
					updateSelectionsInPreferences(newtext);
					//Repopulate
					repopulate();
					super.actionPerformed(e);
				}
			}
		}

		/**
		 * Clears the drop-down and refills it from preferences, newest entry first.
		 */
		private void repopulate() {
			String[] prefs = retrieveSelectionsFromPreferences();
			removeAllItems();
			for (int i = 0; i < prefs.length; i++) {
				addItem(prefs[i]);
			}
		}
	}

	private static ResourceBundle sRes =
			ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
