package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

import java.awt.BorderLayout;
import java.util.Hashtable;

/**
 * Opens the fitting windows: a new window for each new fit, and one window for each existing fit, which is
 * shown again when that fit is edited again.
 */
public class Fitting {

	private static Fitting sFitting = null;
	private Hashtable fFitFrames = new Hashtable();

	public static Fitting getFitting() {
		if (sFitting == null) {
			sFitting = new Fitting();
		}
		return sFitting;
	}

	public void showNewFit() {
		DFFrame frame = new DFFrame(DistributionFitting.getString("title.newFit"));
		frame.setName("New Fit");
		frame.getContentPane().add(new FittingPanel(frame), BorderLayout.CENTER);
		show(frame);
	}

	/**
	 * Opens the copy the engine made of a fit for editing.
	 */
	public void showCopyFit(UDDObject fit) {
		showEditFit(fit);
	}

	public void showEditFit(UDDObject fit) {
		DFFrame frame = (DFFrame) fFitFrames.get(fit);
		if (frame == null) {
			frame = new DFFrame(DistributionFitting.getString("title.editFit"));
			frame.setName("Edit Fit");
			frame.getContentPane().add(new FittingPanel(frame, fit), BorderLayout.CENTER);
			fFitFrames.put(fit, frame);
		}
		show(frame);
	}

	private void show(DFFrame frame) {
		frame.pack();
		frame.center();
		frame.setVisible(true);
		frame.toFront();
	}
}
