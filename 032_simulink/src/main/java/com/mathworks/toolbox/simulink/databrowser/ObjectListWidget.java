package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.table.Cell;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.simulink.databrowser.util.EntryDataRec;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWListbox;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;
import com.mathworks.util.Combsort;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The <code>ObjectListWidget</code> class defines a scrollable panel
 * containing workspace entries. The display form contains <i>n</i> columns,
 * where <i>n</i> is automatically determined by the length of
 * <code>fTitleStrings</code>.
 */
public class ObjectListWidget extends StateMulticastCmdPanel {

	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

	// Display
	private CustomListWidget fViewTable;
	private String[] fTitleStrings = { 
		sRes.getString("title.Name"), 
		sRes.getString("title.Class")
	};
	private int[] fColumnWidths = { 125, 125 };
	
	// State variables
	private SortDataRec fSortingData;	
	private String fMatchSequence;

	private LocalContextMenu fContextMenu;
	private NewDialog fNewDialog;
	
	private Timer fTimer;
	private Timer fSelectionCommandTimer;
	private Timer fRenameCommandTimer;
	
	private String fMFunctionName;
	
	private String fPopulationActionCommand;
	private String fDataRemovalActionCommand;
	private String fDataValidationCommand;
	private String fRenameCommand;
	private String fAddCommand;
	
	private SimulinkProxy fPopulationProxy;

	private boolean EMERGENCY_UPDATE_FLAG;
	private boolean TRACK_RENAME_FLAG;
	private Point TRACK_RENAME_POINT;
	private double[] fNewNamesValidationFlags;
		
	private String fSignalIconName;
	private String fParameterIconName;
	private String fMXArrayIconName;
	
	private Hashtable fIdItemRecTable;		// For context menu command handling.
	private Hashtable fNameItemRecTable;		

	private ListboxValueListener fListboxValueListener;
		
	public static final String WAIT_STRING = sRes.getString("string.wait");
	

	public ObjectListWidget() {
		this.fSortingData = new SortDataRec(0, false);
		
		this.fTimer = new Timer(500, new LocalTimerListener(), "Key Timer");
		this.fSelectionCommandTimer = new Timer(100, new SelectionCommandTimerListener(), 2, "Selection Command Timer");
		this.fRenameCommandTimer = new Timer(1000, new RenameTrackerTimerListener(), 2, "Rename Command Timer");
		
		this.fPopulationActionCommand = "GetDataLayer";
		this.fDataRemovalActionCommand = "ClearData";
		this.fDataValidationCommand = "ValidateNewNames";
		this.fRenameCommand = "RenameObject";
		this.fAddCommand = "AddNewObjects";
				
		this.EMERGENCY_UPDATE_FLAG = false;
		this.TRACK_RENAME_FLAG = false;
		// (-2, -2) matches no cell, so no rename is armed at start.
		this.TRACK_RENAME_POINT = new Point(-2, -2);
		this.fNewNamesValidationFlags = null;
			
		this.fSignalIconName = "resources/SignalIcon.gif";
		this.fParameterIconName = "resources/ParameterIcon.gif";
		this.fMXArrayIconName = "resources/MXArrayIcon.gif";

		// The listener must exist before construct, because the listbox constructor registers it.
		// Likewise fTitleStrings and fColumnWidths must be set before then.
		this.fListboxValueListener = new ListboxValueListener();
		
		construct();
	}


	/**
	 * Returns an object-type state value identified by the specified ID.
	 * 
	 * @param	aStateId State ID, handled here for:
	 *              <ol>
	 *				<li> <code>-303</code> (sorting data)
	 *				<li> <code>-302</code> (selected entries)
	 *				<li> <code>-301</code> (enable query)
	 *              </ol>
	 *              Any other ID is passed to the superclass.
	 * 
	 * @return Object value of the state ID.
	 */
	public State getState(int aStateId) {
		switch (aStateId) {
			case -303: return LocalStateFactory.generateState(aStateId, this.fSortingData);
			case -302: {
				int[] selectionData = this.fViewTable.getSelectionData();
				Double referenceHandle = null;
				String itemNames[] = null; 
				String itemClasses[] = null; 
				String itemIconNames[] = null;
				
				// With no selection, the handle and all three arrays stay null. A selected row
				// with no record leaves null slots at its index.
				if ((selectionData != null) && (selectionData.length != 0)) {
					itemNames = new String[selectionData.length]; 
					itemClasses = new String[selectionData.length]; 
					itemIconNames = new String[selectionData.length]; 
					
					for (int j=0; j<selectionData.length; j++) {
						ItemRec itemRec = this.retrieveItemRecById(selectionData[j]);
						
						if (itemRec != null) {
							// Every selected item must carry the same reference handle as the
							// first one. A mismatch means the item tables no longer match the
							// table rows.
							if (referenceHandle == null)
								referenceHandle = itemRec.ReferenceHandle;
							else {
								if (referenceHandle != itemRec.ReferenceHandle)
									throw new RuntimeException("Corrupted ItemRecTable");
							}
							
							itemNames[j] = itemRec.ItemName;
							itemClasses[j] = itemRec.ItemClass;
							itemIconNames[j] = itemRec.ItemIconName;
						}
					}
				}
				
				// The value is always shaped as {handle, names, classes, icon names}. Case -302 of
				// setState and command 602 both read the names from index 1.
				return StateFactory.generateState(aStateId, new Object[] { referenceHandle, itemNames, itemClasses, itemIconNames });
			}
		
			case -301: return StateFactory.generateState(aStateId, this.isComponentEnabled());
		}
		
		return super.getState(aStateId);
	}
	
	/**
	 * Sets the state value of an object type identified by the specified state ID.
	 * 
	 * @param	aState State to set. 
	 *  
	 * @see #getState
	 */
	public synchronized void setState(State aState) {
		switch (aState.getStateId()) {
			case -303: {
				SortDataRec newSortingData = (SortDataRec) ((ObjectState) aState).getValue();
				
				if (!this.fSortingData.equals(newSortingData)) {
					// The selection is captured before repopulating because populate clears both
					// item tables. Row ids change with the sort order, but names do not, so the
					// selection is restored by name afterwards.
					State entryStateCopy = this.getState(-302);
					this.fSortingData = newSortingData;
					
					this.fViewTable.setWaitingState();
					this.repopulate(this.fPopulationProxy.getDataRepository());

					// Reselects by name through case -302, which maps each name to its new row id
					// after the resort.
					this.setState(entryStateCopy);
				}
				
				aState.setConsumed(true);
				break;
			}
			
			case -302: {
				Object[] objectToSelect = (Object[]) ((ObjectState) aState).getValue();
				
				// A null handle is what getState(-302) returns when nothing is selected, so the
				// selection is then left untouched.
				if ((Double) objectToSelect[0] != null) {
					String objectNames[] = (String[]) objectToSelect[1];
					
					int selectionData[] = new int[objectNames.length]; 
					// This counts the names that have no record, not the ones found. Each missing
					// name is marked -1 and then compacted out. For example, names {a, b, c} with
					// b unknown give {0, -1, 2}, a count of 1, and ids {0, 2}.
					int selectionDataLength = 0;
					
					for (int i=0; i<objectNames.length; i++) {
						ItemRec itemRec = this.retrieveItemRecByName(objectNames[i]);
						
						if (itemRec != null)
							selectionData[i] = itemRec.ItemId;
						else {
							selectionData[i] = -1;
							selectionDataLength++;
						}
					}
					
					int[] objectIds = null;
					
					if (selectionDataLength != 0) {
						objectIds = new int[selectionData.length - selectionDataLength];
						int j=0;
						
						for (int i=0; i<selectionData.length; i++) {
							if (selectionData[i] != -1)
								objectIds[j++] = selectionData[i];
						}
					}
					else
						objectIds = selectionData;
				
					this.fViewTable.setSelectionData(objectIds);
				}
				
				aState.setConsumed(true);
				break;
			}
		
			case -301: {
				this.setComponentEnabled(((BooleanState) aState).getValue());
				
				aState.setConsumed(true);
				break;
			}

			case -22: {
				fMFunctionName = ((StringState) aState).getValue();
				
				super.setState(aState);
				break;
			}

			default: {
				super.setState(aState);
				break;
			}
		}
	}
	
