package com.mathworks.mde.workspace;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mlwidgets.workspace.WorkspaceToolBar;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Desktop client showing the variables in the workspace. Only one instance exists, held in sThis
 * and created by getInstance or invoke.
 */
public class WorkspaceBrowser extends DTClientBase implements ActionListener {
	private static WorkspaceBrowser sThis = null;

	private static final String PREF_KEY = "WB_2006b_1"; //Workspace Browser
	private static final String NAME = "Workspace";
	private static final String ACCESSIBLE_NAME = "Table of variables in MATLAB's current workspace";

	private WorkspaceTable fWorkspaceTable = null;
	private MJScrollPane fScrollPane = null;
	private WorkspaceBrowserMenuBar fMenuBar = null;

	private MatlabWorkspaceModel fMwm;

	private static final int COLUMN_WIDTH_MAJOR = 130;
	private static final int COLUMN_WIDTH_MINOR = 50;

	// Declare an empty String[] instance. We'll be returning it in several
	// places, but there's no reason to keep reallocating new ones.
	private static final String[] ESA = new String[0];

	//chron selection change listener
	private static final LocalChangeListener sChangeListener = new LocalChangeListener();

	/**
	 * Accessor for singleton reference
	 */
	public static java.awt.Component getInstance() {
		// If we haven't created the instance yet ...
		if (sThis == null) {
			// Unlike invoke, this only builds the browser and does not add it to the desktop.
			// Registration of the client listener is deferred to a later event-queue turn.
			sThis = new WorkspaceBrowser();
			SwingUtilities.invokeLater(sThis.new DTCL());
		}
		return sThis;
	}

	/**
	 * Shows the existing browser, or on first use creates it and adds it to the desktop under
	 * NAME.
	 */
	public static void invoke() {
		if (sThis != null) {
			MLDesktop.getInstance().showClient(sThis, null, true);
		} else {
			sThis = new WorkspaceBrowser();
			MLDesktop.getInstance().addClient(sThis, NAME);
			SwingUtilities.invokeLater(sThis.new DTCL());
		}
	}

	private WorkspaceBrowser() {
		// Set the name of this client
		setName(NAME);

		// Use a BorderLayout
		setLayout(new BorderLayout());

		// PREF_KEY must be the same here and in the WorkspaceTable constructor, and the initial
		// columns and widths are registered before the table is built.
		fMwm = new MatlabWorkspaceModel();
		// By default, start up with only the main four columns shown.
		RecordlistTable.setInitialShownColumns(PREF_KEY, new int[]{fMwm.NAME(),fMwm.VALUE(),fMwm.MIN(),fMwm.MAX()},fMwm.getFieldCount());

		// Set initial column widths
		int initialWidths[] = { COLUMN_WIDTH_MAJOR, // Name
				COLUMN_WIDTH_MAJOR, // Value
				COLUMN_WIDTH_MINOR, // Min
				COLUMN_WIDTH_MINOR
		// Max
		};
		// Widths are in the same order as the shown columns above: Name, Value, Min, Max.
		RecordlistTable.setInitialShownColumnWidths(PREF_KEY, initialWidths);

		// Create our spreadsheet
		fWorkspaceTable = new WorkspaceTable(fMwm,PREF_KEY);
		fWorkspaceTable.setName("WorkspaceTable");
		fWorkspaceTable.getAccessibleContext().setAccessibleName(ACCESSIBLE_NAME);
		fWorkspaceTable.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(fMwm,this));
		fWorkspaceTable.setEditingObserver(WorkspaceDialogs.getDefaultEditingObserver(fMwm,this));

		// Instantiate a scrollpane, add table to the scrollpane
		fScrollPane = new MJScrollPane(fWorkspaceTable);
		fScrollPane.setName("WorkspaceScrollPane");
		fScrollPane.getAccessibleContext().setAccessibleName(ACCESSIBLE_NAME);

		MJToolBar bar = new WorkspaceToolBar(fWorkspaceTable);
		bar.setFloatable(false);
		fMenuBar = new WorkspaceBrowserMenuBar(fWorkspaceTable,
				fWorkspaceTable);

		// Add the components to this dockable component
		add(fScrollPane, BorderLayout.CENTER);

		// Let the table handle mouse events on the viewport outside the table
		fScrollPane.getViewport().addMouseListener(
				fWorkspaceTable.getOffTableMouseListener());

		// Add menubar and toolbar.
		setToolBar(bar);
		setMenuBar(fMenuBar);
		fMenuBar.addActionListener(this);

		setOpaque(false);
		setColors();

		// Give it an arbitrary size to start
		setBounds(10, 10, 200, 200);

		setMultipleInstances(false);

		// Create a new drop target, and link it to this component
		@SuppressWarnings("unused") // no warning.. just no point in keeping the drop target
		DropTarget dropTarget = new DropTarget(this, fWorkspaceTable
				.getDropTargetListener());
		// Start listening for prefs changes
		WSBPrefs wsbPrefs = new WSBPrefs();

		// Ensure that we are showing the correct font at start up.
		fWorkspaceTable.setFont(FontPrefs.getFontForComponent(NAME));

