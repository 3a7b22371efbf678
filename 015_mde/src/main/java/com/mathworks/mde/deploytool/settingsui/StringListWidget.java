/*
 * Edits a string list param in a list text field using the STRINGS style; setData and getData pass
 * the list straight to and from that field.
 */
package com.mathworks.mde.deploytool.settingsui;

import java.util.List;

public class StringListWidget extends AbstractListWidget<String> {

	public StringListWidget(String widgetName, String toolTip) {
        super(widgetName, toolTip, ListTextFieldStyle.STRINGS);
	}

	@Override
	public void setData(List<String> list) {
		getField().setStringList(list);
	}

	@Override
	public List<String> getData() {
		return getField().getStringList();
	}
}
