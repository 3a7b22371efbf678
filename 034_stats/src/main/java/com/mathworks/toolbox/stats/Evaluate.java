/*
 * Shows a single Evaluate window holding an EvaluatePanel, created on first request and then
 * reused and brought to the front. Closing it disposes it, which clears the static reference so
 * the next request builds a fresh window, and sends a "dfevaluate" call with an empty argument to
 * MATLAB through dfswitchyard.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Evaluate extends DFFrame {

	private static Evaluate sEvaluate = null;
	private DistributionFitting df;
	/**
	 * Not cleared by dispose, so it still refers to the last panel after the window closes.
	 */
	private static EvaluatePanel evaluatePanel = null;

	public static void showEvaluate() {
		showEvaluate("cdf","");
	}

	public static EvaluatePanel getEvaluatePanel() { return evaluatePanel; }

	/**
	 * funName and distType are used only when the window is created; while a window exists, they
	 * are ignored.
	 */
	public static void showEvaluate(String funName, String distType) {
		if (sEvaluate == null) {
			sEvaluate = new Evaluate(funName, distType);
		}
		sEvaluate.show();
		sEvaluate.toFront();
	}

	public static Evaluate getEvaluate() {
		return sEvaluate;
	}


	private Evaluate(String funName, String distType) {
		evaluatePanel = new EvaluatePanel(funName, distType);
		df = DistributionFitting.getDistributionFitting();
		setTitle(df.getString("title.evaluate"));
		setName("Evaluate");
		getContentPane().add(evaluatePanel, BorderLayout.CENTER);
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					sEvaluate.dispose();
				}
			}
		);
		pack();
		center();
	}


	public void dispose () {
		super.dispose();
		sEvaluate = null;
		// Needs the DistributionFitting instance to exist. The call asks for no outputs and passes
		// no completion observer.
		DistributionFitting.getDistributionFitting().MATLAB.fevalConsoleOutput("dfswitchyard", new Object[]{"dfevaluate", ""}, 0, (CompletionObserver)null);
	}


}
