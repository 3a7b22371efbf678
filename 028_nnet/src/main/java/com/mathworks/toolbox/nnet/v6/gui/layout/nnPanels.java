/*
 * Builds Swing containers through static factories that wrap components in bordered, spaced,
 * aligned or scrolling panels, and also builds read-only text areas. On first use, the class
 * measures a packed label once to get pixel-per-character factors, which charsToPixels then
 * applies. Most builders create a fresh MJPanel, set a layout, add the given components in
 * argument order and return the panel. Composite builders reuse the simpler ones:
 * newIconDisplayTextArea, for example, nests column, stretchy-top and row panels. The only state
 * shared between calls is the two scale factors.
 */
package com.mathworks.toolbox.nnet.v6.gui.layout;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.nnImage2JComponent;
import com.mathworks.toolbox.nnet.v6.image.nnImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public final class nnPanels {
	
	/**
	 * Average pixel width of one character in the default label font, measured at class
	 * initialization.
	 */
	private static final double charWidthToPixels;
	/**
	 * Pixel height of one line of label text; it is not divided because the sample string is a
	 * single line.
	 */
	private static final double charHeightToPixels;
	
	/**
	 * pack() lays out the frame so the label receives its preferred size; without it getSize()
	 * would report zero and both factors would be zero.
	 */
	static
	{
		// Figure out the width of this character string
		// at the standard size, but in pixels.
		String s = "ABCDEFGHIJKLMNOPQRTSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		MJLabel label = new MJLabel(s);
		MJFrame frame = new MJFrame();
		frame.add(label);
		frame.pack();
		Dimension size = label.getSize();
		// The measured size is already held in size, so the frame's native resources can be
		// released before the factors are computed.
		frame.dispose();
		// Divides the total width by the string length; a 630-pixel label over the string's 63
		// characters gives 10.0 pixels per character.
		charWidthToPixels = size.getWidth()/s.length();
		charHeightToPixels = size.getHeight();
	}
	
	/**
	 * Treats width as a character count and height as a line count, then truncates each product
	 * toward zero; with factors 7.55 and 16, a 10x3 size becomes 75x48.
	 */
	public static final Dimension charsToPixels(Dimension size)
	{
		return new Dimension((int) (size.getWidth() * charWidthToPixels), (int) (size.getHeight() * charHeightToPixels));
	}
	
	// Separator
	
	public static final Component newSeparator()
	{
		return new JSeparator();
	}
	
	// Space
	
	public static final Component newSpace(int width, int height)
	{
		// A rigid area fixes its minimum, preferred and maximum sizes on both axes, unlike the
		// one-axis struts below.
		return Box.createRigidArea(new Dimension(width, height));
	}
	
	public static final Component newHSpace(int width)
	{
		return Box.createHorizontalStrut(width);
	}
	
	public static final Component newVSpace(int height)
	{
		return Box.createVerticalStrut(height);
	}
	
	// Image
	
	public static final Component newIconPanel(ImageIcon image)
	{
		return new MJLabel(image, SwingConstants.LEFT);
	}
	
	public static final Component newImagePanel(nnImage image)
	{
		return new nnImage2JComponent(image);
	}
	
	// Empty/White/Line/Titled Border
	
	public static final Container newBorderPanel(Border border, Component component)
	{
		// CENTER makes the component fill all of the panel inside the border's insets.
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(border);
		return panel;
	}
	
	public static final Container newEmptyBorderPanel(int top, int left, int bottom, int right, Component component)
	{
		return newBorderPanel(new EmptyBorder(top, left, bottom, right), component);
	}

	public static final Container newEmptyBorderPanel(int horizontal, int vertical, Component component)
	{
		// Vertical goes to top and bottom, horizontal to left and right, so (10, 5, c) gives top
		// 5, left 10, bottom 5, right 10.
		return newEmptyBorderPanel(vertical, horizontal, vertical, horizontal, component);
	}

	public static final Container newEmptyBorderPanel(int n, Component component)
	{
		return newEmptyBorderPanel(n, n, component);
	}
	
	public static final Container newWhiteBorderPanel(int i, Component component)
	{
		// A white MatteBorder of thickness i on all four sides.
		return newBorderPanel(new MatteBorder(i, i, i, i, Color.WHITE), component);
	}
	
	public static final Container newLineBorderPanel(Component component)
	{
		return newBorderPanel(nnBorders.newLineBorder(), component);
	}
	
	public static final Container newTitledBorderPanel(String text, Component component)
	{
		return newBorderPanel(nnBorders.newTitledBorder(text), component);
	}
	
	// Any Layout
	
	public static final Container newLayoutPanel(LayoutManager layout, Component component)
	{
		// Adds without a constraint; with a BorderLayout that places the component in CENTER.
		MJPanel panel = new MJPanel(layout);
		panel.add(component);
		return panel;
	}
	
	public static final Container newLayoutPanel(LayoutManager layout, Component component, Object constraint)
	{
		MJPanel panel = new MJPanel(layout);
		panel.add(component, constraint);
		return panel;
	}
	
	public static final Container newFixedSizePanel(Dimension size, Component component)
	{
		return newLayoutPanel(new nnFixedSizeLayout(size), component);
	}
	
	public static final MJScrollPane newScrollPanel(Component component)
	{
		MJScrollPane scrollPane = new MJScrollPane(component);
		// Resets both scroll bars so the view starts at its top-left corner.
		scrollPane.getHorizontalScrollBar().setValue(0);
		scrollPane.getVerticalScrollBar().setValue(0);
		return scrollPane;
	}

	public static final MJScrollPane newScrollPanel(Border border, Component component)
	{
		MJScrollPane scrollPane = newScrollPanel(component);
		// Draws the border around the viewport inside the scroll bars, not around the scroll pane
		// itself.
		scrollPane.setViewportBorder(border);
		return scrollPane;
	}
	
	public static final Component newMaxPanel(Component component)
	{
		return newLayoutPanel(new nnMaxSizeLayout(), component);
	}
	
	public static final Component newMaxHPanel(Component component)
	{
		return newLayoutPanel(new nnMaxWidthLayout(), component);
	}
	
	public static final Component newShrinkTopPanel(Component component)
	{
		// NORTH keeps the component at its preferred height and stretches it to full width,
		// leaving any spare height empty below it.
		return newLayoutPanel(new BorderLayout(), component, BorderLayout.NORTH);
	}
	
	public static Component newStretchyTopPanel(Component component)
	{
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(component, BorderLayout.NORTH);
		// nnStretchPanel has a 0x0 preferred size and an unbounded maximum, so in CENTER it takes
		// up all leftover space below the component.
		panel.add(new nnStretchPanel(), BorderLayout.CENTER);
		return panel;
	}
	
	public static final Component newTopPanel(Component component)
	{
		return newLayoutPanel(new BorderLayout(), component, BorderLayout.NORTH);
	}
	
	public static final Component newBottomPanel(Component component)
	{
		return newLayoutPanel(new BorderLayout(), component, BorderLayout.SOUTH);
	}
	
	public static final Component newLeftPanel(Component component)
	{
		// FlowLayout with zero gaps keeps the component at its preferred size, flush with the left
		// edge.
		return newLayoutPanel(new FlowLayout(FlowLayout.LEFT, 0, 0), component);
	}
	
	public static final Component newRightPanel(Component component)
	{
		return newLayoutPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0), component);
	}
	
	public static final Component newCenterHPanel(Component component)
	{
		return newLayoutPanel(new FlowLayout(FlowLayout.CENTER, 0, 0), component);
	}
	
	public static Component newStretchyLeftPanel(Component component)
	{
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(component, BorderLayout.WEST);
		panel.add(new nnStretchPanel(), BorderLayout.CENTER);
		return panel;
	}
	
	public static Container newTopBottomPanel(Component top, Component bottom)
	{
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(top, BorderLayout.NORTH);
		// Both components keep their preferred heights; any extra height stays as an empty gap
		// between them.
		panel.add(bottom, BorderLayout.SOUTH);
		return panel;
	}
	
	public static final Container newLeftRightPanel(Component left, Component right)
	{
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(left, BorderLayout.WEST);
		// Left and right keep their preferred widths; extra width opens up between them.
		panel.add(right, BorderLayout.EAST);
		return panel;
	}
	
	public static final Container newTopCenterPanel(Component top, Component center)
	{
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(top, BorderLayout.NORTH);
		panel.add(center, BorderLayout.CENTER);
		return panel;
	}
	
	public static final Container newTopCenterBottomPanel(Component top, Component center, Component bottom)
	{
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(top, BorderLayout.NORTH);
		panel.add(center, BorderLayout.CENTER);
		panel.add(bottom, BorderLayout.SOUTH);
		return panel;
	}
	
	public static final Container newRowPanel(Component... components)
	{
		MJPanel panel = new MJPanel();
		// BoxLayout needs its target container, so the panel has to exist before the layout can be
		// set.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		for (int i = 0; i < components.length; ++i)
			panel.add(components[i]);
		return panel;
	}
	
	public static final Container newRowPanel(int spacing, Component... components)
	{
		MJPanel panel = new MJPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		for (int i = 0; i < components.length; ++i)
		{
			// A strut goes only before the second and later items, so n components get n-1 gaps;
			// three components with spacing 5 give five children: c0, strut, c1, strut, c2.
			if (i > 0) panel.add(newHSpace(spacing));
			panel.add(components[i]);
		}
		return panel;
	}
	
	public static final Container newColumnPanel(Component... components)
	{
		MJPanel panel = new MJPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (int i = 0; i < components.length; ++i)
			panel.add(components[i]);
		return panel;
	}
	
	public static final Container newColumnPanel(int spacing, Component... components)
	{
		MJPanel panel = new MJPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (int i = 0; i < components.length; ++i)
		{
			if (i > 0) panel.add(newVSpace(spacing));
			panel.add(components[i]);
		}
		return panel;
	}
	
	public static final Container newLeftColumnPanel(Component... components)
	{
		MJPanel panel = new MJPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (int i = 0; i < components.length; ++i)
			panel.add(newLeftPanel(components[i]));
		return panel;
	}

	public static final Container newLeftColumnPanel(int spacing, Component... components)
	{
		MJPanel panel = new MJPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (int i = 0; i < components.length; ++i)
		{
			if (i > 0) panel.add(newVSpace(spacing));
			panel.add(newLeftPanel(components[i]));
		}
		return panel;
	}

	public static final Container newMaxHColumnPanel(Component... components)
	{
		MJPanel panel = new MJPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (int i = 0; i < components.length; ++i)
			panel.add(newMaxHPanel(components[i]));
		return panel;
	}

	public static final Container newGridRowPanel(Component... components)
	{
		// One row with one equal-width cell per component.
		MJPanel panel = new MJPanel(new GridLayout(1, components.length, 0, 0));
		for (int i = 0; i < components.length; ++i)
			panel.add(components[i]);
		return panel;
	}
	
	public static final Container newGridColumnPanel(Component... components)
	{
		// One column with one equal-height cell per component.
		MJPanel panel = new MJPanel(new GridLayout(components.length, 1, 0, 0));
		for (int i = 0; i < components.length; ++i)
			panel.add(components[i]);
		return panel;
	}
	
	public static final Container newGridPanel(int rows, int cols, int hgap, int vgap, Component... components)
	{
		// GridLayout throws IllegalArgumentException when rows and cols are both zero; if only one
		// is zero, the component count fixes it.
		MJPanel panel = new MJPanel(new GridLayout(rows, cols, hgap, vgap));
		for (int i = 0; i < components.length; ++i)
			panel.add(components[i]);
		return panel;
	}

	public static final Container newGridPanel(int rows, int cols, Component... components)
	{
		return newGridPanel(rows, cols, 0, 0, components);
	}

	public static final Container newTablePanel(int rows, int cols, int hGap, int vGap, Component... components)
	{
		MJPanel panel = new MJPanel(new nnTableLayout(rows, cols, hGap, vGap));
		for (int i = 0; i < components.length; ++i)
			panel.add(components[i]);
		return panel;
	}
	
	public static final Container newTablePanel(int rows, int cols, Component... components)
	{
		return newTablePanel(rows, cols, 0, 0, components);
	}

	
	// Text
	
	public static MJTextArea newWideDisplayTextArea(int rows)
	{
		// Columns are JTextArea column units, sized from the font's width of 'm', not from
		// charWidthToPixels.
		int columns = 56;
		return newDisplayTextArea(rows, columns);
	}
	
	public static MJTextArea newSkinnyDisplayTextArea(int rows)
	{
		int columns = 18;
		return newDisplayTextArea(rows, columns);
	}

	public static MJTextArea newDisplayTextArea(int rows)
	{
		int columns = 28;
		return newDisplayTextArea(rows, columns);
	}
	
	public static MJTextArea newDisplayTextArea(String text)
	{
		// With zero rows, the preferred height comes from the text's own line count rather than a
		// fixed number of rows.
		int rows = 0;
		MJTextArea textArea = newDisplayTextArea(rows);
		textArea.setText(text);
		return textArea;
	}

	private static MJTextArea newDisplayTextArea(int rows, int columns)
	{
		MJTextArea textArea = new MJTextArea(rows, columns);
		// Takes the font from a new label and the background from a new panel so the area looks
		// like static label text.
		textArea.setFont(new MJLabel().getFont());
		textArea.setBackground((new MJPanel()).getBackground());
		textArea.setEditable(false);
		// The column count fixes the width, so long text wraps at word boundaries instead of
		// widening the area.
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		return textArea;
	}
	
	public static Container newIconDisplayTextArea(String message, ImageIcon icon)
	{
		// One row is only the starting height; wrapped text increases the preferred height.
		int rows = 1;
		int columns = 28;
		MJTextArea textArea = newDisplayTextArea(rows, columns);
		textArea.setText(message);
		MJLabel label = new MJLabel("", icon, SwingConstants.LEFT);
		// Builds a row: the icon is pushed down 4 pixels and held at the top by the stretchy
		// panel, followed by an 8-pixel gap and then the text.
		return newRowPanel(
			newStretchyTopPanel(newColumnPanel(
				newVSpace(4),
				label
			)), 
			newHSpace(8),
			textArea
		);
	}
	
}
