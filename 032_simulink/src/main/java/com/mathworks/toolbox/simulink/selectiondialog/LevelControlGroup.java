/*
 * Keeps a look-in drop-down of nested hierarchy entries, each indented two spaces per level, plus
 * a button that moves the selection one level up. Entries live in fItemRecTable as ItemRec records
 * keyed by their displayed label, and each record links to its parent and to a single child.
 * SimulinkProxy calls completed with a handle and a name. The first such call creates the root,
 * and later calls add a child of the selected entry only while fWaitingForData is set, which
 * setState raises when a -401 request matches no known entry. Command 401 jumps to the parent
 * entry, and command 402 prunes the entries below the selected one before passing the command on.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.DoubleState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
  * This is the button group for controlling the hierarchy level of Simulink models.
  * Present stuff:
  *   +Look in+ XXXXXX
  *   Button that brings us one level up.
  */
public class LevelControlGroup extends StateMulticastCmdPanel implements CompletionObserver {

	private MWLabel fLookInTextLabel;
	private CustomMWChoice fLookInChoice;

	private MWButton fOneLevelUpButton;
	private String fOneLevelUpIconFileName = "resources/GoOneLevelUpIcon.gif";
	private MWImageResource fOneLevelUpIcon;
	private MWToolTip fButtonTooltip;
	private MWToolTip fPopupTooltip;

	//The Simulink Proxy that might be useful.
	private SimulinkProxy fSimulinkProxy;

	//Hierarchy entries of the look-in choice, keyed by their displayed label.
	private Hashtable fItemRecTable = new Hashtable();
	private String fIndentString = "  ";
	/**
	 * Stays -1 until the first entry is known; completed treats that value as the first call and
	 * builds the root entry.
	 */
	private double fCurrentHandle = -1;
	/**
	 * Set when a requested handle or label has no entry yet; completed then adds the incoming item
	 * as a child of the selected entry.
	 */
	private boolean fWaitingForData;

	public LevelControlGroup() {
		super();
		construct();
	}

	public synchronized void setState(State state) {
		switch (state.getStateId()) {

			// A label is matched to its handle, or a handle to its label. If either is unknown,
			// the selection is left as it is and the group waits for data. Command 402 is issued
			// in both cases.
			case -401: {
				String lookInLabel = null;
				double handle = -1;
				MWCommandCenter cc = getCommandCenter();

				if (state instanceof StringState) {
					lookInLabel = ((StringState) state).getValue();
					ItemRec itemRec = (ItemRec) fItemRecTable.get(lookInLabel);
					if (itemRec != null) {
						handle = itemRec.Handle;
					}
				} else if (state instanceof DoubleState) {
					handle = ((DoubleState) state).getValue();
					lookInLabel = LookUpItemByHandle(handle);
				}

				if (lookInLabel == null || handle == -1) {
					fWaitingForData = true;
				} else {
					fLookInChoice.select(lookInLabel);
					fCurrentHandle = handle;
				}

				if (cc != null) {
					cc.doCommand(402);
				}
				state.setConsumed(true);
				break;
			}

			// A single flag enables both the up button and the choice, and the command center is
			// asked to re-query commands 401 and 402.
			case -400: {
				MWCommandCenter cc = getCommandCenter();
				boolean enabled = ((BooleanState) state).getValue();
				fOneLevelUpButton.setEnabled(enabled);
				fLookInChoice.setEnabled(enabled);
				if (cc != null) {
					cc.updateCommand(401);
					cc.updateCommand(402);
				}
				state.setConsumed(true);
				break;
			}
			// Registers this group for completion callbacks on the new proxy, then passes the
			// state on.
			case -13: {
				fSimulinkProxy = (SimulinkProxy) ((ObjectState) state).getValue();
				if (fSimulinkProxy != null) {
					fSimulinkProxy.addCompletionObserver(this);
				}
				super.setState(state);
				break;
			}
			default: {
				super.setState(state);
			}
		}
	}

	public State getState(int theID) {
		switch (theID) {
			case -401: {
				double handle = -1;
				double[] handles = null;

				// While waiting, the handle comes from the first handle in the chain root's -502
				// state, not from the choice.
				if (fWaitingForData) {
					Object[] output_val = ((Object[]) ((ObjectState) getChainRoot().
							lookupState(-502)).getValue());
					handles = (double[]) output_val[0];

					handle = handles[0];
				} else {
					String curItem = fLookInChoice.getSelectedItem();
					ItemRec itemRec = (ItemRec) fItemRecTable.get(curItem);
					handle = itemRec.Handle;
				}
				return LocalStateFactory.generateState(-401, handle);
			}

			case -400: {
				return LocalStateFactory.generateState(theID, fOneLevelUpButton.isEnabled() && fLookInChoice.isEnabled());
			}
			case -13: {
				return LocalStateFactory.generateState(theID, fSimulinkProxy);
			}

			default: {
				return super.getState(theID);
			}
		}
	}