		// Listen for changes in the prefs, this will catch font size changes.
		FontPrefs.addFontListener(NAME, (FontListener) wsbPrefs);
		// The same WSBPrefs object serves both color keys; prefChanged tells them apart by key.
		ColorPrefs.addColorListener("ColorsText", wsbPrefs);
		ColorPrefs.addColorListener("ColorsBackground",
				wsbPrefs);

		//add chronSelectionChange listener
		fWorkspaceTable.addChronSelectionChangeListener(sChangeListener);

	} // End of constructor

	/**
	 * Forwards each chron selection change to its own listeners, replacing the event source with
	 * this forwarder rather than the table.
	 */
	private static class LocalChangeListener implements ChangeListener{

		private final List<ChangeListener> lSListeners = new Vector<ChangeListener>();

		/**
		 * Listeners are called in the order they were added, each with the same event object.
		 */
		public void stateChanged(ChangeEvent e) {
			ChangeEvent ce = new ChangeEvent(this);
			for (ChangeListener listener : lSListeners) {
				listener.stateChanged(ce);
			}
		}

		private void addChronSelectionChangeListener(ChangeListener listener) {
			lSListeners.add(listener);
		}

		private void removeChronSelectionChangeListener(ChangeListener listener){
			lSListeners.remove(listener);
		}
	}

	/**
	 * Puts the key binding for the action into this component's input and
	 * action maps.
	 */
	protected void registerWithInputAndActionMaps(MJAbstractAction action,
			KeyStroke keyStroke) {
		// The action object itself is the key linking the input map entry to the action map entry.
		InputMap im = getInputMap();
		im.put(keyStroke, action);

		ActionMap map = getActionMap();
		map.put(action, action);
	}

	private void setColors() {
		Color textColor = ColorPrefs.getTextColor();
		Color backgroundColor = ColorPrefs.getBackgroundColor();

		// The viewport gets the same colors as the table so the area below the last row matches
		// it.
		Component view = fScrollPane.getViewport();

		fWorkspaceTable.setForeground(textColor);
		view.setForeground(textColor);

		fWorkspaceTable.setBackground(backgroundColor);
		view.setBackground(backgroundColor);
	}

	/**
	 * Any action fired by the menu bar sets it on this client again.
	 */
	public void actionPerformed(ActionEvent event) {
		setMenuBar(fMenuBar);
	}

	private class WSBPrefs implements PrefListener, FontListener {
		public void prefChanged(PrefEvent pe) {
			String key = pe.getPrefKey();

			if (key.equals("ColorsText")
					|| key.equals("ColorsBackground")) {
				setColors();
			}
		}

		public void fontChanged(Font font) {
			fWorkspaceTable.setFont(font);
		}
	}

	/**
	 * Inner class to handle the client callbacks
	 */
	private class DTCL extends DTClientAdapter implements Runnable {
		public void clientOpened(DTClientEvent event) {
			// Workspace interests are held only while the client is open.
			fMwm.registerInterests();
		}

		public void clientClosed(DTClientEvent event) {
			// Write out preferences
			fWorkspaceTable.savePrefs();
			fMwm.unregisterInterests();
		}

		/**
		 * Registers this listener with the parent desktop; called via
		 * SwingUtilities.invokeLater.
		 */
		public void run() {
			// Runs after the constructor returns, so sThis is already set when it is used here.
			getParentDesktop().addClientListener(sThis, this);
		}
	}

	/**
     * Delegate focus to the table.
     * @see java.awt.Component#requestFocus()
     */
    public void requestFocus() {
      // Focus goes to the table, not to this container.
      fWorkspaceTable.requestFocus();
    }

	/**
	 * Expose a few of the properties of the WorkspaceTable.
	 */

	public static void refresh() {
		// Does nothing until a browser has been created.
		WorkspaceTable ws = getWorkspaceTable();
		if (ws != null) {
			ws.refresh();
		}
	}

	static String[] getGraphableNames() {
		// Returns the shared empty array when no browser exists, never null.
		WorkspaceTable ws = getWorkspaceTable();
		if (ws != null)
			return ws.getGraphableNames();
		else
			return ESA;
	}

	static String[] getGraphableClasses() {
		WorkspaceTable ws = getWorkspaceTable();
		if (ws != null)
			return ws.getGraphableClasses();
		else
			return ESA;
	}

	static String[] getGraphableSizes() {
		WorkspaceTable ws = getWorkspaceTable();
		if (ws != null)
			return ws.getGraphableSizes();
		else
			return ESA;
	}

	static void addChronSelectionChangeListener(ChangeListener listener) {
		sChangeListener.addChronSelectionChangeListener(listener);
	}

	static void removeChronSelectionChangeListener(ChangeListener listener) {
		sChangeListener.removeChronSelectionChangeListener(listener);
	}

	/**
	 * Null until getInstance or invoke has created the browser.
	 */
	private static WorkspaceTable getWorkspaceTable() {
		if (sThis != null)
			return sThis.fWorkspaceTable;
		else
			return null;
	}

}