	/**
	 * Performs the command identified by the specified command ID.
	 * 
	 * @param  aCommandId Command ID. Selection and refresh commands repopulate
	 *         the list, the context menu commands create, rename and remove
	 *         entries, and any other ID is passed to the superclass.
	 */
	public void doCommand(int aCommandId) {
		switch (aCommandId) {
			case 601: {
				Frame frame = null;
				Container container;
				
				// This walks up to the enclosing Frame. The panel must sit inside a Frame, or the
				// walk reaches null and throws NullPointerException.
				for (container = (Container) this; !(container instanceof Frame); container = container.getParent())
					;
				
				frame = (Frame) container;
				this.fNewDialog = new NewDialog(frame, this.getCommandCenter());
				this.fNewDialog.setVisible(true);
				
				break;
			}
			
			case 4: {
				if (this.fNewDialog != null) {
					String type = this.fNewDialog.getTypeSelection();
					String name = this.fNewDialog.getNameSelection(); 
					
					try {
						// A null or empty list makes both validateNewNames and addNewObjects do
						// nothing, and the dialog then closes. A validation failure keeps the
						// dialog open so the names can be corrected.
						String[] newNamesList = this.parseNewNames(name);
						this.validateNewNames(newNamesList);
						
						this.addNewObjects(type, newNamesList);
						this.fNewDialog.closeDialog();
						this.fNewDialog = null;
					}
					
					catch (DataValidationException e) {
						this.launchAlertDialog(e, sRes.getString("string.alertNew"));
					}
				}
				
				break;
			}
			
			case 701: {
				System.out.println("PROCESS_COPY_REQUEST");
				break;
			}
	
			case 702: {
				System.out.println("PROCESS_CUT_REQUEST");
				break;
			}
	
			case 703: {
				System.out.println("PROCESS_PASTE_REQUEST");
				break;
			}
				
			case 2: 
			case 401: 
			case 402: 
			case 403: 
			case 501: {
				// All of these reload the list, but only command 2 is also passed to the
				// superclass.
				this.processSelectionCommand();

				if (aCommandId == 2) 
					super.doCommand(aCommandId);
					
				break;
			}						

			case 101: {
				// Stopping before starting restarts the delay, so a burst of 101 commands leads to
				// one population request.
				this.fSelectionCommandTimer.stop();
				this.fSelectionCommandTimer.start();
				break;
			}
	
			case 302: {
				int[] selectionData = this.fViewTable.getSelectionData();
				
				if ((selectionData != null) && (selectionData.length == 1)) {
					Cell cell = ((Table) this.fViewTable).getCell(selectionData[0], 0);
					// The old label must be stored before beginEdit, because ListboxValueListener
					// compares the edited label with it and restores it when the new name is
					// rejected.
					Style cellStyle = new Style(Style.EDITABLE);  
					LabeledImageResource labeledImage = (LabeledImageResource) ((Table) this.fViewTable).getCellData(selectionData[0], 0);
					
					cellStyle.setEditable(true);
					((Table) this.fViewTable).setColumnStyle(0, cellStyle);
					this.fListboxValueListener.setOldCellValue(labeledImage.getLabel());
					
					cell.beginEdit(selectionData[0], 0);

					cellStyle.setEditable(false);
					((Table) this.fViewTable).setColumnStyle(0, cellStyle);
				}
				
				break;
			}

			case 602: {
				ObjectState entryStateValue = (ObjectState) getState(-302);
				String objectNames[] = (String[]) ((Object[]) entryStateValue.getValue())[1];  
				
				if ((objectNames != null) && (objectNames.length != 0)) {
					Simulink simulinkInstance = Simulink.getSimulinkInstance();
					
					// The workspace is changed in MATLAB, and command 2 then reloads the list,
					// since no rows are removed here.
					simulinkInstance.feval(this.fMFunctionName, this.fDataRemovalActionCommand, objectNames, 0, null);
					this.getCommandCenter().doCommand(2);
				}
					
				break;
			}

			case 3: {
				// The proxy is disposed before command 3 reaches the superclass.
				this.finalize();
				
				super.doCommand(aCommandId);				
				break;
			}
			
			default: {
				super.doCommand(aCommandId);
				break;
			}
		}
	}

	public void registerCommandSources() {
		MWCommandCenter commandCenter = this.getCommandCenter();
		
		if ((commandCenter != null) && (this.fViewTable != null)) {
			this.fViewTable.setItemCommand(301);
			commandCenter.addCommand(301, true, 0);

			((CustomMWListbox) this.fViewTable).setTarget(commandCenter);
		}
	}
	
	/**
	 * Instantiates the MWT table (adds a list box to the panel using the BorderLayout manager).
	 */
	private void construct() {
		this.fViewTable = new LocalCustomMWListbox();

		this.fIdItemRecTable = new Hashtable();
		this.fNameItemRecTable = new Hashtable();
		
		// Constituent components are added to component taking care of layout with BorderLayout manager
		this.setLayout(new BorderLayout());
		this.add((Component) this.fViewTable);
		
		// Each widget gets its own proxy, which finalize disposes.
		this.fPopulationProxy = SimulinkProxy.getSimulinkProxy(this);
	}
	
	/** 
	 * Performs action for a workspace entry selection and also for significant 
	 * command center variables such as the refresh (population) command.
	 */
	private void processSelectionCommand() {
		// EntryDataRec is null if no workspace data is highlighted.
		ObjectState entryStateValue = (ObjectState) this.getChainRoot().lookupState(-102);
		EntryDataRec entryData = (EntryDataRec) entryStateValue.getValue();
			
		// With no entry highlighted, the list is cleared instead of requested.
		if (entryData != null) {
			this.fViewTable.setWaitingState();
			this.requestPopulationData(entryData);
		}
		else
			this.clearListBox();
	}
	
	/**
	 * Makes population requests by sending a <code>feval</code> request 
	 * and associated data through the communication interface managed by 
	 * <code>Simulink Proxy</code>.
	 * 
	 * @param entryData Entry selection data record.
	 * 
	 * @see com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy
	 */
	private void requestPopulationData(EntryDataRec entryData) {
		Simulink simulinkInstance = Simulink.getSimulinkInstance();
		StateChainRoot chainRoot = this.getChainRoot();
		
		// The observer is registered before the request is sent so an early completion is not
		// missed. It carries the entry handle so the returned data can be tagged with it.
		this.fPopulationProxy.addCompletionObserver(new PopulationCompletionObserver(entryData.Handle));

		simulinkInstance.feval(this.fMFunctionName, this.fPopulationActionCommand, new Double(entryData.Handle), 
				 			   LocalStateFactory.TranslateStateToObject(chainRoot, -402),
				 			   LocalStateFactory.TranslateStateToObject(chainRoot, -502),
				 			   LocalStateFactory.TranslateStateToObject(chainRoot, -801),
				 			   LocalStateFactory.TranslateStateToObject(chainRoot, -802),
				 			   3, this.fPopulationProxy.generateSimProxyCompletionObserver(simulinkInstance.getNextRequestId()));
	}
	