	public boolean isCommandEnabled(int theCmd) {
		switch (theCmd) {
			// Going up is possible only when the selected entry has a parent, that is, when it is
			// not the root.
			case 401: {
				String curItem = fLookInChoice.getSelectedItem();
				ItemRec itemRec = (ItemRec) fItemRecTable.get(curItem);
				if (itemRec.ParentItem == null) {
					return false;
				} else {
					return true;
				}
			}

			case 402: {
				return ((BooleanState) getState(-400)).getValue();
			}

			default: {
				return super.isCommandEnabled(theCmd);
			}
		}
	}

	public void registerCommandSources() {
		MWCommandCenter cc = getCommandCenter();
		if (cc != null) {
			cc.addCommandSource(fOneLevelUpButton, 401);
			cc.addCommandSource(fLookInChoice, 402);
		}
	}

	public void unregisterCommandSources() {
		MWCommandCenter cc = getCommandCenter();
		if (cc != null) {
			cc.removeCommandSource(fOneLevelUpButton, 401);
			cc.removeCommandSource(fLookInChoice, 402);
		}
	}

	/**
	 * Example: items "model" and "  sub" give the text model/sub/. With one item or none, the old
	 * tooltip is disposed and no new one is made.
	 */
	private void updatePopupTooltip() {
		int itemCount = fLookInChoice.getItemCount();
		fPopupTooltip.disposeToolTip();
		String ttText = "";
		if (itemCount > 1) {
			for (int i = 0; i < itemCount; i++) {
				String item = fLookInChoice.getItem(i);
				ttText += item.trim() + "/";
			}
			fPopupTooltip = new MWToolTip(fLookInChoice, ttText);
		}
	}

	public void doCommand(int theCmd) {
		switch (theCmd) {
			// Selecting the parent through setState issues command 402; the entries below the
			// parent are then removed and its handle becomes current.
			case 401: {
				String curItem = fLookInChoice.getSelectedItem();
				ItemRec itemRec = (ItemRec) fItemRecTable.get(curItem);
				String item = itemRec.ParentItem;
				if (item != null) {
					MWCommandCenter cc = getCommandCenter();
					itemRec = (ItemRec) fItemRecTable.get(item);
					setState(LocalStateFactory.generateState(-401, item));
					removeDescendentItems(item);
					fCurrentHandle = itemRec.Handle;
					if (cc != null) {
						cc.updateCommand(401);
					}
				}
				break;
			}

			case 402: {
				String curItem = fLookInChoice.getSelectedItem();
				ItemRec itemRec = (ItemRec) fItemRecTable.get(curItem);
				// Pruning happens only when the selection moved to another handle and no new item
				// is awaited; either way the command is passed on.
				if (fCurrentHandle != itemRec.Handle) {
					if (!fWaitingForData) {
						removeDescendentItems(curItem);
						fCurrentHandle = itemRec.Handle;
					}
				}

				super.doCommand(theCmd);
				break;
			}

			// Selects the entry for the first handle in the chain root's -502 state, which sets
			// the waiting flag if that handle has no entry yet.
			case 501: {
				//To update the view after finish the loading:
				Object[] output_val = ((Object[]) ((ObjectState) getChainRoot().
						lookupState(-502)).getValue());
				double[] handles = (double[]) output_val[0];
				setState(LocalStateFactory.generateState(-401, handles[0]));
				break;
			}

			default: {
				super.doCommand(theCmd);
			}
		}
	}

