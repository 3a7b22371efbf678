/*
 * Builds each predefined transfer function through a private constructor that records it in a
 * shared list, and paints a small icon for each one. paint chooses a drawing routine by exact
 * match on mFileName and falls back to the letter F. Curve icons are paths inside a 24-by-24 box
 * centered on the origin, handed to nnSymbols.paintTransferCurveSymbol. Bar-chart icons transform
 * the Graphics2D themselves and undo the transform afterward. get looks a function up by its
 * M-file name.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Vector;

public class nnTransferFunction extends nnModule
{
    /**
     * Must stay above the constants, because each constant's constructor appends to it during
     * static initialization and would otherwise find a null list.
     */
    public static final Vector<nnTransferFunction> ALL = new Vector();
    
    /**
     * Private, so ALL holds exactly the thirteen constants below, in declaration order.
     */
    private nnTransferFunction(String name, String mFileName)
    {
        super(name, mFileName);
	ALL.add(this);
    }
    
    public void paint(Graphics2D g)
    {
	// Names are matched exactly and case-sensitively. netinv and radbas fall back to the F glyph
	// like any unmatched name, and a new constant needs its own branch here to get a distinct
	// icon.
	if      (mFileName.equals("compet" )) { paintCompet(g); }
	else if (mFileName.equals("hardlim")) { paintHardlim(g); }
	else if (mFileName.equals("hardlims")) { paintHardlims(g); }
	else if (mFileName.equals("logsig" )) { paintLogsig(g); }
	else if (mFileName.equals("netinv" )) { nnSymbols.paintStringSymbol(g, "F"); }
	else if (mFileName.equals("poslin" )) { paintPoslin(g); }
	else if (mFileName.equals("purelin" )) { paintPurelin(g); }
	else if (mFileName.equals("radbas" )) { nnSymbols.paintStringSymbol(g, "F"); }
	else if (mFileName.equals("satlin" )) { paintSatlin(g); }
	else if (mFileName.equals("satlins" )) { paintSatlins(g); }
	else if (mFileName.equals("softmax" )) { paintSoftmax(g); }
	else if (mFileName.equals("softmaxs" )) { paintSoftmaxs(g); }
	else if (mFileName.equals("tansig" )) { paintTansig(g); }
	else if (mFileName.equals("tribas" )) { paintTribas(g); }
	else                                  { nnSymbols.paintStringSymbol(g, "F"); }
    }
    
    /**
     * Scans ALL in order and returns the first entry whose mFileName equals the argument, or null
     * if none matches. For example, get("tansig") returns TANSIG, while get("TANSIG") returns
     * null.
     */
    public static nnTransferFunction get(String mFileName)
    {
        for (int i=0; i<ALL.size(); i++)
	{
	    nnTransferFunction tf = ALL.get(i);
	    if (tf.mFileName.equals(mFileName))
	    {
	        return tf;
	    }
	}
        return null;
    }

    /* Transfer function implementations */
    
    public static final nnTransferFunction COMPET   = new nnTransferFunction("Competitive","compet");
    public static final nnTransferFunction HARDLIM  = new nnTransferFunction("Hard Limit","hardlim");
    public static final nnTransferFunction HARDLIMS = new nnTransferFunction("Symmetric Hard Limit","hardlims");
    public static final nnTransferFunction LOGSIG   = new nnTransferFunction("Sigmoid","logsig");
    public static final nnTransferFunction NETINV   = new nnTransferFunction("Inverse","netinv");
    public static final nnTransferFunction POSLIN   = new nnTransferFunction("Positive Linear","poslin");
    public static final nnTransferFunction PURELIN  = new nnTransferFunction("Linear","purelin");
    public static final nnTransferFunction RADBAS   = new nnTransferFunction("Radial Basis","radbas");
    public static final nnTransferFunction SATLIN   = new nnTransferFunction("Saturating Linear","satlin");
    public static final nnTransferFunction SATLINS  = new nnTransferFunction("Symmetric Saturating Linear","satlins");
    public static final nnTransferFunction SOFTMAX  = new nnTransferFunction("Soft Maximum","softmax");
    public static final nnTransferFunction TANSIG   = new nnTransferFunction("Symmetric Sigmoid","tansig");
    public static final nnTransferFunction TRIBAS   = new nnTransferFunction("Triangle Basis","tribas");
    