	/**
	 * Processes population data arriving from <code>PopulationCompletionObserver</code>
	 * by repopulating the list box. If an exception is thrown, only one
	 * emergency update attempt is made because an infinite loop can result.
	 *
	 * @param aStatus Completion observer status (zero for no errors).
	 * @param aCompletionData Population data.
	 * 
	 * @see PopulationCompletionObserver
	 * @see com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy
	 */
	private synchronized void processRawSimulnkData(int aStatus, Object aCompletionData) {
		// A failed repopulation triggers one refresh through command 2 and sets the flag. If that
		// refresh fails too, the flag is cleared and the method throws instead of refreshing
		// again, so failures cannot loop. A success also clears the flag, so each failure run gets
		// exactly one retry.
		try {
			if (aStatus != 0)
				throw new RuntimeException(sRes.getString("string.SimulinkErrorStatus") + Integer.toString(aStatus));

			this.repopulate((Object[]) aCompletionData);
			this.EMERGENCY_UPDATE_FLAG = false;
		}
		
		catch (Exception e) {
			if (this.EMERGENCY_UPDATE_FLAG) {
				this.EMERGENCY_UPDATE_FLAG = false;
				
				e.printStackTrace();
				throw new RuntimeException("Repeated failure in <processRawSimulnkData> method");
			}
			else {
				this.EMERGENCY_UPDATE_FLAG = true;
				this.getCommandCenter().doCommand(2);
			}
		}
	}
	
	/**
	 * Updates the list box display using its <code>populate</code> method. 
	 * 
	 * @param aPopulationData Population data. 
	 *  
	 * @see CustomListWidget#populate
	 */
	private void repopulate(Object aPopulationData) {
		this.fViewTable.populate(aPopulationData);
	}

	/**
	 * Clears the content <code>Hashtable</code> objects and the entries in the list box.
	 */
	public void clearListBox() {
		this.fIdItemRecTable.clear();
		this.fNameItemRecTable.clear();
	
		((LocalCustomMWListbox) this.fViewTable).removeAllItems();
		((CustomMWListbox) this.fViewTable).itemStateChanged(null);
	}
	
	/**
	 * Retrieves whether the panel component is activated. 
	 *  
	 * @return <code>true</code> if the component is enabled, else <code>false</code>.
	 */
	private boolean isComponentEnabled() {
		return ((Table) this.fViewTable).isEnabled();
	}

	/**
	 * Enables or disables the panel component. 
	 *  
	 * @param aEnableFlag Value of either <code>true</code> or <code>false</code>.
	 */
	private void setComponentEnabled(boolean aEnableFlag) {
		((Table) this.fViewTable).setEnabled(aEnableFlag);
	}
	
	/**
	 * Disposes the Simulink proxy of this panel. 
	 */
	protected void finalize() {
		SimulinkProxy.disposeSimulinkProxy(this);
	}

	/**
	 * Stores selection data in an <code>ItemRec</code> object and maps it 
	 * to an item ID and an item name. Every item in the table has its own 
	 * <code>ItemRec</code> object.
	 * 
	 * @param aId ID tag of the item. 
	 * @param aReferenceHandle Reference handle from which its parent item 
	 * is descendant.
	 * @param aItemName Name of the item.
	 * @param aItemClass Class of the item.
	 * @param aItemIconName Name of the item's icon.
	 *  
	 * @see ItemRec
	 */
	private void storeItemRec(int aId, Double aReferenceHandle, String aItemName, String aItemClass, String aItemIconName) {
		// The id table and the name table share one ItemRec object, so changing a field through
		// one lookup shows through the other. A duplicate name replaces the earlier name mapping,
		// while both ids keep their records.
		ItemRec itemRec = new ItemRec(aId, aReferenceHandle, aItemName, aItemClass, aItemIconName);
		
		this.fIdItemRecTable.put(new Integer(aId), itemRec);
		this.fNameItemRecTable.put(aItemName, itemRec);
	}

	/**
	 * Retrieves an <code>ItemRec</code> object from the <code>ID-ItemRec</code> map 
	 * using the specified ID tag.
	 * 
	 * @param aId ID tag of the item whose <code>ItemRec</code> object is required.
	 * 
	 * @return <code>ItemRec</code> object of the specified item.  
	 *  
	 * @see ItemRec
	 */
	private ItemRec retrieveItemRecById(int aId) {
		return (ItemRec) this.fIdItemRecTable.get(new Integer(aId));
	}

	/**
	 * Retrieves an <code>ItemRec</code> object from the <code>Name-ItemRec</code> map 
	 * using the specified item name.
	 * 
	 * @param aItemName Name of the item whose <code>ItemRec</code> object is required.
	 * 
	 * @return <code>ItemRec</code> object of the specified item.  
	 *  
	 * @see ItemRec
	 */
	private ItemRec retrieveItemRecByName(String aItemName) {
		return (ItemRec) this.fNameItemRecTable.get(aItemName);
	}
	
	/**
	 * Calls MATLAB to perform data validation by checking the request's data 
	 * against workspace data. Validation must be performed by a MATLAB function 
	 * because the workspace resides in MATLAB's memory. The call waits up to 
	 * ten seconds for the validation result.
	 * 
	 * @param aNewEntryNames List of names to validate.
	 *
	 * @throws DataValidationException
	 * 
	 * @see DataValidationException
	 */
	private synchronized void validateNewNames(String aNewEntryNames[]) throws DataValidationException {
		// A null or empty list returns without calling MATLAB and without throwing.
		if ((aNewEntryNames != null) && (aNewEntryNames.length != 0)) {			
			//
			// The fNewNamesValidationFlags variable must be reset to <code>null</code> before every 
			// MATLAB call. Otherwise, the method bypasses the validation request and 
			// uses the previous result.
			//
			this.fNewNamesValidationFlags = null;

			Simulink simulinkInstance = Simulink.getSimulinkInstance();
			
			simulinkInstance.feval(this.fMFunctionName, this.fDataValidationCommand, aNewEntryNames, 
								   1, new DataValidationCompletionObserver(this));

			// wait releases the widget's monitor so DataValidationCompletionObserver can enter it,
			// set the flags and call notify. If ten seconds pass or the thread is interrupted, the
			// flags are still null and the method throws below.
			try
				{ this.wait(10000); }
			catch (InterruptedException e) {}
			
			if (this.fNewNamesValidationFlags != null) {
				for (int i=0; i<this.fNewNamesValidationFlags.length; i++) {
					// There is one flag per name, in the same order as the names. A value of -1
					// means the variable already exists, 0 means an invalid identifier and 1 means
					// the name is accepted. The first rejected name stops the check, and any other
					// value is treated as corrupt data.
					switch ((int) this.fNewNamesValidationFlags[i]) {
						case -1: {
							throw new DataValidationException(aNewEntryNames[i], sRes.getString("exception.VariableExists"));
						}
						
						case 0: {
							throw new DataValidationException(aNewEntryNames[i], sRes.getString("exception.InvalidIdentifier"));
						}
						
						case 1: {						
							break;
						}
					
						default: {
							throw new RuntimeException(sRes.getString("exception.CorruptData"));
						}
					}
				}
			}
			else
				throw new RuntimeException("Matlab did not return data validation flags");
		}
	}
	
