/*
 * Holds the main window handed to init for a Prefs command whose action handler leaves everything
 * unchanged.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class PrefsAction extends DiscAction {
	MdlDiscWindow fMdlDiscWindow = null;

	public PrefsAction() {
		super("Prefs");
	}

	public void init(MdlDiscWindow mainWin) {
		fMdlDiscWindow = mainWin;
	}

	public void actionPerformed(ActionEvent evt) {
		// doesn't do anything now
	}
}
