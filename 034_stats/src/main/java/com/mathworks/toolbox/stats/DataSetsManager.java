package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;

import java.util.Vector;

/**
 * Holds the data sets of the tool, in the order the engine adds them, and tells its listeners of every change.
 */
public class DataSetsManager {

	private static DataSetsManager sDataSetsManager = null;
	private Vector fDataSets = new Vector();
	private Vector fListeners = new Vector();

	public static DataSetsManager getDataSetsManager() {
		if (sDataSetsManager == null) {
			sDataSetsManager = new DataSetsManager();
		}
		return sDataSetsManager;
	}

	public void addDataSetsListener(DataSetsListener listener) {
		fListeners.addElement(listener);
	}

	public void removeDataSetsListener(DataSetsListener listener) {
		fListeners.removeElement(listener);
	}

	/**
	 * Called by the engine once it has created a data set.
	 */
	public void dataSetAdded(UDDObject dataSet) {
		fDataSets.addElement(dataSet);
		fireStateChanged(dataSet, 1, null, null);
	}

	/**
	 * Tells the listeners that a data set changed; oldName and newName are given for a rename, else null.
	 */
	public void dataSetChanged(UDDObject dataSet, String oldName, String newName) {
		fireStateChanged(dataSet, 2, oldName, newName);
	}

	private void fireStateChanged(UDDObject dataSet, int state, String oldName, String newName) {
		Vector listeners = (Vector) fListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			((DataSetsListener) listeners.elementAt(i)).dataSetsStateChanged(dataSet, state, oldName, newName);
		}
	}

	public String[] getNames() {
		Vector dataSets = (Vector) fDataSets.clone();
		String[] names = new String[dataSets.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) ((UDDObject) dataSets.elementAt(i)).getPropertyValue("name");
		}
		return names;
	}

	/**
	 * Returns null when no data set has this name.
	 */
	public UDDObject getDataSetFromName(String name) {
		Vector dataSets = (Vector) fDataSets.clone();
		for (int i = 0; i < dataSets.size(); i++) {
			UDDObject dataSet = (UDDObject) dataSets.elementAt(i);
			if (name.equals(dataSet.getPropertyValue("name"))) return dataSet;
		}
		return null;
	}

	/**
	 * Deletes the named data sets with the fits made from them, tells the listeners and asks the engine to
	 * delete them too.
	 */
	public void deleteDataSetsEtal(String[] names) {
		UDDObject[] dataSets = new UDDObject[names.length];
		for (int i = 0; i < names.length; i++) {
			dataSets[i] = getDataSetFromName(names[i]);
			fDataSets.removeElement(dataSets[i]);
		}
		Vector fits = new Vector();
		for (int i = 0; i < FitsManager.sFitsUDD.size(); i++) {
			UDDObject fit = (UDDObject) FitsManager.sFitsUDD.elementAt(i);
			for (int j = 0; j < names.length; j++) {
				if (names[j].equals(fit.getPropertyValue("dataset"))) fits.addElement(fit);
			}
		}
		if (fits.size() > 0) {
			FitsManager.getFitsManager().deleteFits((UDDObject[]) fits.toArray(new UDDObject[fits.size()]));
		}
		Vector listeners = (Vector) fListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			((DataSetsListener) listeners.elementAt(i)).dataSetsDeleted(dataSets, names);
		}
		DistributionFitting.getDistributionFitting().MATLAB.fevalConsoleOutput("dfswitchyard",
				new Object[] {"dfdeletedatasets", dataSets}, 0, (CompletionObserver) null);
	}
}