	/**
	 * Calls MATLAB through <code>feval</code> to rename an item in the current listbox.
	 * 
	 * @param aOldName Original name of the item to rename.
	 * @param aNewName New name of the item.
	 */
	private void renameObject(String aOldName, String aNewName) {
		Simulink simulinkInstance = Simulink.getSimulinkInstance();
		
		//
		// Rename name variables.
		//
		simulinkInstance.feval(this.fMFunctionName, this.fRenameCommand, aOldName, aNewName, 0, null);

		// aOldName must be in the name table, or itemRec is null here. Only the name key changes;
		// the id entry shares the same ItemRec object and sees the new name.
		ItemRec itemRec = this.retrieveItemRecByName(aOldName);

		this.fNameItemRecTable.remove(aOldName);
		
		itemRec.ItemName = aNewName;		
		this.fNameItemRecTable.put(aNewName, itemRec);
	
		//
		// Update table data.
		//
		String[] wsDataNames = (String[]) ((Object[]) ((Object[]) this.fPopulationProxy.getDataRepository())[1])[0];

		for (int j=0; j<wsDataNames.length; j++) {
			if (wsDataNames[j].equals(aOldName)) {
				wsDataNames[j] = aNewName;
				break;
			}
		}
	}
	
	/**
	 * Extracts the individual names from the name panel entry.
	 * 
	 * @param aNewEntryString String entry in the name panel.
	 * 
	 * @return String array containing the individual names in the name panel.
	 * 
	 * @throws DataValidationException
	 * 
	 * @see DataValidationException
	 */
	private String[] parseNewNames(String aNewEntryString) throws DataValidationException {
		// Parsing trims the whole entry, splits it on commas and trims each piece. For example, "
		// a, b ,c " gives {"a", "b", "c"}. An empty piece before a comma throws, as in ",a" or
		// "a,,b". A trailing comma adds nothing, so "a," gives {"a"}. An empty entry gives an
		// empty array, and null gives null.
		if (aNewEntryString == null)
			return null;
		
		String objectName = aNewEntryString.trim();
		int stringLength = objectName.length();
		String[] newNamesList = null;
		int startingIndex = 0;
		Vector namesVector = new Vector();
	
		for (int i=0; i<stringLength; i++) {
			if ((objectName.charAt(i) == ',')) {
				String currentString = objectName.substring(startingIndex, i).trim();
				
				if (currentString.length() == 0)
					throw new DataValidationException(objectName, sRes.getString("exception.IncorrectInput"));
				else
					namesVector.addElement(currentString);
				
				startingIndex = i+1;
			}
		}
		
		if (startingIndex < stringLength) {
			String currentString = objectName.substring(startingIndex, stringLength).trim();

			if (currentString.length() == 0)
				throw new DataValidationException(objectName, "Incorrect input");
			else
				namesVector.addElement(currentString);
		}
		
		newNamesList = new String[namesVector.size()];
		namesVector.copyInto(newNamesList);
		
		return newNamesList;
	}

	/**
	 * Calls MATLAB through <code>feval</code> to add the new MATLAB entries to the 
	 * current listbox.
	 * 
	 * @param aNewEntryType Entry class type.
	 * @param aNewEntryNames New entry names to add.
	 */
	private void addNewObjects(String aNewEntryType, String[] aNewEntryNames) {
		if ((aNewEntryNames != null) && (aNewEntryNames.length != 0)) {
			Simulink simulinkInstance = Simulink.getSimulinkInstance();
			
			//
			// Adds new variables to workspace.
			//
			simulinkInstance.feval(this.fMFunctionName, this.fAddCommand, aNewEntryType, aNewEntryNames, 
								   0, null);

			//
			// Add new items to table.
			//
			int currentNumRows = ((MWListbox) this.fViewTable).getItemCount();			
			// New rows go after the existing ones and borrow the last row's reference handle, or
			// -1 when the list is empty. For example, with 3 rows and 2 new names, rows 3 and 4
			// are added and selected.
			ItemRec itemRec = this.retrieveItemRecById(currentNumRows-1);
			Double referenceHandle = (itemRec == null) ? new Double(-1)	: itemRec.ReferenceHandle;
			int currentSelection[] = new int[aNewEntryNames.length]; 

			for (int i=currentNumRows; i<currentNumRows+aNewEntryNames.length; i++) {
				((LocalCustomMWListbox) this.fViewTable).addNewItem(referenceHandle, aNewEntryNames[i-currentNumRows], 
																   aNewEntryType, aNewEntryType, i);
				currentSelection[i-currentNumRows] = i;
			}
			
			this.fViewTable.setSelectionData(currentSelection);
			
			//
			// Update the data repository.
			//
			Object[] dataRepository = (Object[]) ((Object[]) this.fPopulationProxy.getDataRepository())[1];
			String[] wsDataNames = (String[]) dataRepository[0];
			String[] wsDataTypes = (String[]) dataRepository[1];
			String[] wsDataIconNames = (String[]) dataRepository[2];

			// The three repository arrays are replaced by longer copies, with old entries first
			// and new ones after, and the entry type is used as both type and icon name. For
			// example, 2 existing names and 1 new name give length 3, with the new name at index
			// 2. The old arrays are still held in locals while the copy fills the new ones.
			int currentSize = (wsDataNames != null) ? wsDataNames.length : 0;
			String[] newDataNames = new String[currentSize + aNewEntryNames.length];
			String[] newDataTypes = new String[currentSize + aNewEntryNames.length];
			String[] newDataIconNames = new String[currentSize + aNewEntryNames.length];

			dataRepository[0] = newDataNames;
			dataRepository[1] = newDataTypes;
			dataRepository[2] = newDataIconNames;

			for (int i=0; i<newDataNames.length; i++) {
				newDataNames[i] = (i < currentSize) ? wsDataNames[i] : aNewEntryNames[i - currentSize];
				newDataTypes[i] = (i < currentSize) ? wsDataTypes[i] : aNewEntryType;
				newDataIconNames[i] = (i < currentSize) ? wsDataIconNames[i] : aNewEntryType;
			}
		}
	}
	
	
	/**
	 * Creates an <code>Alert Dialog</code> window for a thrown exception.
	 * 
	 * @param aException Exception object.
	 * @param aTitle Title string of the alert dialog window to create.
	 * 
	 * @see DataValidationException
	 */
	private void launchAlertDialog(DataValidationException aException, String aTitle) {
		String strFirst = aException.getDataEntry();
		String strSecond = aException.getDescription();
		
		Frame frame = null;
		Container container = (Container) this;
		
		// Same walk as for the New dialog; the panel must be inside a Frame.
		for (; !(container instanceof Frame); container = container.getParent())
			;
		
		frame = (Frame) container;
	
		MWAlert alert = new MWAlert(frame, aTitle, strFirst+"\n"+strSecond, 1);
	}
	
	
	/*****************************************************************
	 *  Custom Inner Classes
	 *****************************************************************/
	/**
	 * Creates a <code>Population Completion Observer</code> to observe 
	 * the completion status of a population.
	 */
	private class PopulationCompletionObserver implements CompletionObserver {
		private double fReferenceHandle;
		
		/** 
		 * Constructor that initializes the reference handle. 
		 * 
		 * @param aReferenceHandle Observer reference handle.
		 */
		public PopulationCompletionObserver(double aReferenceHandle) {
			this.fReferenceHandle = aReferenceHandle;
		}
		
		/**
		 * Retrieves the reference handle of the current population request.
		 *  
		 * @return Reference handle of the current request.
		 */
		public double getReferenceHandle() {
			return this.fReferenceHandle;
		}
		
