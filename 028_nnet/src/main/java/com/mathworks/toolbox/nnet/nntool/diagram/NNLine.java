/*
 * Draws a polyline through grid points scaled to pixels. By default its last segment ends in a
 * filled triangular arrowhead.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Graphics;

public class NNLine {
	
    NNNetworkCanvas owner;

    int points[][];

    boolean arrow;

    public NNLine(NNNetworkCanvas owner, int[][] points)
    {
        this.owner = owner;
        this.points = points;
        this.arrow = true;
        // Because the line registers itself here, the canvas draws it without any further call.
        owner.lines.addElement(this);
    }

    void paint(Graphics g, int gridSize)
    {
        g.setColor(Color.black);
        for (int i = 1; i < points.length; i++)
            g.drawLine(points[i - 1][0] * gridSize, points[i - 1][1] * gridSize, points[i][0] * gridSize, points[i][1]
                        * gridSize);

        if (arrow)
        {
            // The arrow direction comes from the last two points, so an arrowed line needs at
            // least two points.
            double startX = (float) points[points.length - 2][0] * gridSize;
            double startY = (float) points[points.length - 2][1] * gridSize;
            double endX = (float) points[points.length - 1][0] * gridSize;
            double endY = (float) points[points.length - 1][1] * gridSize;

            double a = Math.atan2(endY - startY, endX - startX);
            double th = 2.670353755551324; // angle of the arrowhead sides relative to the line
            // Arrowhead sides are half a grid cell long. With gridSize 10 and a line pointing
            // right (a is 0), both back corners lie 5 pixels from the tip, turned th radians
            // either way from the line direction.
            double r = gridSize / 2.0;

            int[] arrowX = { (int)endX, (int)(endX + r * Math.cos(a + th)), (int)(endX + r * Math.cos(a - th)) };
            int[] arrowY = { (int) endY, (int) (endY + r * Math.sin(a + th)), (int) (endY + r * Math.sin(a - th)) };
            // Filling and then outlining the same three points gives the head a solid black edge.
            g.fillPolygon(arrowX, arrowY, 3);
            g.drawPolygon(arrowX, arrowY, 3);

        }

    }

}
