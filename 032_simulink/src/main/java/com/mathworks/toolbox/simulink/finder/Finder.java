/*
 * Search dialog panel for Simulink models. The user ticks object kinds in a tri-state checkbox
 * tree, then either types a name on the basic tab or fills property/value rows on the advanced
 * tab, and picks the match mode, case sensitivity and start system. Find packs these into an
 * argument array for the MATLAB function findslobj, called through fMatlab.feval. Each
 * FinderObserver receives the answer and handles it on the event thread, filling or reordering the
 * results table. Row selection, open, context-menu and sort requests also go to findslobj, and
 * each passes a 1-based row index. Several methods cast getParent() to MWFrame, so the panel must
 * be placed in a frame first, as CreateFindDlg does, before any of them run.
 */
package com.mathworks.toolbox.simulink.finder;

import com.mathworks.ide.help.CSHelpTopicMapRegistry;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.MixedState;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class Finder
	extends MWCommandPanel
	implements ActionListener,
				ItemListener,
				MouseListener,
				TextListener,
				ValueListener
{
	/**
	 * Layout Components
	 *
	  */
	private MWSplitter fMainPanel;
	/**
	 * Shared with fContextMenu, which is built on this command center.
	 */
	private MWCommandCenter fCenter;
	/**
	 * Two-column tree: column 0 holds a LabeledImageResource label and column 1 a MixedState
	 * checkbox.
	 */
	private MWTreeView fObjectList;
	private MWCheckbox fMaskChoice;
	private MWCheckbox fLinkChoice;
	private MWTabPanel fSearchPanel;

	/**
	 * Three items: whole word, contains and regular expression, selected by index.
	 */
	private MWChoice fRegexpChoice;

	/**
	 * Index constants into fRegexpChoice. MATCHES sends Regexp "off"; every other index sends
	 * "on". CONTAINS also escapes special characters so the text matches literally, and index 2
	 * has no constant here.
	 */
	private static final int MATCHES = 0;
	private static final int CONTAINS = 1;
	private MWCheckbox fCaseChoice;
	private MWCombobox fNameField;
	private MWCheckbox fBlockParamsCheckbox;
	private MWListbox fPVList;
	/**
	 * Only stored and returned by setProperties and getProperties in this class.
	 */
	private String[] fProperties = null;
	private MWCombobox fSystemField;
	private MWButton fFindButton;
	private MWButton fHelpButton;
	private MWButton fCancelButton;
	private ResultsListbox fResultsList;
	private MWLabel fStatus;
	/**
	 * Makes the frame grow for the results pane only on the first search.
	 */
	private boolean fDialogResized = false;
	/**
	 * Room for two top-level tree nodes. Each addObjectList run fills the next slot and bumps
	 * fNumTopNodes, which the search and the params checkbox read.
	 */
	private int fTopNodeIds[] = new int[2];
	private int fNumTopNodes = 0;

	// Matches RE chars that should be escaped when searching for literal string:
	//   ^, $, ., *, +, ?, [, ], (, ), \
	private static final Pattern sRESpecialChars =
		Pattern.compile("\\^|\\$|\\.|\\*|\\+|\\?|\\[|\\]|\\(|\\)|\\\\");

	/**
	 * Context Menu
	 *
	  */
	private MWMenu fContextMenu;
	/**
	 * Menu item ids given to addMenuItem in processMouseEvents and mapped to verb strings in
	 * doCommand.
	 */
	private static final int PARAMETERS = 1;
	private static final int PROPERTIES = 2;
	private static final int EDIT		= 3;
	private static final int EXPLORE	= 4;

	private Matlab fMatlab = Simulink.getSimulinkInstance();
	/**
	 * Source of every visible label, header, menu text and status message.
	 */
	private static ResourceBundle sRes = ResourceBundle.getBundle(
				"com.mathworks.toolbox.simulink.finder.resources.RES_Finder");

	public MWCombobox getSystemField() {
		return fSystemField;
	}

	/**
	 * Title is the "frame.title" resource followed by this panel's system field text, whichever
	 * Finder is passed in. The parent must already be an MWFrame.
	 */
	private void updateWindowTitle(Finder finder) {
		((MWFrame)finder.getParent()).setTitle(sRes.getString("frame.title") + fSystemField.getText());
	}

	public void setSystemField(String systemName) {
		fSystemField.setText(systemName);
		updateWindowTitle(this);
	}

	public ResultsListbox getResultsList() {
		return fResultsList;
	}

	public void setProperties(String props[]) {
		 fProperties = props;
	}

	public String[] getProperties(){
		return fProperties;
	}

	/**
	 * Deferred to the event queue so the name field gets focus after pending events, for example
	 * after the frame is shown.
	 */
	public void requestFocus(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fNameField.requestFocus();
			}
		});
	}

	/**
	 * Acts on the first selected row and does nothing when no row is selected. It sends
	 * ["ContextMenu", verb, row+1], because findslobj counts rows from 1. Row 0 is sent as 1.
	 */
	public void doCommand(int com){
		int selRow = fResultsList.getFirstSelectedRow();
		if (selRow >= 0) {
			Object cmdline[] = new Object[3];
			cmdline[0] = new String("ContextMenu");
			switch(com) {
				case PARAMETERS:
					cmdline[1] = new String("Parameter"); break;

				case PROPERTIES:
					cmdline[1] = new String("Property"); break;

				case EDIT:
					cmdline[1] = new String("Edit"); break;

				case EXPLORE:
					cmdline[1] = new String("Explore"); break;

				default:
					break;
			}
			cmdline[2] = new Integer(selRow+1);
			fMatlab.feval("findslobj", cmdline, new FinderObserver("ContextMenu"));
		}
	}

	/**
	 * TextListener Implementation
	 *
	 */
		
	public void textValueChanged(TextEvent e) {
		// The params checkbox depends on whether the name text is empty, so each edit re-evaluates
		// it.
		if (e.getSource() == fNameField) {	// name field
			setBlockParamsCheckboxState();
		}
	}

	/**
	 * MouseListener Implementation
	 *
	 */

	// The popup trigger can arrive on either press or release,
	// so both are checked for the context menu
	public void mousePressed(MouseEvent e){
		processMouseEvents(e);
	}

	public void mouseReleased(MouseEvent e){
		processMouseEvents(e);
	}

	/**
	 * Rebuilds the context menu on each popup trigger from the selected row. The first three
	 * characters of the column 0 type label choose the items, and the column 1 name is appended to
	 * item text. "Blo" gets parameters and properties, "Sig" gets properties, "Ann" gets none,
	 * "Jun", "Sta" and "Tra" get explore, edit and properties, and anything else gets explore and
	 * properties.
	 */
	private void processMouseEvents(MouseEvent e){
		if (e.isPopupTrigger()) {
			if (e.getSource() == fResultsList) {
				int selRow = fResultsList.getSelectedIndex();
				TableData tableData = fResultsList.getData();
				if (selRow >= 0) {
					String blockType = ((LabeledImageResource)tableData.getData(selRow, 0)).getLabel();
					fContextMenu.removeAll();
					String blockName = tableData.getDataAsText(selRow, 1);

					if (blockType.startsWith("Blo")) {
						fContextMenu.addMenuItem(sRes.getString("menuitem.parametersFor") + blockName,
										PARAMETERS);
						fContextMenu.addMenuItem(sRes.getString("menuitem.propertiesFor") + blockName,
										PROPERTIES);
					} else if (blockType.startsWith("Sig")) {
						fContextMenu.addMenuItem(sRes.getString("menuitem.properties"), PROPERTIES );
					} else if (blockType.startsWith("Ann")) {
						// annotations get no menu items
					} else if (blockType.startsWith("Jun") || blockType.startsWith("Sta") ||
								blockType.startsWith("Tra")) {
						fContextMenu.addMenuItem(sRes.getString("menuitem.explore") + blockName, EXPLORE);
						fContextMenu.addMenuItem(sRes.getString("menuitem.edit") + blockName, EDIT);
						fContextMenu.addMenuItem(sRes.getString("menuitem.properties"), PROPERTIES);
					} else {
						fContextMenu.addMenuItem(sRes.getString("menuitem.explore") + blockName, EXPLORE);
						fContextMenu.addMenuItem(sRes.getString("menuitem.properties"), PROPERTIES);
					}

					// Shown at the click point relative to the list. For annotations the menu is
					// shown empty.
					fContextMenu.show(fResultsList, e.getX(), e.getY());
				}
			}
		}
	}
	

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	// - ItemListener Interface
	public void itemStateChanged(ItemEvent e) {
		// The tab panel also registers this listener; its events fail the source check and are
		// ignored. Result-list selections are mirrored to findslobj with a 1-based row.
		if (e.getSource() == fResultsList) {
			int selectedRow = fResultsList.getFirstSelectedRow();
			if (selectedRow >= 0) {
				Object cmdline[] = new Object[2];
				cmdline[0] = new String("SelectObjects");
				cmdline[1] = new Integer(selectedRow+1);
				fMatlab.feval("findslobj", cmdline, new FinderObserver("Select"));
			}
		}
	}

	// - ValueListener Interface
	// Mixed states: 0 = deselected, 1 = selected, 2 = partially selected
	 
	 public void valueChanged(ValueEvent ve){
		 	// Only edits in column 1 (the checkbox column) are handled. A toggled parent pushes
		 	// its state to all children, and a toggled child recomputes its parent. For example,
		 	// with three children, checking one makes the parent 2 and checking all three makes it
		 	// 1.
		 	int row=ve.getRow();
		 	int col=ve.getColumn();
		 	if (col == 1){
		 		MWTreeView tree = (MWTreeView)ve.getSource();
				TreeData td = tree.getTreeData();
				int id = td.getItemId(row);
		 		MixedState state = (MixedState)tree.getCellData(row,col);
		 		// Only state 1 counts as checked, so a parent left in any other state clears all
		 		// its children.
		 		boolean isChecked = state.getState() == 1;
		 		if (td.hasChildren(id)) {
		 			int children[] = td.getChildren(id);
		 			for (int i=0; i<children.length; i++){
		 				// Child states are changed in place inside the item arrays rather than
		 				// through the view, which is why the tree is repainted afterwards.
		 				state = (MixedState)((Object[])td.getItem(children[i]))[1];
		 				state.setState(isChecked ? 1 : 0);
		 			}		 			
		 		} else {
					int parent = td.getParent(id);
					boolean parentAllChildrenChecked = false;
		 			boolean thisChildChecked = isChecked;
					Object[] treeData = (Object[])td.getItem(parent);
					// The all-checked scan is needed only when this child was just checked; an
					// unchecked child already rules it out.
					if (thisChildChecked) {
						int childIds[] = td.getChildren(parent);
						parentAllChildrenChecked = true;
						for (int i=0; i < childIds.length; i++){
							Object[] childTreeData = (Object[])td.getItem(childIds[i]);
							if (((MixedState)childTreeData[1]).getState() == 0) {
								parentAllChildrenChecked = false;
								break;
							}
						}
					}

		 			// The any-checked scan always runs, so unchecking one of several checked
		 			// children yields partial state 2.
		 			boolean parentAnyChildrenChecked = false;
					int childIds[] = td.getChildren(parent);
					for (int i=0; i < childIds.length; i++){
						Object[] childTreeData = (Object[])td.getItem(childIds[i]);
						if (((MixedState)childTreeData[1]).getState() == 1) {
							parentAnyChildrenChecked = true;
								break;
						}
					}

					if (parentAllChildrenChecked)
						((MixedState)treeData[1]).setState(1);
					else if (parentAnyChildrenChecked)
						((MixedState)treeData[1]).setState(2);
					else
						((MixedState)treeData[1]).setState(0);
		 		}
		 		// Needed because the MixedState objects were mutated directly.
		 		tree.repaint();
		 		// The "Blocks" node may have just changed, which gates the params checkbox.
		 		setBlockParamsCheckboxState(); 	// s-fun param checkbox enable
		 	}
	 }

	// - ActionListener Interface
	public void actionPerformed(ActionEvent e) {
		// Ensure the current selected cell (if any) is committed by the editor
		fPVList.commitEdit();

		Frame frame = (Frame)getParent();
		// An action on the results list opens that row's object through findslobj, 1-based. It
		// matches none of the branches below.
		if (e.getSource() == fResultsList) {
			// Open the system selected in the results list
				int selectedIndex = fResultsList.getSelectedIndex();
				Object cmdline[] = new Object[2];
				cmdline[0] = new String("OpenObjects");
				cmdline[1] = new Integer(selectedIndex+1);
				fMatlab.feval("findslobj", cmdline, new FinderObserver("Open"));
		}

		// Find button or Enter in the name field. The busy state lasts until
		// FinderObserver("Find") restores idle.
		if ((e.getSource() == fFindButton) || (e.getSource() == fNameField)) {
			fStatus.setText(sRes.getString("status.searching"));
			setBusyAffordance();
			Dimension dimensions = frame.getSize();
			if (!fDialogResized){
				// Divides the height by .65 so the old height becomes 65% of the new one. For
				// example, 340 becomes 523. The divider goes to .65, so the search controls keep
				// roughly their size and the results pane gets the added space.
				frame.setSize(dimensions.width, (int)(dimensions.height/.65));
				fMainPanel.setDividerLocation(.65);
				fDialogResized = true;
			}
			boolean valid=true;
			int numSearchItems=0;
			// Tab index 1 is the advanced panel.
			boolean advancedSearch = fSearchPanel.getSelectedIndex() == 1;

			TableData pvTableData = fPVList.getData();

			if (advancedSearch) {
				// Counts ticked property rows, each of which adds a name/value pair to the
				// command.
				for (int i=0; i<pvTableData.getHeight(); i++){
					Boolean bool = (Boolean)pvTableData.getData(i,0);
					if (bool.booleanValue()) {
						numSearchItems++;
					}
				}
			} else {
				// Search on name field
				addStringToSearchHistory(fNameField.getText());
				// The basic search adds one pair: the search type and the name text.
				numSearchItems=1;
			}

			// Drops old rows before the new search returns.
			fResultsList.getData().setHeight(0); // clear cache
			TreeData treeData = fObjectList.getTreeData();
			// One flag per top node plus one per child, in tree order with each top node followed
			// by its children. Only state 1 becomes "true"; partial state 2 becomes "false". For
			// example, one system with three children gives four flags.
			int numTreeDataItems = fNumTopNodes;
			for (int i = 0; i < fNumTopNodes; i++) {
				int childIds[] = treeData.getChildren(fTopNodeIds[i]);
				numTreeDataItems += childIds.length;
			}

			String objectSelections[] = new String[numTreeDataItems];
			Object[] objs;
			int objectSelectionsIndex = 0;
			for (int i = 0; i < fNumTopNodes; i++) {
				objs = (Object[])treeData.getItem(fTopNodeIds[i]);
				if (((MixedState)objs[1]).getState() == 1) {
					objectSelections[objectSelectionsIndex++] = "true";
				} else {
					objectSelections[objectSelectionsIndex++] = "false";
				}

				int childIds[] = treeData.getChildren(fTopNodeIds[i]);
				for (int j = 0; j < childIds.length; j++) {
					objs = (Object[])treeData.getItem(childIds[j]);
					if (((MixedState)objs[1]).getState() == 1) {
						objectSelections[objectSelectionsIndex++] = "true";
					} else {
						objectSelections[objectSelectionsIndex++] = "false";
					}
				}	// end for children
			}	// end for nodes

			if (valid) {
				// Layout: ten fixed entries (the verb, "Objects", the flags, the system, then four
				// option name/value pairs), followed by the search pairs.
				Object cmdline[] = new Object[12 + numSearchItems*2];
				int cmdLineIndex = 0;
				cmdline[cmdLineIndex++] = new String("Find");
				cmdline[cmdLineIndex++] = new String("Objects");
				cmdline[cmdLineIndex++]=objectSelections;										// SelectedObjectList
				cmdline[cmdLineIndex++]=fSystemField.getText();				// StartInSystemList
				cmdline[cmdLineIndex++]=new String("LookUnderMasks");		// Mask Field
				cmdline[cmdLineIndex++]=fMaskChoice.getState() ? "on" : "off";
				cmdline[cmdLineIndex++]=new String("FollowLinks");			// Follow Links
				cmdline[cmdLineIndex++]=fLinkChoice.getState() ? "on" : "off";
				cmdline[cmdLineIndex++] = new String("Regexp");				// Regexp Field
				// MATCHES sends "off"; contains and regular expression send "on".
				cmdline[cmdLineIndex++] = fRegexpChoice.getSelectedIndex() == MATCHES ? "off" : "on";
				cmdline[cmdLineIndex++] = new String("CaseSensitive");		// Case field
				cmdline[cmdLineIndex++] = fCaseChoice.getState() ? "on" : "off";

				if (advancedSearch) {
					// Search according to values in table
					for (int i=0; i<pvTableData.getHeight(); i++){
						if (((Boolean)pvTableData.getData(i,0)).booleanValue()){
							LabeledImageResource labelData =
								(LabeledImageResource)pvTableData.getData(i,1);
							cmdline[cmdLineIndex++] = labelData.getLabel();		// property name
							String propData = pvTableData.getDataAsText(i,2);	// property data
							// Escaping applies only in contains mode; regular expression mode
							// passes the text as typed.
							if (propData != null && fRegexpChoice.getSelectedIndex() == CONTAINS) {
								propData = sRESpecialChars.matcher(propData).replaceAll("\\\\$0");
							}
							cmdline[cmdLineIndex++] = propData;
						}
					}
				} else {
					// Search on name field
					if (fBlockParamsCheckbox.getState() && fBlockParamsCheckbox.isEnabled()) {
						cmdline[cmdLineIndex++] = new String("SimpleAndParams");	// search type
					} else {
						cmdline[cmdLineIndex++] = new String("Simple");
					}
					String nameData = fNameField.getText();	// name data
					if (nameData != null && fRegexpChoice.getSelectedIndex() == CONTAINS) {
						nameData = sRESpecialChars.matcher(nameData).replaceAll("\\\\$0");
					}
					cmdline[cmdLineIndex++] = nameData;
				}

				fMatlab.feval("findslobj", cmdline, new FinderObserver("Find"));
			} else {
				fStatus.setText(sRes.getString("status.invalidProperty"));
				setIdleAffordance();
			}
		} else if (e.getSource() == fCancelButton){
			getFrame().setVisible(false);
			clearResults();
		} else if (e.getSource() == fHelpButton){
			MLHelpServices.displayTopic(MLHelpServices.getDocRoot()+"/mapfiles/simulink.map","finder");
		} else if (e.getSource() == fSystemField) {
			updateWindowTitle(this);
		}
	}

	/**
	 * Empties the local table, resets the status and tells findslobj to clear its stored results.
	 */
	private void clearResults(){
		fResultsList.getData().setHeight(0); // clear cache
		fStatus.setText(sRes.getString("status.ready"));		
		Object cmdline[] = new Object[1];
		cmdline[0] = new String("ClearResults");
		fMatlab.feval("findslobj", cmdline, new FinderObserver("ClearResults"));
	}

	/**
	 * Builds the whole layout. The left side holds the filter tree and options, the search tabs,
	 * the start system and the buttons. The right side holds the results and the status line. The
	 * panel is not inside a frame yet, so CreateFinderWindow must follow before methods that cast
	 * the parent run.
	 */
	public Finder(){
		//
		// Get the command center from the Command Panel
		//
		fCenter = new MWCommandCenter(this);

		//////////////////////////////////////////////////////////////////////
	
		MWPanel leftPanel = new MWPanel(new MWBorderLayout());
		leftPanel.setName(new String("ControlPanel"));
		leftPanel.setInsets(new Insets(5,5,5,5));
		
		// LEFT HALF of dialog with one tree view and two check boxes
		
		MWGroupbox groupOptions = new MWGroupbox(sRes.getString("groupbox.filterOptions"));
		groupOptions.setStyle(0);
		groupOptions.setInsets(new Insets(5,0,5,5));
		groupOptions.setLayout(new MWBorderLayout());

		fObjectList = new MWTreeView();
		fObjectList.getData().setWidth(2);

		fObjectList.setColumnHeaderData(0, sRes.getString("header.lookfor"));
		fObjectList.setColumnHeaderData(1, sRes.getString("header.select"));
		fObjectList.getColumnOptions().setHeaderVisible(true);
		fObjectList.getColumnOptions().setResizable(true);

		fObjectList.setAutoExpandColumn(0);
		fObjectList.setMinAutoExpandColumnWidth(30);
		fObjectList.getSelectionOptions().setMode(0);

		fObjectList.setColumnWidth(1, 40);

		fObjectList.addValueListener(this);
		// MixedState cells render as checkboxes whose edits reach valueChanged.
		fObjectList.registerCellType(MixedState.class,
						new CellMWCheckbox(fObjectList));

		Style checkBoxCellStyle = new Style(Style.H_ALIGNMENT | Style.EDITABLE);
		checkBoxCellStyle.setEditable(true);
		checkBoxCellStyle.setHAlignment(1);
		fObjectList.setColumnStyle(1, checkBoxCellStyle);

		groupOptions.add(fObjectList, BorderLayout.CENTER);
		groupOptions.setHelpTopicKey("FinderFilterOptions");

		MWPanel crossRefOptions = new MWPanel(new GridLayout(2,1, 10,10));
		crossRefOptions.setName(new String("ConstraintsPanel"));
		crossRefOptions.setInsets(new Insets(10,0,0,0));

		fMaskChoice = new MWCheckbox();
		fMaskChoice.setLabel(sRes.getString("label.lookInsideMasked"));
		crossRefOptions.add(fMaskChoice);

		fLinkChoice = new MWCheckbox();
		fLinkChoice.setLabel(sRes.getString("label.lookInsideLinked"));
		crossRefOptions.add(fLinkChoice);

		groupOptions.add(crossRefOptions, BorderLayout.SOUTH);

		///////////////////////////////////////////////////////////

		MWPanel selectPanel = new MWPanel(new MWBorderLayout());
		selectPanel.setName(new String("SelectPanel"));
		Color backgroundColor = Decorations.getColor(6);

		MWGroupbox groupImportant = new MWGroupbox(sRes.getString("groupbox.searchCriteria"));
		groupImportant.setLayout(new MWBorderLayout());	
		groupImportant.setInsets(new Insets(5,0,5,5));
				

		MWPanel basicSearchPanel = new MWPanel(new MWBorderLayout());
		basicSearchPanel.setName(new String("SimplePanel"));
		basicSearchPanel.setInsets(new Insets(0,0,5,5));

		MWPanel findWhatPanel = new MWPanel(new MWBorderLayout(10, 10));
		findWhatPanel.setName(new String("NamePanel"));
		MWLabel label = new MWLabel(sRes.getString("label.findWhat"));
		fNameField = new MWCombobox();
		fNameField.setName(new String("FindWhatCombobox"));
		fNameField.addActionListener(this);
		fNameField.addTextListener(this);

		fBlockParamsCheckbox = new MWCheckbox(sRes.getString("checkbox.searchDialogParam"));
		// Stays disabled until setBlockParamsCheckboxState sees a checked "Blocks" node and
		// non-empty name text.
		fBlockParamsCheckbox.setEnabled(false);
		
		findWhatPanel.add(label, BorderLayout.NORTH);
		findWhatPanel.add(fNameField, BorderLayout.CENTER);
		findWhatPanel.add(fBlockParamsCheckbox, BorderLayout.SOUTH);
		basicSearchPanel.add(findWhatPanel, BorderLayout.NORTH);

		// ADVANCED PANEL

		MWPanel advSearchPanel = new MWPanel(new MWBorderLayout());
		advSearchPanel.setName(new String("AdvancedPanel"));
		advSearchPanel.setInsets(new Insets(0,0,0,0));

		fPVList = new MWListbox();
		fPVList.setColumnCount(3);
		String enumIconName = "/com/mathworks/toolbox/simulink/finder/resources/EnumIcon.gif";
		// Seven fixed rows. Column 0 is an unticked Boolean and column 1 is a "(none)" property
		// label edited by a combobox. Column 2 stays unset until the user types, so its text may
		// be null, which the search checks.
		for (int i=0; i<7; i++){
			fPVList.addItem("");
			fPVList.setCellData(i,0,new Boolean(false));	// add ==> 2 cells
			fPVList.setCellData(i,1,new LabeledImageResource(enumIconName,"(none)"));
		}
		
	
		fPVList.setBorderStyle(2);
		fPVList.getTableStyle().setEditable(true);
		fPVList.getColumnOptions().setHeaderVisible(true);
		fPVList.getTableStyle().setHGridVisible(true);
		fPVList.getTableStyle().setVGridVisible(true);

		fPVList.setColumnHeaderData(0, sRes.getString("header.select"));
		fPVList.setColumnHeaderData(1, sRes.getString("header.property"));
		fPVList.setColumnHeaderData(2, sRes.getString("header.value"));
		fPVList.setColumnWidth(0, 40);
		fPVList.setColumnWidth(1, 100);
		fPVList.getColumnOptions().setHeaderSelectable(true);
		fPVList.getColumnOptions().setResizable(true);

		fPVList.getRowOptions().setHeaderVisible(false);

		fPVList.setTableBackground(backgroundColor);
		fPVList.registerCellType(String.class, new CustomCellText(fPVList));
		fPVList.registerCellType(LabeledImageResource.class, new CustomCellCombobox(fPVList, this));
		fPVList.getSelectionOptions().setMode(0);
		fPVList.setColumnStyle(0, checkBoxCellStyle);
		advSearchPanel.add(fPVList, BorderLayout.CENTER);

		///////////////////////////////////////////////////////////////////
		// CHECKBOX AND DROPDOWN LIST
		// Place below tab panel
		
		MWPanel optionsPanel = new MWPanel(new GridLayout(1,2));
		optionsPanel.setName(new String("CheckboxesPanel"));
		optionsPanel.setInsets(new Insets(5,0,0,0));

		fCaseChoice = new MWCheckbox(sRes.getString("checkbox.matchCase"));
		fCaseChoice.setState(false);

		fRegexpChoice = new MWChoice();
		fRegexpChoice.addItem(sRes.getString("choice.wholeword"));
		fRegexpChoice.addItem(sRes.getString("choice.containword"));
		fRegexpChoice.addItem(sRes.getString("choice.regexp"));	
		fRegexpChoice.setHelpTopicKey("FinderRegEx");
		// Contains is the default mode.
		fRegexpChoice.select(CONTAINS);

		optionsPanel.add(fCaseChoice);		
		optionsPanel.add(fRegexpChoice);
 
		fSearchPanel = new MWTabPanel();
		fSearchPanel.setName(new String("TabPanel"));
		fSearchPanel.addPanel(sRes.getString("groupbox.basic"), basicSearchPanel);
		fSearchPanel.addPanel(sRes.getString("groupbox.advanced"), advSearchPanel);
		// The basic tab is shown first, so a search starts as a name search.
		fSearchPanel.selectPanel(sRes.getString("groupbox.basic"));
		fSearchPanel.addItemListener(this);

		groupImportant.add(fSearchPanel, BorderLayout.CENTER);	// tab panel
		groupImportant.add(optionsPanel, BorderLayout.SOUTH);
		groupImportant.setHelpTopicKey("FinderSearchCriteria");

		/////////////////////////////////////////////////
		
		MWGroupbox groupSystem = new MWGroupbox(sRes.getString("groupbox.startInSystem"));
		groupSystem.setName(new String("StartInSystem"));
		groupSystem.setLayout(new MWBorderLayout(10, 0));


		fSystemField = new MWCombobox();
		fSystemField.setName(new String("StartInSystemCombobox"));
		fSystemField.setTextEditable(true);
		fSystemField.setHelpTopicKey("FinderStartInSystem");
		fSystemField.addActionListener(this);
		groupSystem.add(fSystemField, BorderLayout.CENTER);

		selectPanel.add(groupImportant, BorderLayout.CENTER);
		selectPanel.add(groupSystem, BorderLayout.SOUTH);

	
		
		MWSplitter splitter=new MWSplitter(
				groupOptions,selectPanel,0);
		splitter.setName(new String("FindPanelSplitter"));
	
		splitter.setDividerLocation(.45);
		leftPanel.add(splitter, BorderLayout.CENTER);

		MWPanel buttonPanel = new MWPanel(new MWBorderLayout());
		buttonPanel.setName(new String("PushButtonsPanel"));
		buttonPanel.setInsets(new Insets(10, 10, 10, 0));
		MWPanel buttonGridPanel = new MWPanel(new GridLayout(3,1,0,5));
		buttonGridPanel.setName(new String("ButtonGridPanel"));
		buttonPanel.add(buttonGridPanel, BorderLayout.NORTH);
		fFindButton = new MWButton(sRes.getString("button.find"));
		fFindButton.addActionListener(this);
		fFindButton.setDefault(true);
		buttonGridPanel.add(fFindButton);
		fHelpButton = new MWButton(sRes.getString("button.help"));	
		fHelpButton.setEnabled(true);
		fHelpButton.addActionListener(this);
		buttonGridPanel.add(fHelpButton);
		fCancelButton = new MWButton(sRes.getString("button.cancel"));
		fCancelButton.addActionListener(this);
		buttonGridPanel.add(fCancelButton);
		leftPanel.add(buttonPanel, BorderLayout.EAST);

		MWPanel rightPanel = new MWPanel(new MWBorderLayout());
		rightPanel.setName(new String("ResultsPanel"));
		rightPanel.setInsets(new Insets(0,0,0,0));
		Style rightStyle = new Style(Style.FONT);
		rightStyle.setFont(new Font("Dialog",Font.BOLD,12));

		fResultsList = new ResultsListbox();
		fResultsList.setName(new String("ResultsList"));
		// Five columns, matching the five strings per result that FinderObserver unpacks.
		fResultsList.setColumnCount(5);
		fResultsList.setBorderStyle(2);
		fResultsList.getTableStyle().setEditable(false);
		fResultsList.setHelpTopicKey("FinderResultsList");
		fResultsList.setContextTriggerAware(true);


		fResultsList.setColumnHeaderData(0, sRes.getString("header.type"));
		fResultsList.setCellStyle(-1, 0, rightStyle);

		fResultsList.setColumnHeaderData(1, sRes.getString("header.name"));
		fResultsList.setColumnWidth(1, 125);

		fResultsList.setColumnHeaderData(2, sRes.getString("header.parent"));
		fResultsList.setColumnWidth(2, 150);

		fResultsList.setColumnHeaderData(3, sRes.getString("header.source"));

		fResultsList.setColumnHeaderData(4, sRes.getString("header.destination"));
		fResultsList.setColumnWidth(4, 110);

		fResultsList.getColumnOptions().setHeaderSelectable(true);
		fResultsList.getColumnOptions().setResizable(true);
		fResultsList.getColumnOptions().setHeaderVisible(true);
		fResultsList.getTableStyle().setHGridVisible(false);
		fResultsList.getTableStyle().setVGridVisible(true);				

		fResultsList.setTableBackground(backgroundColor);
		fResultsList.getRowOptions().setHeaderVisible(false);
		fResultsList.getSelectionOptions().setSelectBy(1);
		// Mouse events drive the context menu, item events mirror selection to MATLAB, and action
		// events open the row.
		fResultsList.addMouseListener(this);
		fResultsList.addItemListener(this);
		fResultsList.addActionListener(this);
		fResultsList.registerCellType(String.class, new CustomCellTextWithHeaderEvents(fResultsList, rightStyle, this));

		rightPanel.add(fResultsList, BorderLayout.CENTER);
		//
		// Create the context menu
		//
		fContextMenu = new MWMenu("", fCenter);
		//
		// Attach the menu to the results list
		//
		fContextMenu.attachTo(fResultsList);
		fStatus = new MWLabel(sRes.getString("status.ready"));
		fStatus.setName("Status");
		fStatus.setFont(new Font("Dialog",Font.BOLD, 10));
		
		rightPanel.add(fStatus, BorderLayout.SOUTH);
		fMainPanel = new MWSplitter(leftPanel, rightPanel);
		fMainPanel.setName(new String("MainPanelSplitter"));
		// A divider at 1.0 keeps the results pane collapsed until the first search moves it to
		// .65.
		fMainPanel.setDividerLocation(1.0);
		fMainPanel.setStyle(2);
		setLayout(new GridLayout(1,1));
		setName(new String("FinderPanel"));
		add(fMainPanel);

		CSHelpTopicMapRegistry.registerTopicMap(this, "simulink_csh");
	}

	/**
	 * Runs later on the event thread. objs[0] becomes a checked top node and each following entry
	 * a checked child under it, so objs needs at least one entry. The new top node id is recorded
	 * in fTopNodeIds.
	 */
	public void addObjectList(final String objs[]){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				int i,n = objs.length;
				Object[] data;
					data = new Object[2];
					data[0] = new LabeledImageResource("/com/mathworks/toolbox/simulink/finder/resources/modelclosed.gif",objs[0]);
					data[1] = new MixedState(1);
					int top=fObjectList.addItem(-1, data, true);
					fTopNodeIds[fNumTopNodes++] = top;
					for (i=1; i < n; i++){
						data = new Object[2];
						data[0] = new LabeledImageResource("/com/mathworks/toolbox/simulink/finder/resources/block.gif",objs[i]);
						data[1]= new MixedState(1);
						fObjectList.addItem(top, data, false);
					}
			}
		});
	}

	/**
	 * Replaces the combobox items later on the event thread.
	 */
	public void setSystems(final String[] systems){
		final int n = systems.length;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				fSystemField.removeAllItems();
				for (int i = 0; i < n; i++){
					fSystemField.addItem(systems[i]);
				}
			}
		});
	}

	/**
	 * Hides only this panel, not the frame that holds it.
	 */
	public void Hide(){
		super.setVisible(false);
	}

	/**
	 * Disables Find and Cancel and shows the wait cursor. setIdleAffordance, called by
	 * FinderObserver or on error paths, undoes this.
	 */
	public void setBusyAffordance() {
		fFindButton.setEnabled(false);
		fCancelButton.setEnabled(false);
		((MWFrame)getParent()).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setIdleAffordance() {
		fFindButton.setEnabled(true);
		fCancelButton.setEnabled(true);
		((MWFrame)getParent()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Snapshots the table as strings, taking column 0 from its icon labels, and sends it with the
	 * 1-based column. FinderObserver("Sort") reorders the rows using the returned index list and
	 * then restores the idle state.
	 */
	public void sortResults( int col ){
		setBusyAffordance();
		TableData td = fResultsList.getData();
		int rows=td.getHeight();
		int cols=td.getWidth();
		String sel[][] = new String[rows][cols];
		for (int j=0; j < cols; j++){
			if (j==0){ // first column uses icons
				for (int i=0; i < rows; i++){
					LabeledImageResource lr=(LabeledImageResource)td.getData(i,j);
					sel[i][j] = lr.getLabel();
				}
			} else {
				for (int i=0; i < rows; i++){
					sel[i][j]=td.getDataAsText(i,j);
				}
			}
		}
		Object[] cmdline = new Object[3];
		cmdline[0] = new String("Sort");
		cmdline[1] = sel;
		cmdline[2] = new Integer(col+1);
		fMatlab.feval("findslobj", cmdline, new FinderObserver("Sort"));
	}

	/**
	 * Looks only at the first top node's children for one labeled "Blocks" (ignoring case). The
	 * checkbox is enabled only if that node is fully checked (state 1) and the name field holds
	 * text.
	 */
	private void setBlockParamsCheckboxState() {
		TreeData treeData = fObjectList.getTreeData();
		Object[] objs;
			
		int childIds[] = treeData.getChildren(fTopNodeIds[0]);
		boolean searchSfunBlocksPossible=false;				// at root
		for (int childId : childIds) {		// check if blocks are searched
			objs = (Object[])treeData.getItem(childId);
			LabeledImageResource label = (LabeledImageResource)objs[0];
			String text = label.getLabel();
			if (text.equalsIgnoreCase("Blocks")) {
				searchSfunBlocksPossible = ((MixedState)objs[1]).getState() == 1;
				break;
			}
		}
		boolean searchStringIsPresent = fNameField.getText().length() > 0;
		fBlockParamsCheckbox.setEnabled(searchSfunBlocksPossible && searchStringIsPresent);		
	}

	/**
	 * Obtains current list of registered search strings and adds the specified
	 * string to the list.
	 *
	 * @param s	A string representing a user-input search term to be
	 *			added to the list of search strings.
	 *
	 */

	private void addStringToSearchHistory(String s) {
		// Puts the new string first, then keeps up to nine earlier entries that differ from it, so
		// the list holds at most ten. For example, [a, b, c] with "b" becomes [b, a, c].
		String[] history = fNameField.getItems();
		fNameField.removeAllItems(); // clear history

		fNameField.addItem(s); // add most recent search string at top of list
				
		int searchCacheSize = history.length >= 9 ? 9 : history.length;
		for (int j = 0; j < searchCacheSize; j++) {
			if (history[j].compareTo(s) != 0) {
				fNameField.addItem(history[j]);
			}	
		}
	}

	/**
	 * Closing the window hides it and clears results, the same as Cancel, so the dialog can be
	 * shown again.
	 */
	class FinderWindowActivater extends MWWindowActivater {

		public FinderWindowActivater(Component c){
			super(c);
		}

		public void windowClosing(WindowEvent e){
			((MWFrame)e.getSource()).setVisible(false);
			clearResults();
		}

	}

	/**
	 * Wraps the panel in a 575x340 frame at (50, 50) and hooks window closing. The frame is not
	 * made visible here, and its title is set later by updateWindowTitle.
	 */
	public void CreateFinderWindow(){
		MWFrame frame = new MWFrame("");
		frame.setLocation(50,50);
		frame.setSize(575,340);
		frame.setLayout(new MWBorderLayout());
		frame.add(this, BorderLayout.CENTER);
		frame.addWindowListener(new FinderWindowActivater(this));		
	}

	public static Finder CreateFindDlg() {
		Finder finder = new Finder();
		finder.CreateFinderWindow();
		return finder;
	}

	/**
	 * Sets the start system and a title that names it.
	 */
	public static Finder CreateFindDlg(String systemName) {
		Finder finder = CreateFindDlg();
		finder.getSystemField().setText(systemName);
		finder.updateWindowTitle(finder);
		return finder;
	}

	/**
	 * Creates the dialog without showing it.
	 */
	public static void main(String[] args){
		CreateFindDlg();
	}

	

	/**
	 * One observer per request; fAction picks the handling. Only "Find" and "Sort" update the
	 * view. Completions for select, open, context menu and clear are ignored.
	 */
	private class FinderObserver implements CompletionObserver {
		String	fAction = null;
		Object	fReturned;
		
		public FinderObserver(String action) {
			fAction = action;
		}

		/**
		 * "Find" results form a flat array with five strings per row: type, name, parent, source
		 * and destination. Ten strings give two rows. A null or empty array leaves zero rows and
		 * reports zero found.
		 */
		private void completedOnAWTThread() {
			if (fAction.equalsIgnoreCase("Find")) {
				String results[] = (String[])fReturned;
				String id;
				LabeledImageResource labelElement;
				int height=0;
				if (results != null && results.length > 0){
					height=results.length/5;
					fResultsList.getData().setHeight(height);
					for(int i=0; i < results.length; i += 5) {
						labelElement = new LabeledImageResource("/com/mathworks/toolbox/simulink/finder/resources/block.gif",results[i]);
						id = results[i+1];
						fResultsList.setCellData(i/5, 0, labelElement);
						fResultsList.setCellData(i/5, 1, new String(id));
						fResultsList.setCellData(i/5, 2, new String(results[i+2]));
						fResultsList.setCellData(i/5, 3, new String(results[i+3]));
						fResultsList.setCellData(i/5, 4, new String(results[i+4]));
					}
				}
				fStatus.setText(sRes.getString("status.found") + " " + height + " " + sRes.getString("status.objects"));
				setIdleAffordance();
			} else if (fAction.equalsIgnoreCase("Sort")) {
				// "Sort" returns 1-based row numbers as doubles, and new row i is old row
				// indices[i]-1. Copies are appended below the old rows and then the first block is
				// removed. For example, with three rows and [2,3,1], rows 3-5 receive old rows 1,
				// 2 and 0 before rows 0-2 are dropped. Selection is restored by position, not by
				// object, and -2 marks no selection.
				double indicies[] = (double[])fReturned;
				if (indicies != null) {
					int firstSelection = -2;
					int selections[] = fResultsList.getSelectedRows();
					if (selections.length > 0) {
						firstSelection = selections[0];
					}
					TableData td = fResultsList.getData();
					int rows = td.getHeight();
					int cols = td.getWidth();
					int idx = 0;
					td.setHeight(rows*2);
					for (int i=0; i<rows; i++) {
						for (int j=0; j<cols; j++) {
							td.setData(i+rows, j, td.getData((int)indicies[i]-1, j));
						}
					}
					td.removeRows(0, rows);
					if (firstSelection >= 0) {
						fResultsList.setSelectedIndex(firstSelection);
					}
				}
				
				setIdleAffordance();
				fResultsList.repaint();
			}
		}

		/**
		 * Stores the result before queuing the runnable that reads it, and moves view updates onto
		 * the event thread. If queuing throws, the results are cleared instead.
		 */
		public void completed(int resultFlag, Object result) {
			fReturned = result;
			Runnable r = (Runnable)new Runnable() {
				public void run() {
					completedOnAWTThread();
				}
			};
			try{
				SwingUtilities.invokeLater(r);
			} catch (Exception e){
				// On failure just clear the results
				clearResults();
			}
		}

	}
}