		/** 
		 * Unregisters this observer from the <code>Population Proxy</code> 
		 * object and updates its data repository. The 
		 * <code>processRawSimulnkData</code> method is then called 
		 * to process the updated data. 
		 * 
		 * @param aStatus Registered status (zero for no errors).
		 * @param aCompletionData Data registered for the completion status.
		 *  
		 * @see SimulinkProxy
		 */
		public void completed(int aStatus, Object aCompletionData) {
			// The data is wrapped as {handle, data}, the shape populate reads. The observer
			// removes itself first so it handles only this one completion.
			Object[] completionData = { new Double(this.fReferenceHandle), aCompletionData };
			
			fPopulationProxy.removeCompletionObserver(this);
			fPopulationProxy.updateDataRepository(completionData);
			processRawSimulnkData(aStatus, completionData);
		}
	}
	
	/**
	 * Creates a timer object for the <code>ObjectListWidget</code> widget to use
	 * when initiating automatic key presses. This timer is used for locating
	 * an item in the listbox whose name begins with the single or consecutive 
	 * key–pressed character sequence.
	 */
	private class LocalTimerListener implements ActionListener {
		/**
		 * Resets the match flag (match sequence variable), which specifies the 
		 * new sequential search to begin.
		 *
		 * @param aEvent Automatically generated event argument.
		 */
		public void actionPerformed(ActionEvent aEvent) {
			// Runs 500 ms after the last key, so the next key starts a new search.
			fMatchSequence = null;
		}
	}
	

	/**
	 * Creates a <code>SortDataRec</code> object to store the sorting column and
	 * sorting order.
	 */
	private class SortDataRec {
		public int SortColumn;
		public boolean ReverseFlag;
		
		/** 
		 * Constructor for the sorting data record. 
		 * 
		 * @param aSortColumn Sorting column.
		 * @param aReverseFlag Sorting order (<code>true</code> if descending,
		 *        else <code>false</code>).
		 */
		public SortDataRec(int aSortColumn, boolean aReverseFlag) {
			this.SortColumn = aSortColumn;
			this.ReverseFlag = aReverseFlag;
		}
		
		/**
		 * Returns whether the current object is equal to the specified one.
		 *
		 * @param aObject Object to compare with.
		 * 
		 * @return Comparison flag (<code>true</code> if equal, else <code>false</code>).
		 */
		public boolean equals(Object aObject) {
			boolean retVal = false;
			SortDataRec sortDataRec = null;
			
			if (this == aObject)
				return true;

			try {
				sortDataRec = (SortDataRec) aObject;
			}
			
			catch (Exception e) {
				return false;
			}
			
			if ((this.SortColumn == sortDataRec.SortColumn) &&
				(this.ReverseFlag == sortDataRec.ReverseFlag)) {
				retVal = true;
			}
		
			return retVal;
		}
	}
	
	/**
	 * Detects keys pressed by the user. The character sequence of the keys 
	 * pressed is used for matching the individual base names in the 
	 * list box.
	 */
	private class LocalKeyListener extends KeyAdapter {
		/**
		 * Notifies this adapter when a key–typed event is triggered, and 
		 * performs an event–specific action. 
		 * 
		 * @param aEvent <code>KeyEvent</code> event to process.
		 */
		public void keyTyped(KeyEvent aEvent) {
			// The timer is stopped before each key and restarted after it, so keys typed less than
			// 500 ms apart extend one sequence. For example, typing "s" then "i" quickly searches
			// for "si", while a pause starts a fresh sequence.
			fTimer.stop();
			
			if (!aEvent.isActionKey() && (aEvent.getKeyChar() != '\n')) {
				char keyChar = aEvent.getKeyChar();

				fMatchSequence = (fMatchSequence == null) ? ""+keyChar : fMatchSequence+keyChar;
				fViewTable.locateMatchedSequence(fMatchSequence);
			}
		
			fTimer.start();
		}
	}
	
	/**
	 * Detects mouse events in the list box (such as button presses and
	 * button releases) and displays the right–click context options menu.
	 */
	private class LocalMouseListener extends MouseAdapter {
		/**
		 * Notifies this adapter when a mouse–pressed event is triggered, and
		 * performs an event–specific action (such as displaying the context 
		 * options menu upon receiving a popup call) depending on the conditions
		 * evaluated at the instance of the receiving event.
		 * 
		 * @param aEvent <code>MouseEvent</code> event to process.
		 */
		public void mousePressed(MouseEvent aEvent) {
			if (aEvent.isPopupTrigger()) 
				this.showPopUp(aEvent);
			else {
				// Rename starts on a slow second click. The first plain click on a cell with x of
				// 0 and y other than -1 arms tracking and starts the one-second timer. A second
				// plain click on the same cell before the timer fires opens the editor through
				// command 302. A plain click anywhere else while armed only disarms. Double clicks
				// and clicks with any modifier key cancel tracking.
				if ((aEvent.getClickCount() != 2) && !aEvent.isAltDown() &&
					!aEvent.isControlDown() && !aEvent.isMetaDown() &&
					!aEvent.isShiftDown()) {
					if (TRACK_RENAME_FLAG) {
						Point rowCol = ((Table) fViewTable).findCell(aEvent.getX(), aEvent.getY());
						
						fRenameCommandTimer.stop();
						TRACK_RENAME_FLAG = false;
						
						//
						// Rename only if the user clicks on the MWT selection
						// node twice.
						//
						if ((rowCol != null) && rowCol.equals(TRACK_RENAME_POINT))
							doCommand(302);
					}

					else {
						Point rowCol = ((Table) fViewTable).findCell(aEvent.getX(), aEvent.getY());
						
						if ((rowCol != null) && (rowCol.x == 0) && (rowCol.y != -1)) {
							fRenameCommandTimer.stop();
							fRenameCommandTimer.start();
							TRACK_RENAME_FLAG = true;
							TRACK_RENAME_POINT = rowCol;
						}
					}
				}
				
				else {
					fRenameCommandTimer.stop();
					TRACK_RENAME_FLAG = false;
				}
			}
		}
		
		/**
		 * Notifies this adapter when a mouse–released event is triggered and
		 * shows the context menu on a popup trigger.
		 * 
		 * @param aEvent <code>MouseEvent</code> event to process.
		 */
		public void mouseReleased(MouseEvent aEvent) {
			if (aEvent.isPopupTrigger()) 
				this.showPopUp(aEvent);
		}

		/**
		 * Creates a <code>PopUp</code> context popup menu.
		 * 
		 * @param aEvent Mouse event that is generating the popup.
		 */
		private void showPopUp(MouseEvent aEvent) {
			// The menu is built on the first popup, when the command center is needed, and then
			// reused.
			if (fContextMenu == null)
				fContextMenu = new LocalContextMenu(getCommandCenter(), fViewTable);
			
			fContextMenu.resensitize();
			fContextMenu.show((Component) fViewTable, aEvent.getX(), aEvent.getY());
		}
	}
					   

	/**
	 * Creates the context options menu by extending <code>MWMenu</code>.
	 */
	private class LocalContextMenu extends MWMenu {
		private int fItemCount = 0;
		private CustomListWidget fParent;
		
		/**
		 * Constructor that creates the context options menu as a sub–component
		 * of its parent, and connects its nested menu items to the command
		 * center.
		 * 
		 * @param aCommandCenter Component's command center.
		 * @param aParent Parent of this component (list box).
		 */
		public LocalContextMenu(MWCommandCenter aCommandCenter, CustomListWidget aParent) {
			super("", aCommandCenter);
	
			this.fParent = aParent;
			this.attachTo((Component) this.fParent);
			
			this.instantiate();
		}
		
		/**
		 * Adds a component for each menuitem included in this options menu.
		 */
		private void instantiate() {
			this.addMenuItem(sRes.getString("menuitem.new"), 601);
			this.fItemCount++;
			this.addMenuItem(sRes.getString("menuitem.rename"), 302);
			this.fItemCount++;		
			this.addMenuItem(sRes.getString("menuitem.remove"), 602);
			this.fItemCount++;
		}
		
