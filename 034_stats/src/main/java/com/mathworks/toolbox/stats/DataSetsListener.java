package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

/**
 * Told by the DataSetsManager when data sets are added (state 1), changed or renamed (state 2) or deleted.
 */
interface DataSetsListener {

	void dataSetsStateChanged(UDDObject dataSet, int state, String oldName, String newName);

	void dataSetsDeleted(UDDObject[] dataSets, String[] names);
}
