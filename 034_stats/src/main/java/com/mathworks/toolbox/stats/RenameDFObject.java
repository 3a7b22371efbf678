package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;

import javax.swing.JComponent;

/**
 * Asks for a new name for a data set (type "DATASET"), checks it and renames the data set, telling the
 * DataSetsManager's listeners.
 */
class RenameDFObject {

	RenameDFObject(JComponent parent, String title, String oldName, String type) {
		Object answer = MJOptionPane.showInputDialog(parent, DistributionFitting.getString("label.newName"), title,
				MJOptionPane.PLAIN_MESSAGE, null, null, oldName);
		// Cancel leaves the name as it is.
		if (answer == null) return;
		String newName = DistributionFitting.nameChecker(parent, DistributionFitting.getString("label.dataSet"),
				answer.toString());
		if (newName.equals("") || newName.equals(oldName)) return;
		DataSetsManager manager = DataSetsManager.getDataSetsManager();
		if (manager.getDataSetFromName(newName) != null) {
			MJOptionPane.showMessageDialog(parent, DistributionFitting.format("error.duplicateName", newName),
					DistributionFitting.getString("title.duplicateName"), MJOptionPane.ERROR_MESSAGE);
			return;
		}
		UDDObject dataSet = manager.getDataSetFromName(oldName);
		DistributionFitting.getDistributionFitting().setSafePropertyValue(dataSet, "name", newName);
		manager.dataSetChanged(dataSet, oldName, newName);
	}
}