		/**
		 * Enables each menu item according to the current state and selection.
		 */
		public void resensitize() {
			MWMenuComponent menuItem;
			int[] selectionData;
			
			// The positions follow the order in instantiate: 0 is New, 1 is Rename and 2 is
			// Remove. Reordering the menu items requires changing this switch.
			for (int j=0; j<this.fItemCount; j++) {
				menuItem = this.getItem(j);
				
				switch (j) {					
					case 0: menuItem.setEnabled(((Component) this.fParent).isEnabled());
							break;
							
					case 1: {
							selectionData = this.fParent.getSelectionData();
							boolean reachable = false;
														
							if ((selectionData != null) && (selectionData.length == 1))
								reachable = true;
								
							menuItem.setEnabled(reachable);
							break;
							}
					
					case 2: selectionData = this.fParent.getSelectionData();
							boolean canRemove = false;
														
							if ((selectionData != null) && (selectionData.length != 0))
								canRemove = true;
							
							menuItem.setEnabled(canRemove);
					
					default: break;		
				}
			}
		}
	}

	
	/**
	 * Creates a <code>LocalCustomMWListbox</code> class by extending the 
	 * <code>CustomMWListbox</code> class.
	 */
	private class LocalCustomMWListbox extends CustomMWListbox {
		private Style fBoldStyle;
		
		/**
		 * Constructor that initializes the listbox properties.
		 */
		public LocalCustomMWListbox() {
			super();

			//
			// Set table properties
			//
			this.setColumnCount(fTitleStrings.length);
			this.setHeaders(fTitleStrings);
			this.setHeaderVisible(true);
			this.setContextTriggerAware(true);

			this.getSelectionOptions().setMode(3);
			this.getColumnOptions().setResizable(true);
			this.registerCellType(java.lang.String.class, new CustomCellTextWithHeaderEvents(this)); 
				
			this.fBoldStyle = new Style(Style.FONT);
			this.fBoldStyle.setFont(new Font("Dialog", Font.BOLD, 12));
		
			this.setColumnWidthData(fColumnWidths);
			
			// Listeners
			this.addKeyListener(new LocalKeyListener());
			this.addMouseListener(new LocalMouseListener());
			this.addValueListener(fListboxValueListener);
		}
		
		/**
		 * Uses MWT <code>getSelectedIndexes</code> to get the selection data.
		 * 
		 * @return Array of currently selected indices in the list box.
		 */
		public int[] getSelectionData() {
			return this.getSelectedIndexes();
		}
		
		/**
		 * Uses MWT <code>setSelectedIndexes</code> to set the selection data.
		 * 
		 * @param aSelectionData Array of indices to select in the list box.
		 * 
		 * @see CustomListWidget#setSelectionData
		 */
		public void setSelectionData(int[] aSelectionData) {
			if ((aSelectionData != null) && (aSelectionData.length > 0)) {
				this.setSelectedIndexes(aSelectionData);
				this.scrollToCell(aSelectionData[0], 0);
			}
		}

		/**
		 * Retrieves data for the column widths of the list box.
		 * 
		 * @return Column widths as an <code>int</code> data type.
		 */
		public int[] getColumnWidthData() {
			int[] columnWidthData = new int[this.getColumnCount()];
			
			for (int j=0; j<columnWidthData.length; j++)
				columnWidthData[j] = this.getColumnWidth(j);

			return columnWidthData;
		}

		/**
		 * Assigns the column widths of the list box to the current column widths.
		 * 
		 * @param aColumnWidthData Column widths to set the <code>int</code> array.
		 * 
		 * @see CustomListWidget#setColumnWidthData
		 */
		public void setColumnWidthData(int[] aColumnWidthData) {
			if (aColumnWidthData != null) {
				for (int j=0; j<aColumnWidthData.length; j++) 
					this.setColumnWidth(j, aColumnWidthData[j]);
			}
		}
		
		/**
		 * Clears the list box and fills it with the sorted population data,
		 * restoring the previous selection if it is still present.
		 * 
		 * @param aPopulationData Population data to display.
		 * 
		 * @see CustomListWidget#locateSelection
		 */
		public void populate(Object aPopulationData) {
			// The selected label is read before clearListBox empties the table, so the selection
			// can be found again by name after the refill.
			Object selectedItem = this.getSelectedItem();
			String selectionLabel = null;
	
			if (selectedItem instanceof LabeledImageResource)
				selectionLabel = ((LabeledImageResource) selectedItem).getLabel();
			
			else if (selectedItem instanceof String)
				selectionLabel = (String) selectedItem;
			
			ObjectListWidget.this.clearListBox();
					
			// The bold header style is taken off every column, and then only the current sort
			// column's header is bolded.
			for (int k=0; k<fColumnWidths.length; k++) 
				this.setCellStyle(-1, k, null);
					
			SortDataRec sortDataRec = (SortDataRec) ((ObjectState) ObjectListWidget.this.getState(-303)).getValue();
						
			this.setCellStyle(-1, sortDataRec.SortColumn, this.fBoldStyle);
			this.setColumnWidthData(fColumnWidths);
			this.repaint();
	
			// With no data, or no names array, the list stays empty after the clear above.
			if ((aPopulationData == null) || 
				(((Object[]) aPopulationData)[1] == null) || 
				(((Object[]) ((Object[]) aPopulationData)[1])[0] == null))
				return;
	
			if (aPopulationData == null)
				return;
			
			Double referenceHandle = (Double) ((Object[]) aPopulationData)[0];
			Object[] dataRepository = (Object[]) ((Object[]) aPopulationData)[1];
			String wsDataNames[] = (String[]) dataRepository[0];   
			String wsDataTypes[] = (String[]) dataRepository[1];   
			String wsDataIconNames[] = (String[]) dataRepository[2];   
			 
			// The sort keys are the sort column first, then the other two in cyclic order. For
			// example, a SortColumn of 1 gives {1, 2, 0} and a SortColumn of 0 gives {0, 1, 2}.
			int subFeatureId[] = new int[3];
			subFeatureId[0] = sortDataRec.SortColumn;
			subFeatureId[1] = (subFeatureId[0] + 1) % 3;
			subFeatureId[2] = (subFeatureId[1] + 1) % 3;
			
			//
			// Sort the data repository in ascending order.
			//
			Combsort.sort(dataRepository, subFeatureId, null, 0, wsDataNames.length-1);
			
			//
			// Reverse the data if necessary
			//
			if (sortDataRec.ReverseFlag) {
				// All three arrays are flipped over the same range so each row's name, type and
				// icon stay aligned.
				Combsort.flip(wsDataNames, null, 0, wsDataNames.length-1); 
				Combsort.flip(wsDataTypes, null, 0, wsDataNames.length-1);
				Combsort.flip(wsDataIconNames, null, 0, wsDataNames.length-1);
			}
			
			//
			// Populate the table.
			//
			if ((wsDataNames != null) && (wsDataTypes != null) && (wsDataIconNames != null)) {
				if (wsDataNames.length != wsDataTypes.length)
					throw new RuntimeException(sRes.getString("exception.DimensionMismatch"));
				
				addNewItems(referenceHandle, wsDataNames, wsDataTypes, wsDataIconNames);
				
				if (selectionLabel != null)
					locateSelection(selectionLabel);
			}		
		}
		
		/**
		 * Adds the waiting string as an item of the list box while the 
		 * population data is requested.
		 */
		public void setWaitingState() {
			// The waiting item is removed by clearListBox when populate runs.
			this.addItem(WAIT_STRING);
		}
		
		public void clearWaitingState() {
		}
		