	/**
	 * Data is a pair of arrays, and only their first elements are used. A handle equal to the
	 * current one is ignored.
	 */
	public synchronized void completed(int observerID, Object data) {
		/**DATA: A pair:  double[] handle, String[] model name.
		 ****************************************************/

		Object[] output_val = (Object[]) data;
		double[] handle = (double[]) output_val[0];
		String[] comp_name = (String[]) output_val[1];

		if (handle[0] == fCurrentHandle) {
			return;
		} else {
			ItemRec itemRec;
			String item = LookUpItemByHandle(handle[0]);
			MWCommandCenter cc = getCommandCenter();

			// The first result, or one that arrives after the table was emptied, becomes the
			// level-0 root with no parent.
			if (fCurrentHandle == -1 || fItemRecTable.isEmpty()) {
				//This is the first time we get
				String newItem = comp_name[0];

				//Case 0
				fItemRecTable.put(newItem, new ItemRec(0, handle[0], null));
				fLookInChoice.add(newItem);
				fLookInChoice.select(newItem);
			} else {
				if (item == null && fWaitingForData) {
					//means that we are waiting for a new item to be added
					String curItem = fLookInChoice.getSelectedItem();
					itemRec = (ItemRec) fItemRecTable.get(curItem);

					// Example: with "  sub" selected at level 1 and the incoming name gain, the
					// new label is "    gain" at level 2, with "  sub" as its parent.
					int level = itemRec.LevelInTheHierarchy + 1;
					String newName = comp_name[0];
					for (int i = 0; i < level; i++) {
						newName = fIndentString + newName;
					}

					// Newlines in the name become spaces in both the displayed label and the table
					// key.
					newName = newName.replace('\n', ' ');

					//Connect the entry to its parent;
					itemRec.ChildItem = newName;

					//Add the newly generated
					fItemRecTable.put(newName, new ItemRec(level, handle[0], curItem));
					//the case for the regular item:
					fLookInChoice.add(newName);
					fLookInChoice.select(newName);
				}
			}

			// Reached for every handle other than the current one, even when nothing was added, so
			// the waiting flag clears and the handle is adopted.
			fWaitingForData = false;

			// Update the tooltip text if necessary.
			updatePopupTooltip();

			fCurrentHandle = handle[0];
			if (cc != null) {
				cc.updateCommand(401);
			}
		}
	}

	private void construct() {
		// The FlowLayout default horizontal gap of 5 is reused as vertical padding for both
		// panels.
		int vGap = new FlowLayout().getHgap();

		fOneLevelUpIcon = new MWImageResource(fOneLevelUpIconFileName, this);
		fOneLevelUpButton = new MWButton(fOneLevelUpIcon);
		fButtonTooltip = new MWToolTip(fOneLevelUpButton, sRes.getString("button.GoUpOneLevel"));

		setLayout(new BorderLayout());

		MWPanel label_panel = new MWPanel(new FlowLayout());

		fLookInTextLabel = new MWLabel(sRes.getString("label.LookIn"), 0);
		label_panel.add(fLookInTextLabel);

		label_panel.setInsets(new Insets(vGap, 0, vGap, 0));
		add(label_panel, "West");

		MWPanel select_panel = new MWPanel(new GridLayout());

		fLookInChoice = new CustomMWChoice(fLookInTextLabel);
		fPopupTooltip = new MWToolTip(fLookInChoice, "");
		fPopupTooltip.setVisible(false);

		select_panel.setInsets(new Insets(vGap, 0, vGap, 0));

		select_panel.add(fLookInChoice);
		add(select_panel, "Center");

		//Now doing the button panel
		MWPanel button_panel = new MWPanel(new FlowLayout());

		button_panel.add(fOneLevelUpButton);
		add(button_panel, "East");

		// The -401 request with -1 finds no entry, so the group starts out waiting for data.
		setState(LocalStateFactory.generateState(-400, true));
		setState(LocalStateFactory.generateState(-401, -1.0));
	}

	/**
	 * One look-in entry, holding its level, its handle, and the labels of its parent and of its
	 * single child.
	 */
	private class ItemRec {

		public ItemRec(int level, double handle, String parent) {
			LevelInTheHierarchy = level;
			Handle = handle;
			ParentItem = parent;
		}

		public int LevelInTheHierarchy = 0;
		public double Handle = 0.0;
		public String ParentItem = null;
		public String ChildItem = null;
	}

	/**
	 * Scans every entry for an exact handle match and returns null when none matches. Hashtable
	 * order is unspecified, so if two entries share a handle, either label may be returned.
	 */
	private String LookUpItemByHandle(double handle) {
		ItemRec itemRec;
		String curItem = null;

		if (fItemRecTable != null) {
			for (Enumeration e = fItemRecTable.keys(); e.hasMoreElements(); ) {
				curItem = (String) e.nextElement();
				itemRec = (ItemRec) fItemRecTable.get(curItem);
				if (itemRec.Handle == handle) {
					return curItem;
				}
			}
		}
		return null;
	}

	/**
	 * Follows child links from theItem and removes each descendant from both the choice and the
	 * table. The walk ends at a null link or at a label no longer in the table. theItem itself
	 * stays, and the tooltip is rebuilt afterwards.
	 */
	private void removeDescendentItems(String theItem) {
		ItemRec itemRec = (ItemRec) fItemRecTable.get(theItem);

		//Now start to remove the list of references.
		String curItem = itemRec.ChildItem;

		while (curItem != null) {
			itemRec = (ItemRec) fItemRecTable.get(curItem);
			if (itemRec == null) {
				break;
			}
			fLookInChoice.remove(curItem);
			fItemRecTable.remove(curItem);
			curItem = itemRec.ChildItem;
		}
		updatePopupTooltip();
	}

	private static ResourceBundle sRes =
			ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
