package com.mathworks.instwiz;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.MaskFormatter;

public class ActivationKeyField extends JFormattedTextField {
	
	private final WIPanel fPanel;

	public ActivationKeyField(WIPanel panel, final String mask) {
		final InstWizard app = panel.getApp();
		
		fPanel = panel;
		
        // Set the formatter factory.
		setFormatterFactory(new AbstractFormatterFactory() {
			public AbstractFormatter getFormatter(JFormattedTextField tf) {
				MaskFormatter maskFmtr = new MaskFormatter();
				try {
					// If the mask does not parse, the exception is reported and a MaskFormatter
					// with no mask is returned, so the field always gets a formatter.
					maskFmtr = new MyFormatter(mask);
				} catch (ParseException pe) {
					app.exception(pe, false);
				}				
				return maskFmtr;
			}
		});
		
        // Set the behaviour when focus is lost.
		setFocusLostBehavior(JFormattedTextField.PERSIST);
		
        // Use a monospaced font with the style and size of the default text field font.
		FontUIResource fontUI = (FontUIResource) UIManager.get("TextField.font");
		// The cast requires the look and feel to store TextField.font as a FontUIResource; any
		// other type throws ClassCastException.
		int fontStyle = fontUI.getStyle();
		int fontSize = fontUI.getSize();
		Font font = new Font(Font.MONOSPACED, fontStyle, fontSize);
		setFont(font);
		
        // Determine the proper preferred size of this field.  
        // Use the height from the default preferred size.
		Dimension dim = getPreferredSize();
		double h = dim.getHeight();
		
        // Use the width of the mask.
		Graphics2D g = (Graphics2D) app.getGraphics();
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		Insets insets = getInsets();
		// A monospaced font makes the mask's width match any key of the same length. For example,
		// 10 characters at 7 px, with insets 2 and 2, give 70 + 4 + 1 = 75.
		int w = fm.stringWidth(mask) + insets.left + insets.right + 1;
		g.dispose();
		
        // Set the preferred size.
		dim = new Dimension(w, (int) h);
		setPreferredSize(dim);
		
	}
	
    /**
     * Override commitEdit so that pressing return triggers the next action.
     */
    public void commitEdit() throws ParseException {
    	super.commitEdit();
		// The Next click runs only if super.commitEdit() returns without a ParseException, so
		// invalid text never advances.
		fPanel.getNextButton().doClick();
    }
	
	private static class MyFormatter extends MaskFormatter {
		
		MyFormatter(String mask) throws ParseException {
			super(mask);
		}
		
		protected void invalidEdit() {
			// Beep for invalid keystrokes.
			Toolkit.getDefaultToolkit().beep();
		}
		
	}
	
}