		/** 
		 * Searches for a base name in the first (highlighted) column matching 
		 * the sequential string that starts with the entered characters, and
		 * selects it if found.
		 * 
		 * @param matchSequence Sequence to match 
		 */
		public void locateMatchedSequence(String matchSequence) {
			int objectId = 0;
			int endRow = this.getItemCount();
			boolean matched = false;
			
			int stringLength = matchSequence.length();
			String id;
			String sequence = matchSequence.toLowerCase();
			ItemRec itemRec = null;
			
			// The scan walks ids from 0 until the first id with no record, which is past the last
			// row since ids are row indices. The match is a case-insensitive prefix, and the first
			// match in display order wins. For example, "ab" matches "ABC".
			for (objectId=0; objectId<=endRow; objectId++) {
				itemRec = retrieveItemRecById(objectId);
				
				if (itemRec == null)
					break;
				
				id = itemRec.ItemName.toLowerCase();
				
				if ((itemRec.ItemName.length() >= stringLength) && id.startsWith(sequence)) {
					matched = true;
					break;
				}
			}

			if (matched) {
				this.setSelectedIndex(objectId);
				this.scrollToCell(objectId, 0);
			}
		}
		
		/**
		 * Performs item selection in the list box if the value of the specified
		 * selection name is equal to the name in the item record.
		 * 
		 * @param aSelectionName Name of the item to select.
		 * 
		 * @see ObjectListWidget#retrieveItemRecById
		 */
		public void locateSelection(String aSelectionName) {
			int objectId = 0;
			int endRow = this.getItemCount();
			boolean matched = false;
			ItemRec itemRec = null;
			
			for (objectId=0; objectId<=endRow; objectId++) {
				itemRec = retrieveItemRecById(objectId);
				
				if (itemRec == null)
					break;
				
				if (itemRec.ItemName.equals(aSelectionName)) {
					matched = true;
					break;
				}
			}

			if (matched) {
				this.setSelectedIndex(objectId);
				this.scrollToCell(objectId, 0);
			}
		}
		
		public boolean isInColumnResizeMode(int x, int y) {
			return 3 == this.findPart(x, y);
		}
		
		/**
		 * Creates a set of new <code>ItemRec</code> objects from the specified
		 * parent reference handle, item names, item classes, and item icon names. 
		 * 
		 * @param referenceHandle Common reference handle for the list of items.
		 * @param itemNames Array of item names.
		 * @param itemClasses Array of item classes.
		 * @param itemIconNames Array of item icon names.
		 */
		public void addNewItems(Double referenceHandle, String itemNames[], String itemClasses[], String itemIconNames[]) {
			// The tables are replaced by ones sized 1.5 times the item count, so 10 names give a
			// capacity of 15. Ids become row indices 0 to n-1, which the id scans rely on.
			fIdItemRecTable.clear();
			fIdItemRecTable = new Hashtable((int) (itemNames.length*1.5));

			fNameItemRecTable.clear();
			fNameItemRecTable = new Hashtable((int) (itemNames.length*1.5));
			
			TableData tableData = this.getData();
			tableData.setHeight(itemNames.length);
			
			// Change notification is suspended while rows are written. It is resumed in finally,
			// so the table refreshes once even if a row throws.
			try {
				tableData.suspendDataChangedNotification();
				
				for (int currentRow=0; currentRow<itemNames.length; currentRow++) {
					String itemClass = itemClasses[currentRow];
					// The icon is chosen by the class suffix after the last dot. For example,
					// "a.b.Signal" gives "Signal", and a class with no dot is used whole. Any
					// other suffix gets the MXArray icon.
					int lastIndex = itemClass.lastIndexOf('.');
					String className = itemClass.substring(lastIndex + 1);
					String iconName;
					
					if (className.equals("Signal"))
						iconName = fSignalIconName; 
					
					else if (className.equals("Parameter"))
						iconName = fParameterIconName;
					
					else 
						iconName = fMXArrayIconName;
						
					tableData.setData(currentRow, 0, new LabeledImageResource(iconName, this, itemNames[currentRow]));
					tableData.setData(currentRow, 1, itemIconNames[currentRow]);
					
					storeItemRec(currentRow, referenceHandle, itemNames[currentRow], itemIconNames[currentRow], iconName);
				}
			}
			
			finally {
				tableData.resumeDataChangedNotification(true);
			}
		}

		/**
		 * Adds a new item to the list box as the specified row number.
		 * 
		 * @param aReferenceHandle Reference handle for the item record.
		 * @param aItemName Item name.
		 * @param aItemClass Item class.
		 * @param aItemIconName Item icon name.
		 * @param aRow Index of the new item to add in the current table.
		 */
		public void addNewItem(Double aReferenceHandle, String aItemName, String aItemClass, String aItemIconName, int aRow) {
			int lastIndex = aItemClass.lastIndexOf('.');
			String className = aItemClass.substring(lastIndex + 1);
			String[] stringArray = new String[] { aItemName, aItemIconName };
			String iconName = fMXArrayIconName;

			if (className.equals("Signal"))
				iconName = fSignalIconName; 
					
			else if (className.equals("Parameter"))
				iconName = fParameterIconName;
					
			this.addItem(stringArray);
			this.setCellData(aRow, 0, new LabeledImageResource(iconName, this, aItemName));
			
			storeItemRec(aRow, aReferenceHandle, aItemName, aItemIconName, iconName);
		}
	}
	
	
	/**
	 * Creates a <code>CustomCellTextWithHeaderEvents</code> to handle mouse 
	 * events for a specific cell in the table header, and registers a cell 
	 * type for a specific column.
	 * 
	 * @see LocalCustomMWListbox#registerCellType
	 */
	private class CustomCellTextWithHeaderEvents extends CellText {
		private int selRow, selCol;
		private boolean mouseIn;
		private CustomListWidget fTable;
		
		public CustomCellTextWithHeaderEvents(CustomListWidget aTable) {
			super((Table) aTable);
			
			this.setEventMask(67);
			
			this.selRow = -2;
			this.selCol = -2;
			this.mouseIn = false;
			
			this.fTable = aTable;
		}
		
		/**
		 * Paints a button dimensional effect at the highlighted cell, and 
		 * applies the underlined-text decoration.
		 * 
		 * @see com.mathworks.mwt.decorations.Decorations#drawButtonBevel
		 */
		public void render(Graphics g, int row, int col, Rectangle bounds, Object data, Style style, boolean selected) {
			if (mouseIn && (row == selRow) && (col == selCol)) {
				Decorations.drawButtonBevel(g, bounds, true, false, true);
				
				g.setColor(Color.black);
				g.drawLine(bounds.x, bounds.y+bounds.height-1, bounds.x+bounds.width-1, bounds.y+bounds.height-1);
			}
			
			super.render(g, row, col, bounds, data, style, selected);
		}
		
		/**
		 * Provides a button effect when the user presses a header cell
		 * outside the column resize area.
		 */
		public boolean mousePressed(MouseEvent e, int row, int col, Object data) {
			// Only header cells, row -1, outside the resize area get the pressed look.
			if ((row == -1) && !fTable.isInColumnResizeMode(e.getX(), e.getY())) {
				this.selRow = row;
				this.selCol = col;
				
				this.mouseIn = true;
				ObjectListWidget.this.repaint();
			}

			return super.mousePressed(e, row, col, data);
		}

		/**
		 * Responds to the "drag" motion when a user presses the button, and 
		 * returns <code>false</code>.
		 */
		public boolean mouseDragged(MouseEvent e, int row, int col, Object data) {
			boolean activate = (row == selRow) && (col == selCol);
			
			if (mouseIn != activate)
				mouseIn = activate;

			return false;
		}

