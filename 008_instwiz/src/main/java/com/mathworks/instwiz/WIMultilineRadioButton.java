/*
 * Builds a radio button whose label is a WIEditorPane tied to the wizard, in place of the label
 * the base class would create. The label draws the button's focus indicator itself: when the
 * underlying toggle button has focus, it paints a solid rectangle on X Windows, a dashed one on
 * Windows, and nothing on other platforms.
 */
package com.mathworks.instwiz;

import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.util.PlatformInfo;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.JTextComponent;

/**
 * ------------------------------------------------------------------- Class
 * WIMultilineRadioButton This class wraps MJMultilineRadioButton and it uses a
 * customized WIEditorPane
 * -------------------------------------------------------------------
 */
public class WIMultilineRadioButton extends MJMultilineRadioButton {

	private InstWizard app;
	private JToggleButton button;

	/*
	 * ------------------------------------------------------------------- Method
	 * WIMultilineRadioButton() Constructor
	 * -------------------------------------------------------------------
	 */
	public WIMultilineRadioButton(InstWizard app, String text) {
		super(text);
		this.app = app;
		// Kept so the label's paintBorder can ask whether the toggle button currently has focus.
		this.button = getButton();
	}

	/*
	 * ------------------------------------------------------------------- Method
	 * createLabel() Overrides a method in com.mathworks.mwswing
	 * .MJMultilineRadioButton
	 * -------------------------------------------------------------------
	 */
	@Override
	protected JTextComponent createLabel(String text, boolean isEnabled) {

		WIEditorPane pane;
		pane = new WIEditorPane(this.app, text) {

			@Override
			public void paintBorder(Graphics g) {
				// draw the focus indicator around the label
				if (button.hasFocus()) {
					// The X Windows indicator uses the look-and-feel's RadioButton.focus color and
					// starts one pixel down; the Windows one is dashed and starts three pixels
					// down, matching the label's top inset.
					if (PlatformInfo.isXWindows()) {
						g.setColor(UIManager.getColor("RadioButton.focus")); //$NON-NLS-1$
						g.drawRect(0, 1, getWidth() - 1, getHeight() - 2);

					} else if (PlatformInfo.isWindows()) {
						BasicGraphicsUtils.drawDashedRect(g, 0, 3,
								getWidth() - 1, getHeight() - 4);
					}
				}
			}
		};
		// Transparent so the radio button's own background shows behind the text.
		pane.setOpaque(false);

		// All platforms get 3 top, 1 bottom and 1 right inset; only Macintosh adds 2 pixels on the
		// left.
		pane.setBorder(PlatformInfo.isMacintosh() ? BorderFactory
				.createEmptyBorder(3, 2, 1, 1) : BorderFactory
				.createEmptyBorder(3, 0, 1, 1));
		return pane;
	}
}
