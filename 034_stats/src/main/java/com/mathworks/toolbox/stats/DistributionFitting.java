/*
 * Connects the distribution-fitting Java UI to MATLAB and holds the state its windows share.
 * showDistributionFitting creates the single instance, and that constructor fetches the dataset,
 * fit and outlier UDD handles through dfswitchyard; other windows then reach the instance through
 * getDistributionFitting, which returns null until then. A static list of FitType descriptors is
 * filled by addFitType and read for display names. Static helpers look up resource strings and
 * fill MessageFormat patterns. The remaining helpers queue table edits and UDD property changes so
 * they happen outside the current event, and each table edit detaches a listener, changes the
 * model and reattaches it.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

// Whenever a Swing event (such as a key press or mouse click) happens with
// the corresponding event dispatching thread acquiring a lock on a UDD data
// structure, make sure that the thread will not modify any UDD properties.
// This is to ensure correct Matlab/Java interaction.  Simply use:
// SwingUtilities.invokeLater(new RunnableObject(objArguements));
// to solve this problem.

public class DistributionFitting {

	static boolean showColors = false;
	/**
	 * The constructor uses this to fetch the UDD handles, and Evaluate.dispose uses it to send its
	 * closing call.
	 */
	public Matlab MATLAB = new Matlab();
	/**
	 * Loaded when the class initialises, so the bundle itself must exist then; getString covers
	 * only missing keys.
	 */
	static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.toolbox.stats.resources.RES_DistFit");
	/**
	 * Stays null until showDistributionFitting runs, and getDistributionFitting hands out this
	 * reference.
	 */
	static DistributionFitting distributionFitting = null;

	/**
	 * These handles are static, so every instance shares them, and the constructor fills each one
	 * only while it is still null.
	 */
	public static UDDObject datasetList = null;
	public static UDDObject fitList = null;
	public static UDDObject outlierList = null;
	public static UDDObject newOptions = null;

	/**
	 * Static, so every caller of getFitTypes, addFitType and clearFitTypes works on the same list
	 * whichever instance it goes through.
	 */
	private static Vector fitTypeVector = new Vector();


	/**
	 * Creates the instance on the first call only; later calls do nothing and show no window.
	 */
	public static void showDistributionFitting() {
		if (distributionFitting == null) {
			distributionFitting = new DistributionFitting();
		}
	}

	public static DistributionFitting getDistributionFitting() {
		return distributionFitting;
	}

	/**
	 * Each handle is requested with "dftoolgetudd" and its own key, asking for one output value.
	 * An exception stops the remaining requests, so the handles that follow stay null for a later
	 * constructor to retry.
	 */
	public DistributionFitting() {
		try {
			if (datasetList == null) {
				datasetList = (UDDObject)MATLAB.mtFeval("dfswitchyard", new Object[]{"dftoolgetudd", "getdsdb"}, 1);
			}
			if (fitList == null) {
				fitList = (UDDObject)MATLAB.mtFeval("dfswitchyard", new Object[]{"dftoolgetudd", "getfitdb"}, 1);
			}
			if (outlierList == null) {
				outlierList = (UDDObject)MATLAB.mtFeval("dfswitchyard", new Object[]{"dftoolgetudd", "getoutlierdb"}, 1);
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}


	/**
	 * Returns the live list itself, so the caller sees later adds and clears.
	 */
	public Vector getFitTypes() {
		return fitTypeVector;
	}
	public void clearFitTypes() {
		fitTypeVector.clear();
	}
	/**
	 * The length of pNames sets the parameter count, so pdefaults and pcontrols must be at least
	 * that long. A null name or default becomes an empty string. Each pcontrols element must be
	 * non-null, and only the exact text "true" counts as true, so {"true","TRUE"} gives
	 * {true,false}.
	 */
	public void addFitType(String realName, String dispName, String desc, Object[] pNames,  Object[] pdefaults, Object[] pcontrols, double def, double up, boolean loge, boolean binned, boolean showCIControls, boolean geographical) {

		String [] paramNames = new String[pNames.length];
		String [] paramDefaults = new String[pNames.length];
		boolean [] paramControls = new boolean[pNames.length];
		for (int i=0; i<pNames.length; i++) {
			if (pNames[i] != null) {
				paramNames[i] = pNames[i].toString();
			} else { paramNames[i] = ""; }
			if (pdefaults[i] != null) {
				paramDefaults[i] =  pdefaults[i].toString();
			} else { paramDefaults[i] = ""; }
			paramControls[i] = (pcontrols[i].toString().equals("true")) ? true : false;
		}

		FitType ft = new FitType(realName, dispName, desc, paramNames, paramDefaults, paramControls, def, up, loge, binned, showCIControls, geographical);
		// Appended without a duplicate check, so getFitTypeDisplayName resolves to the first entry
		// added for a real name.
		fitTypeVector.addElement(ft);
	}

	/**
	 * Does a linear search by real name and falls back to the name itself when nothing matches, so
	 * "foo" with no entry returns "foo". A null realName throws when the copy is made.
	 */
	public String getFitTypeDisplayName(String realName) {
		String theDisplayName = new String(realName);	// default.
		for(int i=0; i<fitTypeVector.size(); i++) {
			FitType ft = (FitType)fitTypeVector.elementAt(i);
			if (theDisplayName.equals(ft.getRealName())) {
				theDisplayName = ft.getDisplayName();
				break;
			}
		}
		return theDisplayName;
	}

	////////////////////////////////////////////////////////////////////
	//////////////////////  Printing Global  ///////////////////////////
	////////////////////////////////////////////////////////////////////

	static String getString(String key) {
		// Any lookup failure gives readable placeholder text instead of an exception, so
		// "title.evaluate" with no entry shows as "MISSING RESOURCE: title.evaluate".
		String out = null;
		try {
			out = fRes.getString(key);
		} catch (Exception ex) {
			out = "MISSING RESOURCE: " + key;
		}
		return out;
	}

	/**
	 * An empty text shows the no-name error, formatted with name, and returns "" unchanged.
	 * Otherwise the text is trimmed; if only spaces remain, a second error is shown and "" is
	 * returned. Callers therefore detect a rejection by an empty result, and "  fit1 " comes back
	 * as "fit1".
	 */
	static String nameChecker(Component holder, String name, String text) {
		if(text.equals("")) {
			MJOptionPane.showMessageDialog(holder, format("error.noName", name), getString("title.noName"), MJOptionPane.ERROR_MESSAGE);
			return text;
		} else {
			String temp = text.trim();
			if(temp.equals("")) {
				MJOptionPane.showMessageDialog(holder, getString("error.noOnlySpacesAllowed"), getString("title.invalidName"), MJOptionPane.ERROR_MESSAGE);
			}
			return temp;
		}
	}

	/**
	 * These overloads only pack their arguments into an array. The pattern's {0}, {1} and {2} take
	 * them in order, and a single quote in the resource text acts as MessageFormat's quote
	 * character.
	 */
	static String format(String key) {
		return formatHelper(key, new Object[] {});
	}

	static String format(String key, String arg0) {
		return formatHelper(key, new Object[] {arg0});
	}

	static String format(String key, String arg0, String arg1) {
		return formatHelper(key, new Object[] {arg0, arg1});
	}

	static String format(String key, String arg0, String arg1, String arg2) {
		return formatHelper(key, new Object[] {arg0, arg1, arg2});
	}

	private static String formatHelper(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}

	////////////////////////////////////////////////////////////////////
	//////////////////////  Threading Global  //////////////////////////
	////////////////////////////////////////////////////////////////////

	// set property value safely
	public void setSafePropertyValue(UDDObject uddObj, String property, Object value) {
		// Off the event thread the property is set at once. On it, the set is handed to
		// Matlab.whenMatlabReady, following the rule in the class header, so the new value may not
		// yet be set when this method returns.
		if (!SwingUtilities.isEventDispatchThread()) uddObj.setPropertyValue(property, value);
		else                                         Matlab.whenMatlabReady(new RunnableSetSafePropertyValue(uddObj, property, value));
	}
	// runnable to set property value safely
	private class RunnableSetSafePropertyValue implements Runnable{
		UDDObject uddObj;
		String property;
		Object value;
		public RunnableSetSafePropertyValue(UDDObject uddObj, String property, Object value) {
			this.uddObj = uddObj;
			this.property = property;
			this.value = value;
		}
		public void run () {
			uddObj.setPropertyValue(property, value);
		}
	};

	// remove rows from a table safely
	public void safeRemoveRows(MJTable table, TableModelListener tableModelListener, int[] row, Vector dataSetPlotOK) {
		// Always queued with invokeLater, even from the event thread, so the indices are applied
		// to whatever the model holds when the runnable runs.
		SwingUtilities.invokeLater(new RunnableSafeRemoveRows(table, tableModelListener, row, dataSetPlotOK));
	}
	public void safeRemoveRows(MJTable table, TableModelListener tableModelListener, int[] row) {
		// Same as the other overload, but with no parallel vector to trim.
		SwingUtilities.invokeLater(new RunnableSafeRemoveRows(table, tableModelListener, row, null));
	}
	// runnable to remove rows from a table safely
	private class RunnableSafeRemoveRows implements Runnable{
		MJTable table;
		TableModelListener tableModelListener;
		int[] row;
		Vector dataSetPlotOK;
		public RunnableSafeRemoveRows(MJTable table, TableModelListener tableModelListener, int[] row, Vector dataSetPlotOK) {
			this.table = table;
			this.tableModelListener = tableModelListener;
			this.row = row;
			this.dataSetPlotOK = dataSetPlotOK;
		}
		public void run () {
			// Remove the table listener to avoid setting the new selection-- removing rows will automatically do this.
			table.getModel().removeTableModelListener(tableModelListener);
			// Remove rows
			DefaultTableModel model = ((DefaultTableModel)table.getModel());
			// Rows are removed from last to first so that each removal leaves the earlier indices
			// valid; this relies on row being ascending. For {1,3}, row 3 goes first and then row
			// 1, whereas a forward pass would delete the old row 4 as its second step.
			// dataSetPlotOK is trimmed at the same index to stay parallel to the model rows.
			for(int i=row.length-1; i>=0; i--) {
				model.removeRow(row[i]);
				if (dataSetPlotOK != null) dataSetPlotOK.removeElementAt(row[i]);
			}
			// The listener is reattached only after all removals, so it gets no events for them.
			table.getModel().addTableModelListener(tableModelListener);
		}
	};

	// set value in table cell safely
	public void safeSetValueAt(MJTable table, TableModelListener tableModelListener, Object[] value, int[] row, int[] column) {
		// value, row and column are parallel arrays; value's length drives the loop, so row and
		// column must be at least that long.
		SwingUtilities.invokeLater(new RunnableSafeSetValueAt(table, tableModelListener, value, row, column));
	}
	// runnable to set value in table cell safely
	private class RunnableSafeSetValueAt implements Runnable{
		MJTable table;
		TableModelListener tableModelListener;
		Object[] value;
		int[] row;
		int[] column;
		public RunnableSafeSetValueAt(MJTable table, TableModelListener tableModelListener, Object[] value, int[] row, int[] column) {
			this.table = table;
			this.tableModelListener = tableModelListener;
			this.value = value;
			this.row = row;
			this.column = column;
		}
		public void run () {
			// Remove the table listener while the cells are updated.
			table.getModel().removeTableModelListener(tableModelListener);
			for (int i=0; i<value.length; i++) {
				table.getModel().setValueAt(value[i], row[i], column[i]);
			}
			table.getModel().addTableModelListener(tableModelListener);
		}
	};

	// add rows to a table safely
	public void safeAddRow(MJTable table, TableModelListener tableModelListener, Object[] rowData) {
		// Adds the row without moving the selection to it.
		SwingUtilities.invokeLater(new RunnableSafeAddRow(table, tableModelListener, rowData, false));
	}
	public void safeAddRow(MJTable table, TableModelListener tableModelListener, Object[] rowData, boolean changeSelectionToNewRow) {
		SwingUtilities.invokeLater(new RunnableSafeAddRow(table, tableModelListener, rowData, changeSelectionToNewRow));
	}
	// runnable to add rows to a table safely
	private class RunnableSafeAddRow implements Runnable{
		MJTable table;
		TableModelListener tableModelListener;
		Object[] rowData;
		boolean changeSelection;
		public RunnableSafeAddRow(MJTable table, TableModelListener tableModelListener, Object[] rowData, boolean changeSelection) {
			this.table = table;
			this.tableModelListener = tableModelListener;
			this.rowData = rowData;
			this.changeSelection = changeSelection;
		}
		public void run () {
			// Detached so that adding and selecting the row raises no listener events.
			table.getModel().removeTableModelListener(tableModelListener);
			((DefaultTableModel)table.getModel()).addRow(rowData);
			// The new row is last, so this scrolls it into view; with 4 rows before the add, rows
			// 0 to 4 now exist and row 4 is shown.
			table.scrollRectToVisible(table.getCellRect(table.getRowCount()-1, 0, true));
			if (changeSelection) {
				// Selects only the appended row, replacing any earlier selection.
				int rowToSelect = table.getRowCount()-1;
				table.setRowSelectionInterval(rowToSelect, rowToSelect);
			}
			table.getModel().addTableModelListener(tableModelListener);
		}
	};

 } // ends class
