/*
 * Static drawing helpers with no instance state: shared rendering hints, translucent highlight and
 * shadow colours, and a font render context, used by methods that draw lofted text, glows,
 * bevelled rectangle edges, recessed ellipses, line outlines and drop shadows onto a caller's
 * Graphics2D. Most methods change the graphics colour and leave it changed; the stroke and
 * translations they alter are put back before returning.
 */
package com.mathworks.toolbox.nnet.v6.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * A variety of useful convenience functions to greatly
 * simplify the tedious actual painting processes.
 */
public final class nnPainting
{
    public static final RenderingHints RENDERING_HINTS;
    /**
     * Built once when the class loads; each pair asks for quality over speed, so the set can be
     * handed to a Graphics2D in one call.
     */
    static
    {
        // A null map gives an empty hint set, which the following adds then fill one key at a
        // time.
        RenderingHints generic = new RenderingHints(null);
        generic.add(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY));
        generic.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON));
        generic.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_QUALITY));
        generic.add(new RenderingHints(RenderingHints.KEY_DITHERING,
                    RenderingHints.VALUE_DITHER_ENABLE));
        generic.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON));
        generic.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC));
        generic.add(new RenderingHints(RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY));
        generic.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL,
                    RenderingHints.VALUE_STROKE_PURE));
        generic.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
            
        RENDERING_HINTS = generic;
    }
    
    
    //////////////////
    // Covers
    ////////////////
    
    
    /**
     * Shading gradients to add highlight
     * and shadow to drawings.
     */
    public static final Color hilightColor = new Color(255, 255, 255, 24);
    /**
     * Both alphas are low, so one pass only faintly tints; repeated draws in the same spot build
     * up.
     */
    public static final Color shadowColor = new Color(0, 0, 0, 20);
    
    
    //////////////////
    // Strings
    ////////////////
    
    
    public static final FontRenderContext FONT_RENDER_CONTEXT =
        new FontRenderContext(null, true, true);
        
    
    // Draw a string with Y coordinate equal to the ascent, instead of
    // the baseline like the standard method.
    public static void drawRaisedStringAscent(Graphics2D g2, String string, int x, int y, Color color)
    {
        // The null transform in FONT_RENDER_CONTEXT means identity, so the ascent is measured at
        // the font's own size, not as scaled by g2.
        float ascent = g2.getFont().getLineMetrics(string, FONT_RENDER_CONTEXT).getAscent();
        // Moving the baseline down by the ascent puts the glyph tops at y; with y = 20 and an
        // ascent of 11.7, the baseline becomes (int) 31.7 = 31.
        drawRaisedString(g2, string, x, (int) (y + ascent), color);
    }
    
    
    // Draw a string with a highlight/shadow to make it appear lofted off the surface.
    public static void drawRaisedString(Graphics2D g2, String string, int x, int y, Color color)
    {
        // Highlight up and left and shadow down and right go under the text first; the second pair
        // is drawn over the coloured text and tints its edges.
        g2.setColor(hilightColor);
        g2.drawString(string, x - 1, y - 1);
        
        g2.setColor(shadowColor);
        g2.drawString(string, x + 2, y + 2);
        
        g2.setColor(color);
        g2.drawString(string, x, y);
        
        g2.setColor(hilightColor);
        g2.drawString(string, x - 1, y - 1);
        
        g2.setColor(shadowColor);
        g2.drawString(string, x + 1, y + 1);
    }
    
    
    //////////////////
    // Glows
    ////////////////
    
    public static void drawGlow(Graphics2D g2, Shape shape, Color color, float width)
    {
        // The stroke is saved for restoring at the end; the colour is left set to the glow colour.
        Stroke stroke = g2.getStroke();
        g2.setColor(color);
        // Three passes at width, width - 4 and width - 8 build up the colour toward the centre
        // line. The width must be at least 8, or BasicStroke rejects the negative width.
        g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(shape);
        g2.setStroke(new BasicStroke(width - 4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(shape);
        g2.setStroke(new BasicStroke(width - 8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(shape);
        g2.setStroke(stroke);
    }


    public static void drawGlow(Graphics2D g2, Shape shape, Color color)
    {
        // The default width of 18 gives passes at widths 18, 14 and 10.
        drawGlow(g2, shape, color, 18f);
    }
    
    
    //////////////////
    // Rectangle Edge
    ////////////////
    
    public static void drawShadedRectangleEdge(Graphics2D g2, Rectangle rect)
    {
        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;
        // Top and left edges are light and bottom and right dark, which makes the rectangle look
        // raised.
        g2.setColor(new Color(255, 255, 255, 128));
        // The -1 keeps the lines on the last pixel row and column inside the rectangle; for x = 10
        // and w = 5 they end at 14.
        g2.drawLine(x, y, x + w - 1, y);
        g2.drawLine(x, y, x, y + h - 1);
        g2.setColor(new Color(  0,   0,   0, 128));
        g2.drawLine(x + w - 1, y + h - 1, x + w - 1, y);
        g2.drawLine(x + w - 1, y + h - 1, x, y + h - 1);
    }
    
    
    //////////////////
    // Ellipse
    ////////////////
    
    
    public static void paintLoweredEllipse(Graphics2D g2, Ellipse2D bounds, double thickness, Color fillColor)
    {
        double x = bounds.getX();
        double y = bounds.getY();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        
        // Draw ellipsoid outline, filled with background color.
        g2.setColor(fillColor);
        g2.fill(bounds);
        
        // Shade surface of outline.
        Arc2D.Double arc;

        // Arc angles start at three o'clock and run counterclockwise on screen, so 45 to 225
        // degrees darkens the upper-left half and the next arc lightens the lower-right half,
        // which makes the ellipse look sunk.
        arc = new Arc2D.Double(x, y, width, height, 45, 180, Arc2D.PIE); 
        g2.setColor(new Color(0, 0, 0, 64));
        g2.fill(arc);

        arc = new Arc2D.Double(x, y, width, height, 225, 180, Arc2D.PIE);
        g2.setColor(new Color(255, 255, 255, 64));
        g2.fill(arc);
        
        // Recreate ellipse with background color to create ellipsoid border.
        Ellipse2D.Double ellipse = new Ellipse2D.Double(x + thickness,
                                                        y + thickness,
                                                        width - 2.0f * thickness,
                                                        height - 2.0f * thickness);
        // Filling the inset ellipse hides the shading except in a ring thickness wide; a 40 by 40
        // ellipse with thickness 3 is refilled as 34 by 34 starting 3 in.
        g2.setColor(fillColor);
        g2.fill(ellipse);
    }
    
    
    //////////////////
    // Lines
    ////////////////
    
    public static Shape newLineShape(Point p0, Point p1, int lineWidth)
    {
        // Near and far widths of +lineWidth and -lineWidth give a band 2 * lineWidth wide centred
        // on the segment.
        return newLineShape(p0, p1, lineWidth, -lineWidth);
    }
    
    public static Shape newLineShape(Point p0, Point p1, int widthNear, int widthFar)
    {
        double xi = p0.x;
        double yi = p0.y;
        double xj = p1.x;
        double yj = p1.y;
        
        double dx = xj - xi;
        double dy = yj - yi;
        
        // Create outline.
        double angle = Math.atan2(dy, dx) - Math.PI / 2.0;
        // The angle is the segment direction turned back a quarter turn, so these offsets run
        // perpendicular to it. For p0 (0,0), p1 (10,0) and widths 2 and -2, the angle is -pi/2 and
        // the outline is (0,-2), (0,2), (10,2), (10,-2).
        double dxWidthNear = Math.cos(angle) * widthNear;
        double dxWidthFar = Math.cos(angle) * widthFar;
        double dyWidthNear = Math.sin(angle) * widthNear;
        double dyWidthFar = Math.sin(angle) * widthFar;
        GeneralPath path = new GeneralPath();
        
        path.moveTo((float) (xi + dxWidthNear), (float) (yi + dyWidthNear));
        path.lineTo((float) (xi + dxWidthFar), (float) (yi + dyWidthFar));
        path.lineTo((float) (xj + dxWidthFar), (float) (yj + dyWidthFar));
        path.lineTo((float) (xj + dxWidthNear), (float) (yj + dyWidthNear));
        
        path.closePath();
        
        return path;
    }
    
    
    //////////////////
    // Shadows
    ////////////////
    public static void paintShadow(Graphics2D g2, Shape shape, Point shadowOffset)
    {
        // The integer offset is undone exactly by the translate at the end; the colour stays set
        // to the shadow black.
        g2.translate(shadowOffset.x, shadowOffset.y);
        g2.setColor(new Color(0, 0, 0, 48));
        g2.fill(shape);
        g2.translate(-shadowOffset.x, -shadowOffset.y);
    }
}
