package com.mathworks.toolbox.stats;

import java.util.Vector;

/**
 * Keeps the windows and helpers that must go when the Distribution Fitting tool is cleared, and tells them so.
 */
public class DFToolClearManager {

	private static DFToolClearManager sManager = null;
	private Vector fListeners = new Vector();

	public static DFToolClearManager getDFToolClearManager() {
		if (sManager == null) {
			sManager = new DFToolClearManager();
		}
		return sManager;
	}

	void addListener(DFToolClearListener listener) {
		fListeners.addElement(listener);
	}

	/**
	 * Called by the engine when the tool's session ends: every listener is told once and then forgotten.
	 */
	public static void clearDFTool() {
		Vector listeners = getDFToolClearManager().fListeners;
		getDFToolClearManager().fListeners = new Vector();
		for (int i = 0; i < listeners.size(); i++) {
			((DFToolClearListener) listeners.elementAt(i)).dfToolClearing();
		}
	}
}
