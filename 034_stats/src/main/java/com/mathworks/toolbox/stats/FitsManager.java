package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;

import java.util.Vector;

/**
 * Holds the fits of the tool with their names, in the order the engine adds them, and tells its listeners of
 * every change.
 */
public class FitsManager {

	private static FitsManager sFitsManager = null;
	/**
	 * The fits, and in sFitNames at the same index the name each is listed under.
	 */
	static Vector sFitsUDD = new Vector();
	static Vector sFitNames = new Vector();
	private Vector fListeners = new Vector();

	public static FitsManager getFitsManager() {
		if (sFitsManager == null) {
			sFitsManager = new FitsManager();
		}
		return sFitsManager;
	}

	public void addFitsListener(FitsListener listener) {
		fListeners.addElement(listener);
	}

	/**
	 * Called by the engine once dfittool has made a new fit.
	 */
	public void fitAdded(UDDObject fit) {
		String name = (String) fit.getPropertyValue("name");
		sFitsUDD.addElement(fit);
		sFitNames.addElement(name);
		fireStateChanged(fit, 1, name, name);
	}

	/**
	 * Tells the listeners that the fit now listed as newName was renamed from oldName.
	 */
	public void fitChanged(UDDObject fit, String oldName, String newName) {
		fireStateChanged(fit, 2, oldName, newName);
	}

	private void fireStateChanged(UDDObject fit, int state, String oldName, String newName) {
		Vector listeners = (Vector) fListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			((FitsListener) listeners.elementAt(i)).fitsStateChanged(fit, state, oldName, newName);
		}
	}

	public void updateNameVector(String oldName, String newName) {
		int index = sFitNames.indexOf(oldName);
		if (index != -1) sFitNames.setElementAt(newName, index);
	}

	/**
	 * Returns null when no fit has this name.
	 */
	public UDDObject getFitFromName(String name) {
		int index = sFitNames.indexOf(name);
		return (index == -1) ? null : (UDDObject) sFitsUDD.elementAt(index);
	}

	public String getNameFromFit(UDDObject fit) {
		int index = sFitsUDD.indexOf(fit);
		return (index == -1) ? null : (String) sFitNames.elementAt(index);
	}

	/**
	 * A fit is good when the engine could fit it ("isgood" true); only good fits can be plotted and evaluated.
	 */
	public boolean isGoodFit(UDDObject fit) {
		return fit != null && Boolean.TRUE.equals(fit.getPropertyValue("isgood"));
	}

	public Vector getGoodFitNames() {
		Vector names = new Vector();
		for (int i = 0; i < sFitsUDD.size(); i++) {
			if (isGoodFit((UDDObject) sFitsUDD.elementAt(i))) names.addElement(sFitNames.elementAt(i));
		}
		return names;
	}

	/**
	 * Opens the fitting window on the named fit.
	 */
	public void editFit(String name) {
		Fitting.getFitting().showEditFit(getFitFromName(name));
	}

	/**
	 * Forgets the fits, tells the listeners and asks the engine to delete them too.
	 */
	public void deleteFits(UDDObject[] fits) {
		String[] names = new String[fits.length];
		for (int i = 0; i < fits.length; i++) {
			int index = sFitsUDD.indexOf(fits[i]);
			names[i] = (String) sFitNames.elementAt(index);
			sFitsUDD.removeElementAt(index);
			sFitNames.removeElementAt(index);
		}
		Vector listeners = (Vector) fListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			((FitsListener) listeners.elementAt(i)).fitsDeleted(names);
		}
		DistributionFitting.getDistributionFitting().MATLAB.fevalConsoleOutput("dfswitchyard",
				new Object[] {"dfdeletefits", fits}, 0, (CompletionObserver) null);
	}
}