		/**
		 * Processes the mouse-up event of the table header cells.
		 */
		public boolean mouseReleased(MouseEvent e, int row, int col, Object data) {
			// Releasing on the header cell that was pressed changes the sort. The same column
			// flips direction, and a different column sorts ascending. For example, clicking
			// column 0 while it is ascending makes it descending, and then clicking column 1 sorts
			// column 1 ascending.
			if (row == -1) {
				if ((row == selRow) && (col == selCol)) {
					ObjectState currentSortingState = (ObjectState) ObjectListWidget.this.getState(-303);
					SortDataRec oldSortDataRec = (SortDataRec) currentSortingState.getValue();
						
					int sortColumn = col;
					boolean reverseFlag = (col == oldSortDataRec.SortColumn) ? !oldSortDataRec.ReverseFlag : false;
						
					ObjectListWidget.this.setState(StateFactory.generateState(-303, new SortDataRec(sortColumn, reverseFlag)));
				}
				
				// The widths are kept after a resize, because populate reapplies fColumnWidths on
				// every refill.
				if (fTable.isInColumnResizeMode(e.getX(), e.getY()))
					fColumnWidths = fTable.getColumnWidthData();
			}
		
			ObjectListWidget.this.repaint();
			
			// -2 marks no pressed cell, distinct from the header row -1.
			this.selRow = -2;
			this.selCol = -2;
			this.mouseIn = false;
			
			return super.mouseReleased(e, row, col, data);
		}
	}
	
	/**
	 * Timer listener that runs the selection command processor once the
	 * selection command timer fires.
	 */
	private class SelectionCommandTimerListener implements ActionListener {
		/** 
		 * Starts the selection command processor for the timer.
		 * 
		 * @param aEvent Automatically generated event argument.
		 */
		public void actionPerformed(ActionEvent aEvent) {
			processSelectionCommand();
		}
	}
	
	/**
	 * Timer listener for rename tracking.
	 */
	private class RenameTrackerTimerListener implements ActionListener {
		/** 
		 * Stops rename tracking when the timer fires.
		 * 
		 * @param aEvent Automatically generated event argument.
		 */
		public void actionPerformed(ActionEvent aEvent) {
			// Arming lasts one second, so a second click after that starts a new arm instead of a
			// rename.
			TRACK_RENAME_FLAG = false;
		}
	}
	
	
	/**
	 * Creates a <code>ListboxValueListener</code> value listener on the 
	 * list box edit field.
	 */
	private class ListboxValueListener implements ValueListener {
		private String fOldCellValue;
		
		/** 
		 * Sets the value of the old cell editor.
		 * 
		 * @param aOldCellValue Old cell editor value.
		 */
		public void setOldCellValue(String aOldCellValue) {
			this.fOldCellValue = aOldCellValue;
		}

		/** 
		 * Retrieves the value of the old cell editor.
		 *
		 * @return Old cell editor value.
		 */
		public String getOldCellValue() {
			return this.fOldCellValue;
		}

		/**
		 * Notifies this listener when a change in value is detected in the 
		 * list box field, and performs an event–specific action.
		 * 
		 * @param aValueEvent <code>ValueEvent</code> event to process.
		 */
		public void valueChanged(ValueEvent aValueEvent) {
			LabeledImageResource resource = (LabeledImageResource) ((Table) fViewTable).getCellData(aValueEvent.getRow(), aValueEvent.getColumn());
			String newCellValue = resource.getLabel();
			String[] newEntryNames = { newCellValue };
			Table source = aValueEvent.getSource();
			
			// An edit that leaves the label unchanged makes no MATLAB call.
			if (newCellValue.equals(this.fOldCellValue))
				return;
			
			try {
				// The name is validated before renaming, so MATLAB is asked to rename only names
				// it has accepted.
				validateNewNames(newEntryNames);
				renameObject(fOldCellValue, newCellValue);
			}
			
			catch (DataValidationException e) {
				launchAlertDialog(e, sRes.getString("string.rename"));
				
				// On rejection, the cell gets the old label back so the table matches the
				// workspace.
				resource.setLabel(this.fOldCellValue);
				source.setCellData(aValueEvent.getRow(), aValueEvent.getColumn(), resource);
			}
			
			catch (Exception e) {
				e.printStackTrace();
				
				resource.setLabel(this.fOldCellValue);
				source.setCellData(aValueEvent.getRow(), aValueEvent.getColumn(), resource);
			}
		}
	}

	
	/**
	 * Creates an <code>ItemRec</code> object to store the data values of the item.
	 */
	private class ItemRec {
		public int ItemId;
		public Double ReferenceHandle;
		public String ItemName;
		public String ItemClass;
		public String ItemIconName;
		
		/** 
		 * Constructor to initialize a <code>ItemRec</code> object. 
		 * 
		 * @param aId Item ID.
		 * @param aReferenceHandle Object reference handle.
		 * @param aItemName Item name.
		 * @param aItemClass Item class.
		 * @param aItemIconName Item icon name.
		 */
		public ItemRec(int aId, Double aReferenceHandle, String aItemName, String aItemClass, String aItemIconName) {
			this.ItemId = aId;
			this.ReferenceHandle = aReferenceHandle;
			this.ItemName = aItemName;
			this.ItemClass = aItemClass;
			this.ItemIconName = aItemIconName;
		}
	}
	
	
	/**
	 * Creates a <code>DataValidationException</code> object.
	 */
	private class DataValidationException extends Exception {
		private String fDataEntry; 
		private String fDescription; 

		/** 
		 * Constructor to initialize the exception parameters. 
		 * 
		 * @param aDataEntry Data entry inducing the exception.
		 * @param aDescription String describing the exception data entry.
		 */
		public DataValidationException(String aDataEntry, String aDescription) {
			super(aDataEntry);
			
			this.fDataEntry = aDataEntry;
			this.fDescription = aDescription;
		}
		
		public String getDataEntry() {
			return this.fDataEntry;
		}
		
		public String getDescription() {
			return this.fDescription;
		}
	}
	
	
	/**
	 * Creates a <code>DataValidationCompletionObserver</code> to observe 
	 * the completion status for data validation.
	 */
	private class DataValidationCompletionObserver implements CompletionObserver {
		private Object fSynchronizer;
	
		/** 
		 * Constructor that initializes the synchronizer object.
		 * 
		 * @param aSynchronizer Observer synchronizer object.
		 */
		public DataValidationCompletionObserver(Object aSynchronizer) {
			this.fSynchronizer = aSynchronizer;
		}
		
		/** 
		 * Synchronizes multiple threads via the <code>notify</code> method
		 * of the <code>Object</code> class, and updates data used for 
		 * validation.
		 * 
		 * @param aStatus Registered status (zero for no errors).
		 * @param aCompletionData Data registered for the completion status.
		 * 
		 * @see Object#notify
		 */
		public void completed(int aStatus, Object aCompletionData) {
			// Runs while holding the widget's monitor, which validateNewNames releases inside
			// wait, so the flags are set before the waiting thread resumes. On a nonzero status
			// the flags stay null and notify is called before throwing. The waiting thread then
			// wakes at once instead of sitting out the ten seconds, and reports the missing flags
			// itself.
			synchronized (this.fSynchronizer) {
				// Flags are taken only for status 0, which means no error.
				if (aStatus == 0)
					fNewNamesValidationFlags = (double[]) aCompletionData; 
				else {
					//
					// There is a high-likelihood of aCompletionData = null 
					// in case of error.
					//
					this.fSynchronizer.notify();
					throw new RuntimeException(sRes.getString("exception.QueryFailed"));
				}
				
				this.fSynchronizer.notify();
			}
		}
	}
}
