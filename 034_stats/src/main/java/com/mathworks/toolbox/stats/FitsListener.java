package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

/**
 * Told by the FitsManager when fits are added (state 1), renamed (state 2), change in goodness (state 3) or are
 * deleted.
 */
interface FitsListener {

	void fitsStateChanged(UDDObject fit, int state, String oldName, String newName);

	void fitsDeleted(String[] names);
}
