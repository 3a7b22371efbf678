package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;

import java.util.Vector;

/**
 * Holds the exclusion rules of the tool, in the order the engine adds them, and tells its listeners of every
 * change.
 */
public class OutliersManager {

	private static OutliersManager sOutliersManager = null;
	private Vector fOutliers = new Vector();
	private Vector fListeners = new Vector();

	public static OutliersManager getOutliersManager() {
		if (sOutliersManager == null) {
			sOutliersManager = new OutliersManager();
		}
		return sOutliersManager;
	}

	public void addOutliersListener(OutliersListener listener) {
		fListeners.addElement(listener);
	}

	public void removeOutliersListener(OutliersListener listener) {
		fListeners.removeElement(listener);
	}

	/**
	 * Called by the engine once it has created an exclusion rule.
	 */
	public void outlierAdded(UDDObject outlier) {
		fOutliers.addElement(outlier);
		String name = (String) outlier.getPropertyValue("name");
		fireStateChanged(outlier, 1, name, name);
	}

	private void fireStateChanged(UDDObject outlier, int state, String oldName, String newName) {
		Vector listeners = (Vector) fListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			((OutliersListener) listeners.elementAt(i)).outliersStateChanged(outlier, state, oldName, newName);
		}
	}

	public Vector getOutlierNames() {
		Vector names = new Vector();
		for (int i = 0; i < fOutliers.size(); i++) {
			names.addElement(((UDDObject) fOutliers.elementAt(i)).getPropertyValue("name"));
		}
		return names;
	}

	/**
	 * Returns null when no exclusion rule has this name.
	 */
	public UDDObject getOutlierFromName(String name) {
		for (int i = 0; i < fOutliers.size(); i++) {
			UDDObject outlier = (UDDObject) fOutliers.elementAt(i);
			if (name.equals(outlier.getPropertyValue("name"))) return outlier;
		}
		return null;
	}

	/**
	 * Forgets the named rule, tells the listeners and asks the engine to delete it too.
	 */
	void deleteOutlier(String name) {
		UDDObject outlier = getOutlierFromName(name);
		fOutliers.removeElement(outlier);
		fireStateChanged(outlier, 2, name, name);
		DistributionFitting.getDistributionFitting().MATLAB.fevalConsoleOutput("dfswitchyard",
				new Object[] {"dfdeleteexclusionrule", outlier}, 0, (CompletionObserver) null);
	}
}
