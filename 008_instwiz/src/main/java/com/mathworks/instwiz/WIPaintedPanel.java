package com.mathworks.instwiz;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Convenience class for a panel whose background is painted by WIUtilities.
 */
@SuppressWarnings("serial")
public class WIPaintedPanel extends JPanel {

	private InstWizard app;

	public WIPaintedPanel(InstWizard app) {
		super();
		this.app = app;
		// Without opacity, super.paintComponent does not paint over the WIUtilities background.
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		WIUtilities.paintComponent(g, this, this.app.highContrast());
		super.paintComponent(g);
	}
}
