package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

/**
 * Told by the OutliersManager when exclusion rules are added (state 1), deleted (state 2) or renamed (state 3).
 */
interface OutliersListener {

	void outliersStateChanged(UDDObject outlier, int state, String oldName, String newName);
}