/**** PAINT FUNCTIONS ****/

    private static void paintCompet(Graphics2D g)
    {
	// After the flip, translating by -12 puts the origin at the bottom-left of the 24-unit box, so
	// bars grow upward from a baseline at y=2.
	g.scale(1,-1);
	g.translate(-12,-12);
	
	g.setColor(Color.black);
	g.setStroke(new BasicStroke(1));
	// Bars at x = 2, 7, 12, 17 and 22 rise to heights 22, 18, 14, 10 and 6, forming a descending
	// staircase.
	g.draw(new Line2D.Double(0,2,24,2));
	g.draw(new Line2D.Double(2,2,2,22));
 	g.draw(new Line2D.Double(7,2,7,18));
	g.draw(new Line2D.Double(12,2,12,14));
	g.draw(new Line2D.Double(17,2,17,10));
 	g.draw(new Line2D.Double(22,2,22,6));
	
	g.setColor(new Color(240,0,0));
 	// Each 4-unit ellipse is centered 2 units past its corner. The first dot sits at (2,24) above
 	// the tallest bar, and the other four sit at y=2 on the baseline, so only one output wins.
 	g.fill(new Ellipse2D.Double(0,22,4,4));
	g.fill(new Ellipse2D.Double(5,0,4,4));
	g.fill(new Ellipse2D.Double(10,0,4,4));
	g.fill(new Ellipse2D.Double(15,0,4,4));
	g.fill(new Ellipse2D.Double(20,0,4,4));

	// Undoes the transform in reverse order (translate, then scale), leaving the caller's
	// transform as it was but with a red color and a width-1 stroke.
	g.translate(12,12);
	g.scale(1,-1);
    }
    
    private static void paintHardlim(Graphics2D g)
    {
        GeneralPath path = new GeneralPath();
        path.moveTo(-12, 0);
        path.lineTo(0,0);
	path.lineTo(0,10);
	path.lineTo(12,10);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
    
    private static void paintHardlims(Graphics2D g)
    {
        GeneralPath path = new GeneralPath();
        path.moveTo(-12, -10);
        path.lineTo(0,-10);
	path.lineTo(0,10);
	path.lineTo(12,10);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
    
    private static void paintLogsig(Graphics2D g)
    {
        GeneralPath path = new GeneralPath();
        path.moveTo(-12,0);
	path.lineTo(-10,0);
	// The two cubic curves meet at (0,4), halfway between the flat levels 0 and 8, which gives an
	// S-shape.
	path.curveTo(-6,0,-2,3,0,4);
	path.curveTo(2,5,6,8,10,8);
	path.lineTo(12,8);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
    
    private static void paintPoslin(Graphics2D g)
    {
        GeneralPath path = new GeneralPath();
        path.moveTo(-12,0);
	path.lineTo(0,0);
	path.lineTo(12,12);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
    
    private static void paintPurelin(Graphics2D g)
    {
	// A single diagonal through the origin spans the whole box, from (-12,-12) to (12,12).
	nnSymbols.paintTransferCurveSymbol(g,new Line2D.Double(-12,-12,12,12));
    }
    
    private static void paintSatlin(Graphics2D g)
    {
        GeneralPath path = new GeneralPath();
        // Flat at 0 up to x=-8, linear up to (8,8), then flat.
        path.moveTo(-12,0);
	path.lineTo(-8,0);
	path.lineTo(8,8);
	path.lineTo(12,8);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
    
    private static void paintSatlins(Graphics2D g)
    {
        GeneralPath path = new GeneralPath();
        // Like satlin, but it saturates at -8 on the left, so the ramp from (-8,-8) to (8,8)
        // passes through the origin.
        path.moveTo(-12,-8);
	path.lineTo(-8,-8);
	path.lineTo(8,8);
	path.lineTo(12,8);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
    
    private static void paintSoftmax(Graphics2D g)
    {
	g.scale(1,-1);
	g.translate(-12,-12);
	
	g.setColor(Color.black);
	g.setStroke(new BasicStroke(1));
	g.draw(new Line2D.Double(0,2,24,2));
	g.draw(new Line2D.Double(2,2,2,22));
 	g.draw(new Line2D.Double(7,2,7,18));
	g.draw(new Line2D.Double(12,2,12,14));
	g.draw(new Line2D.Double(17,2,17,10));
 	g.draw(new Line2D.Double(22,2,22,6));
	
	g.setColor(new Color(240,0,0));
 	g.fill(new Ellipse2D.Double(0,22,4,4));
	// Uses the same bars as paintCompet, but the dots are centered at y = 24, 10, 5, 3 and 2,
	// shrinking gradually instead of showing one winner.
	g.fill(new Ellipse2D.Double(5,8,4,4));
	g.fill(new Ellipse2D.Double(10,3,4,4));
	g.fill(new Ellipse2D.Double(15,1,4,4));
	g.fill(new Ellipse2D.Double(20,0,4,4));

	g.translate(12,12);
	g.scale(1,-1);
    }
    
    private static void paintSoftmaxs(Graphics2D g)
    {
	g.scale(1,-1);
	g.translate(-12,-12);
	
	g.setColor(Color.black);
	g.setStroke(new BasicStroke(1));
	// The baseline moves to y=12, so the first three bars reach 10, 6 and 2 units up and the last
	// two reach 2 and 6 units down.
	g.draw(new Line2D.Double(0,12,24,12));
	g.draw(new Line2D.Double(2,12,2,22));
 	g.draw(new Line2D.Double(7,12,7,18));
	g.draw(new Line2D.Double(12,12,12,14));
	g.draw(new Line2D.Double(17,12,17,10));
 	g.draw(new Line2D.Double(22,12,22,6));
	
	g.setColor(new Color(240,0,0));
 	g.fill(new Ellipse2D.Double(0,22,4,4));
	g.fill(new Ellipse2D.Double(5,8,4,4));
	g.fill(new Ellipse2D.Double(10,3,4,4));
	g.fill(new Ellipse2D.Double(15,1,4,4));
	g.fill(new Ellipse2D.Double(20,0,4,4));

	g.translate(12,12);
	g.scale(1,-1);
    }

    private static void paintTansig(Graphics2D g)
    {
	GeneralPath path = new GeneralPath();
	path.moveTo(-12,-8);
	path.lineTo(-10,-8);
	// The curves pass through the origin between flat levels -8 and 8, a symmetric counterpart of
	// the logsig shape.
	path.curveTo( -6,-8, -2,-2, 0, 0);
	path.curveTo(  2, 2,  6, 8,10, 8);
	path.lineTo( 12, 8);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
    
    private static void paintTribas(Graphics2D g)
    {
	GeneralPath path = new GeneralPath();
	// Peaks at (0,10) and falls to 0 at x = -10 and x = 10.
	path.moveTo(-12,0);
	path.lineTo(-10,0);
	path.lineTo(0,10);
	path.lineTo(10,0);
	path.lineTo(12,0);
	nnSymbols.paintTransferCurveSymbol(g, path);
    }
}
