/*
 * Paints a fixed-size bar filled in proportion to where value lies between leftLimit and
 * rightLimit, with valueString centered on top. The size is computed once for the whole class from
 * the default font of a new MJProgressBar. Every instance uses that shared size for painting and
 * returns it from getSize, whatever bounds a layout assigns. The setters store a new value, string
 * or fill color and repaint only when it differs from the current one.
 */
package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJProgressBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

@SuppressWarnings("serial")
public class nnProgressBar extends MJComponent
{
  
  /**
   * Height is one line of the font plus 2 pixels, and width is fixed at 200. For example, a font
   * height of 16 gives a 200 by 18 bar.
   */
  private static final Dimension computeSize()
  {
    Dimension size = new Dimension();

    // Get font information
    
    Font font = new MJProgressBar().getFont();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    FontMetrics fontMetrics = toolkit.getFontMetrics(font);
    
    // Allow room for one line of this font

    int height = fontMetrics.getHeight();
    size.height = height + 2;
    
    // Width
    
    size.width = 200;
    
    // Return preferred size
    
    return size;
  }

  /**
   * Static, so computed at class load; getSize returns this one shared object itself.
   */
  private static final Dimension size = computeSize();
  private String valueString = "";
  private double leftLimit = 0.0;
  private double rightLimit = 1.0;
  private double value = 0.50;
  private Color color = new Color(35,255-20,35);
  /**
   * Black with alpha 24 of 255, a faint shade drawn along the right and bottom edges of the fill.
   */
  private static final Color dark = new Color(0,0,0,24);

  protected nnProgressBar(double leftLimit, double rightLimit, double value) {
    
    this.leftLimit = leftLimit;
    this.rightLimit = rightLimit;
    this.value = value;

    // Size
    
    setPreferredSize(size);
    // Making minimum, maximum and preferred sizes equal asks layouts to keep the bar at exactly
    // this size.
    setMinimumSize(size);
    setMaximumSize(size);
    setSize(size);
  }
    
  public Dimension getSize() { return size; }
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Painting
  
  public void update(Graphics graphics) { paint(graphics); }

  public void paint(Graphics graphics) {
      Graphics2D g2 = (Graphics2D) graphics;
      // For limits 0 and 10 and a value of 2.5, the fraction is 0.25. The fill width is then
      // (200-4)*0.25 = 49, where 4 leaves the 2-pixel margin inside the outlines on each side.
      double fraction = (value-leftLimit)/(rightLimit-leftLimit);
      int fillWidth = (int) ((size.width-4) * fraction);
      Font font = getFont();
      Rectangle2D bounds = font.getStringBounds(valueString,g2.getFontRenderContext());
      double textX = ((double)(size.width)-bounds.getWidth())/2.0;
      // Subtracting bounds.getY(), which is negative above the baseline, turns the centered box
      // top into a baseline. For height 18, text height 15 and y of -12, this gives 1.5+12 = 13.5,
      // drawn at 13.
      double textY = ((double)(size.height)-bounds.getHeight())/2.0 - bounds.getY();
      // Widths are reduced by one so the stroked outline stays inside the component; the inner
      // outline sits one pixel further in.
      Rectangle border = new Rectangle(0,0,size.width-1,size.height-1);
      Rectangle2D innerBorder = new Rectangle2D.Double(1,1,size.width-3,size.height-3);
      Rectangle2D fill = new Rectangle2D.Double(2,2,fillWidth,size.height-4);
      Line2D right = new Line2D.Double(fillWidth,2,fillWidth,size.height-4);
      Line2D bottom = new Line2D.Double(3,size.height-4,fillWidth,size.height-4);

      // Draw order matters: background, fill, shading, then the outlines, with the text last so it
      // stays readable over the fill.
      g2.setColor(Color.WHITE);
      g2.fill(border);
      g2.setColor(color);
      g2.fill(fill);
      g2.setColor(dark);
      g2.draw(right);
      g2.draw(bottom);
      g2.setColor(Color.LIGHT_GRAY);
      g2.draw(innerBorder);
      g2.setColor(Color.DARK_GRAY);
      g2.draw(border);
      g2.setFont(font);
      g2.setColor(Color.BLACK);
      g2.drawString(valueString,(int)(textX),(int)(textY));
  }

  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Accessors

  public void setValue(double value) {
    // Skipping equal values avoids repaints when the same value is set again.
    if (this.value == value) return;
    this.value = value;
    repaint();
  }

  public double getValue() { return value; }

  public void setString(String valueString) {
    if (this.valueString.equals(valueString)) return;
    this.valueString = valueString;
    repaint();
  }

  public void setColor(Color color) {
    if (this.color.equals(color)) return;
    this.color = color;
    repaint();
  }
}
