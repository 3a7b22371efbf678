/*
 * Evaluates a MATLAB helpview command for the model discretizer topic when the action fires; init
 * only records the owning window.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
class HelpAction extends DiscAction {
	MdlDiscWindow fMdlDiscWindow = null;

	public HelpAction() {
		super("Help");
	}

	@Override
	public void init(MdlDiscWindow mdlDiscWindow) {
		fMdlDiscWindow = mdlDiscWindow;

	}

	@Override
	public void actionPerformed(ActionEvent arg0) {

		// The empty observer ignores the command's completion status and result.
		MdlDisc.MATLAB.evalConsoleOutput("helpview([docroot '/mapfiles/simulink.map'], 'modeldiscretizer')", new CompletionObserver() {public void completed(int prohibitstatus, Object obj){}});
	}

}
