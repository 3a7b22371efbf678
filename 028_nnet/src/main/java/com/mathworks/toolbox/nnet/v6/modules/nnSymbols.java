/*
 * Shared drawing helpers that paint either a centered text glyph or a transfer-function curve over
 * axes, with the origin taken as the glyph's center.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import com.mathworks.toolbox.nnet.v6.diagram.nnDiagramStyle;
import com.mathworks.toolbox.nnet.v6.image.nnAlignCenterImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;

public class nnSymbols
{  
    public static void paintStringSymbol(Graphics2D g, String s)
    {
        new nnAlignCenterImage(new nnStringImage(s, nnDiagramStyle.FONT, Color.BLACK)).paint(g);
    }
    
    public static void paintTransferCurveSymbol(Graphics2D g, Shape path)
    {
        // Flipping y makes positive values point up, so paths can be written in math orientation.
        // The second flip restores the caller's transform, but the color is left black and the
        // stroke is reset to width 1.
        g.scale(1,-1);
	g.setColor(Color.white);
	g.draw(new Line2D.Double(-12,0,12,0));
	g.draw(new Line2D.Double(0,-12,0,12));
	g.setColor(Color.black);
	g.setStroke(new BasicStroke(1.5F));
        g.draw(path);
        g.scale(1,-1);
        g.setStroke(new BasicStroke(1));
    }
}
