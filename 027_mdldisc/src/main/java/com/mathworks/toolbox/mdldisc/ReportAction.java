/*
 * Opens the report dialog over the main window, filled with the HTML report text that the
 * discretization tree builds.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class ReportAction extends DiscAction {

	MdlDiscWindow fMdlDiscWindow = null;

	public ReportAction() {
		super("Report");
	}

	public void init(MdlDiscWindow mainWin) {
		fMdlDiscWindow = mainWin;
	}

	public void actionPerformed(ActionEvent evt) {
		new ReportDialog(fMdlDiscWindow, "Report",
				fMdlDiscWindow.fDiscTree.getReportMessage());
	}
}
