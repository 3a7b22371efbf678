/*
 * Static helpers wrap given Swing components in new MJPanels or Boxes with a chosen layout,
 * margin, title or label, so screens are built from nested calls. Many overloads only fill in
 * defaults and forward to a fuller form, and labeled panels build on the aligned ones. Flow
 * layouts keep a child at preferred size and BorderLayout CENTER stretches it. An NNStretchPanel
 * in CENTER soaks up leftover space to pin a child to an edge. Since AWT gives a component one
 * parent, each component passed in leaves any container that held it.
 */
package com.mathworks.toolbox.nnet.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class NNLayout {
                      
  // NETWORK RENDERING
  
  public static final RenderingHints RENDERING_HINTS;

  static {
    // Nine key/value pairs are merged into one map with add(). The map is mutable and shared, so a
    // caller that put()s into it changes the hints every other user applies.
    RENDERING_HINTS = new RenderingHints(
        RenderingHints.KEY_ALPHA_INTERPOLATION,
        RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON));
    
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_COLOR_RENDERING,
        RenderingHints.VALUE_COLOR_RENDER_QUALITY));
    
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_DITHERING,
        RenderingHints.VALUE_DITHER_ENABLE));
    
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_FRACTIONALMETRICS,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON));
    
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BICUBIC));
    
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY));
    
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_STROKE_CONTROL,
        RenderingHints.VALUE_STROKE_PURE));
        
    RENDERING_HINTS.add(new RenderingHints(
        RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
  }
  
  /**
   * A null transform means identity, and the two true flags turn on antialiasing and fractional
   * metrics; drawTopCenteredString measures text with this context rather than with the Graphics
   * it draws on.
   */
  public static final FontRenderContext FONT_RENDER_CONTEXT;

  static { FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true); }

  // BORDERED PANELS
  
  public static MJPanel newEmptyBorderPanel(
      Component component, 
      int marginTop,
      int marginLeft,
      int marginBottom,
      int marginRight) {
    // A left-aligned FlowLayout with zero gaps keeps the component at its preferred size in the
    // top-left, so the only space around it comes from the EmptyBorder margins.
    final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.setBorder(new EmptyBorder(marginTop, marginLeft, marginBottom, marginRight));
    panel.add(component);
    return panel;
  }
  
  public static MJPanel newEmptyBorderPanel(
      Component component, 
      int marginX, 
      int marginY) {
    // Maps onto the top, left, bottom, right order of the full form, vertical margin first: (c,
    // 10, 4) becomes EmptyBorder(4, 10, 4, 10).
    return newEmptyBorderPanel(component, marginY, marginX, marginY, marginX);
  }
  
  public static MJPanel newEmptyBorderPanel(
      Component component, 
      int margin) {
    // One margin for all sides: (c, 6) forwards to (c, 6, 6) and ends as EmptyBorder(6, 6, 6, 6).
    return newEmptyBorderPanel(component, margin, margin);
  }
  

  
  public static MJPanel newStretchyEmptyBorderPanel(
      Component component, 
      int marginTop,
      int marginLeft,
      int marginBottom,
      int marginRight) {
    // In BorderLayout CENTER the component takes all the space inside the border and resizes with
    // the panel, unlike the flow form above.
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.setBorder(new EmptyBorder(marginTop, marginLeft, marginBottom, marginRight));
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }
  
  public static MJPanel newStretchyEmptyBorderPanel(
      Component component, 
      int marginX, 
      int marginY) {
    return newStretchyEmptyBorderPanel(component, marginY, marginX, marginY, marginX);
  }
  
  public static MJPanel newStretchyEmptyBorderPanel(
      Component component, 
      int margin) {
    return newStretchyEmptyBorderPanel(component, margin, margin);
  }
  

  
  public static MJPanel newTitledPanel(
      Component component, 
      String title) {
    final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // Uses the same zero-gap left flow as newEmptyBorderPanel, but the border comes from
    // nnBorders.newTitledBorder(title) rather than fixed margins.
    panel.setBorder(nnBorders.newTitledBorder(title));
    panel.add(component);
    return panel;
  }
  
  public static MJPanel newStretchyTitledPanel(
      Component component, 
      String title) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.setBorder(nnBorders.newTitledBorder(title));
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }
  
  // LABELED PANELS
  
  public static MJPanel newCenterLabeledPanel(
      Component component, 
      String text) {
    // The label sits in NORTH at its preferred height across the full width, with its text
    // centered; the component takes the remaining space.
    MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(new MJLabel(text, SwingConstants.CENTER), BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }

  public static MJPanel newLeftLabeledPanel(
      Component component, 
      String text,
      ImageIcon icon) {
    MJPanel panel = new MJPanel(new BorderLayout());
    // The left flow panel keeps the label at its preferred width against the left edge, so the
    // CENTER alignment passed to MJLabel has no spare width to act on.
    panel.add(newLeftPanel(new MJLabel(text, icon, SwingConstants.CENTER)), BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }
  
  public static MJPanel newCenterLabeledPanel(
      Component component, 
      String text,
      ImageIcon icon) {
    MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(new MJLabel(text, icon, SwingConstants.CENTER), BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }
  
  public static MJPanel newRightLabeledPanel(
      Component component, 
      String text,
      ImageIcon icon) {
    MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(newRightPanel(new MJLabel(text, icon, SwingConstants.CENTER)), BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }
  
  // ALIGNED PANELS
  
  public static MJPanel newLeftPanel(Component component) { return newLeftPanel(component, 0); }
  
  /**
   * The single-component overloads chain with zero defaults: newLeftPanel(c) is newLeftPanel(c, 0,
   * 0).
   */
  public static MJPanel newLeftPanel(Component component, int hgap) { return newLeftPanel(component, hgap, 0); }
  
  /**
   * FlowLayout applies hgap and vgap at the container edges as well as between children, so hgap 5
   * also leaves 5 pixels before the first component.
   */
  public static MJPanel newLeftPanel(Component component, int hgap, int vgap) {
    final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT, hgap, vgap));
    panel.add(component);
    return panel;
  }
  
  public static MJPanel newLeftPanel(Component c1, Component c2, int hgap, int vgap) {
    final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT, hgap, vgap));
    panel.add(c1);
    panel.add(c2);
    return panel;
  }
  
  public static MJPanel newLeftPanel(Component c1, Component c2) {
    // Built on the zero-gap form, so c1 and c2 sit side by side with no gap; FlowLayout moves c2
    // to a new row when the panel is narrower than both.
    final MJPanel panel = newLeftPanel(c1);
    panel.add(c2);
    return panel;
  }
  
  public static MJPanel newLeftPanel(Component c1, Component c2, Component c3) {
    final MJPanel panel = newLeftPanel(c1, c2);
    panel.add(c3);
    return panel;
  }
  
  public static MJPanel newCenterPanel(Component component) {
    // A centered FlowLayout with zero gaps keeps the component at its preferred size, centered
    // along the top of the panel.
    final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    panel.add(component);
    return panel;
  }
  
  public static MJPanel newRightPanel(Component component) {
    final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    panel.add(component);
    return panel;
  }
  
  public static MJPanel newRightPanel(Component c1, Component c2) {
    final MJPanel panel = newRightPanel(c1);
    panel.add(c2);
    return panel;
  }
  
  public static MJPanel newRightPanel(Component c1, Component c2, Component c3) {
    final MJPanel panel = newRightPanel(c1, c2);
    panel.add(c3);
    return panel;
  }
  
  // STRETCHY PANELS
  
  public static MJPanel newStretchyLeftPanel(Component component) {
    // BorderLayout gives the WEST component its preferred width and the rest to the NNStretchPanel
    // in CENTER, which prefers 0x0, so the component stays pinned left.
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(component, BorderLayout.WEST);
    panel.add(new NNStretchPanel(), BorderLayout.CENTER);
    return panel;
  }
  
  public static MJPanel newStretchyRightPanel(Component component) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(component, BorderLayout.EAST);
    panel.add(new NNStretchPanel(), BorderLayout.CENTER);
    return panel;
  }
  
  /**
   * NORTH keeps the component at its preferred height but stretches it to full width; the stretch
   * panel takes the extra height below.
   */
  public static MJPanel newStretchyTopPanel(Component component) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(component, BorderLayout.NORTH);
    panel.add(new NNStretchPanel(), BorderLayout.CENTER);
    return panel;
  }
  
  public static MJPanel newStretchyBottomPanel(Component component) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(component, BorderLayout.SOUTH);
    panel.add(new NNStretchPanel(), BorderLayout.CENTER);
    return panel;
  }
  
  public static MJPanel newStretchyTopLeftPanel(Component component) {
    // The left-pinned panel is itself pinned to the top, so the component keeps its preferred
    // width and height and stays in the top-left corner.
    final MJPanel panel = newStretchyLeftPanel(component);
    return newStretchyTopPanel(panel);
  }
  
  // RAW PANELS
  
  public static MJPanel newLeftRightPanel(Component left, Component right) {
    // With no CENTER child, extra width stays empty between the two; both are stretched to the
    // panel's height.
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(left, BorderLayout.WEST);
    panel.add(right, BorderLayout.EAST);
    return panel;
  }
  
  /**
   * Wrapping center in a zero-gap centered flow panel keeps it at preferred size and centered in
   * the width left between left and right; newLeftCenterRight builds the same layout.
   */
  public static MJPanel newLeftCenteredRightPanel(Component left, Component center, Component right) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(left, BorderLayout.WEST);
    panel.add(newCenterPanel(center), BorderLayout.CENTER);
    panel.add(right, BorderLayout.EAST);
    return panel;
  }
  
  public static MJPanel newTopBottomPanel(Component top, Component bottom) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(top, BorderLayout.NORTH);
    panel.add(bottom, BorderLayout.SOUTH);
    return panel;
  }
  
  public static MJPanel newTopCenterPanel(Component top, Component center) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(top, BorderLayout.NORTH);
    panel.add(center, BorderLayout.CENTER);
    return panel;
  }
  
  public static MJPanel newCenterBottomPanel(Component center, Component bottom) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(center, BorderLayout.CENTER);
    panel.add(bottom, BorderLayout.SOUTH);
    return panel;
  }

  public static MJPanel newLeftCenterRight(Component left, Component center, Component right) {
    final MJPanel panel = new MJPanel(new BorderLayout());
    panel.add(left, BorderLayout.WEST);
    panel.add(newCenterPanel(center), BorderLayout.CENTER);
    panel.add(right, BorderLayout.EAST);
    return panel;
  }
  
  // VERTICAL PANELS
  
  public static Box newLeftVPanel(Component... components) {
    // Each component gets its own left-aligned flow row stacked in a vertical Box; an empty
    // argument list yields an empty Box.
    final Box box = Box.createVerticalBox();
    
    for (int i = 0; i < components.length; ++i) {
      box.add(newLeftPanel(components[i]));
    }
    
    return box;
  }
  
  public static Box newCenteredVPanel(Component... components) {
    final Box box = Box.createVerticalBox();
    
    for (int i = 0; i < components.length; ++i) {
      box.add(newCenterPanel(components[i]));
    }

    return box;
  }
  
  /**
   * A call with exactly five components picks this overload over the varargs one, since Java
   * prefers fixed-arity methods, and it builds the same box.
   */
  public static Box newCenteredVPanel(Component c1, Component c2, Component c3, Component c4, Component c5) {
    final Box box = Box.createVerticalBox();

    box.add(newCenterPanel(c1));
    box.add(newCenterPanel(c2));
    box.add(newCenterPanel(c3));
    box.add(newCenterPanel(c4));
    box.add(newCenterPanel(c5));
    
    return box;
  }
  
  public static Box newVPanel(Component... components) {
    final Box box = Box.createVerticalBox();
    
    for (int i = 0; i < components.length; ++i) {
      // Components go in unwrapped, so their own sizes and alignments decide how BoxLayout places
      // them.
      box.add(components[i]);
    }
    
    return box;
  }

  // HORIZONTAL PANELS
  
  public static Box newHPanel(Component... components) {
    final Box box = Box.createHorizontalBox();
    
    for (int i = 0; i < components.length; ++i) {
      box.add(components[i]);
    }
    
    return box;
  }

  // TEXT DRAWING
  
  public static void drawTopCenteredString(Graphics g, Font f, String text, int x, int y) {
    // getStringBounds gives bounds relative to the baseline origin, with getY negative for the
    // ascent. Subtracting half the width centers the text on x, and y - getY puts the top of the
    // bounds at y. For width 40, getX 0, getY -12 and (x, y) = (100, 20), the string is drawn at
    // (80, 32); the casts drop fractions.
    Rectangle2D rect = f.getStringBounds(text, NNLayout.FONT_RENDER_CONTEXT);
    final double letterWidth = rect.getWidth();
    final double index0 = x + ((rect.getX())) - letterWidth / 2.0;
    final double index1 = y - rect.getY();
    g.setFont(f);
    g.drawString(text, (int)index0, (int)index1);
  }

  // DESCRIPTION
  
  public static Box newIconDisplayTextArea(final String description, final ImageIcon icon) {
    // The icon is pinned to the top of its column, so a description that wraps over several lines
    // grows downward beside it; an 8-pixel strut separates icon from text.
    MJTextArea ta = newDisplayTextArea(1, 28);
    ta.setText(description);
    MJLabel iconLabel = new MJLabel("", icon, SwingConstants.LEFT);
    MJPanel leftTopPanel = newStretchyTopPanel(iconLabel);
    return newHPanel(leftTopPanel, Box.createHorizontalStrut(8), ta);
  }
  
  public static MJTextArea newWideDisplayTextArea(int rows) {
    // Column counts set the preferred width: 56 here, 28 for the default form, 18 for the skinny
    // form.
    return newDisplayTextArea(rows, 56);
  }
  
  public static MJTextArea newSkinnyDisplayTextArea(int rows) {
    return newDisplayTextArea(rows, 18);
  }

  public static MJTextArea newDisplayTextArea(int rows) {
    return newDisplayTextArea(rows, 28);
  }
  
  public static MJTextArea newDisplayTextArea(String text) {
    MJTextArea ta = newDisplayTextArea(0);
    ta.setText(text);
    return ta;
  }
  
  private static MJTextArea newDisplayTextArea(int rows, int columns) {
    final MJTextArea area = new MJTextArea(rows, columns);
    // Font and background are copied from a fresh MJLabel and MJPanel, so the read-only,
    // word-wrapped area reads as label text on a panel background; two throwaway components are
    // made per call.
    area.setFont(new MJLabel().getFont());
    area.setBackground(new MJPanel().getBackground());
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    return area;
  }
  
  // SPACING
  
  public static Component hSpace(final int width) { return Box.createHorizontalStrut(width); }
  
  public static Component vSpace(final int height) { return Box.createVerticalStrut(height); }
  
}
