/*
 * Draws a layer's net input function as a light gray circle two grid cells across, with a symbol
 * chosen by name: a plus for netsum, an X for netprod and the letter F for any other name. paint
 * works out a square inset inside the circle and passes its corner and side to one of three static
 * helpers, which draw within it.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class NNNetInputFcn extends NNBlock
{

    String name;

    public NNNetInputFcn(NNNetworkCanvas owner, int x, int y, String name)
    {
        super(owner, x, y, 2, 2);
        // Lowercasing makes the name match regardless of case. A null name fails here.
        this.name = name.toLowerCase();
    }

    void paint(Graphics g, int gridSize)
    {
        int rx = x * gridSize;
        int ry = y * gridSize;
        int rw = w * gridSize;
        int rh = h * gridSize;
        int cx = rx + rw / 2;
        int cy = ry + rh / 2;

        int pad = 3;
        // The symbol square is the circle width less 3 pixels on each side. With gridSize 10, rw
        // is 20, so r is 14.
        int r = rw - 2 * pad;

        // The font is set before the helpers run because paintF measures and draws with it.
        g.setFont(new Font("monoco", Font.PLAIN, 9));
        g.setColor(Color.lightGray);
        g.fillOval(rx, ry, rw, rh);
        g.setColor(Color.black);
        g.drawOval(rx, ry, rw, rh);

        int ix = cx - (r / 2);
        int iy = cy - (r / 2);
        if (name.equals("netsum"))
            paintNetSum(g, ix, iy, r);
        else if (name.equals("netprod"))
            paintNetProd(g, ix, iy, r);
        else paintF(g, ix, iy, r);
    }

    private static void paintNetSum(Graphics g, int ix, int iy, int r)
    {
        int rx = ix + r;
        int ry = iy + r;
        int cx = ix + r / 2;
        int cy = iy + r / 2;
        g.setColor(Color.black);
        // The plus spans the full square, crossing at its center.
        g.drawLine(ix, cy, rx, cy);
        g.drawLine(cx, iy, cx, ry);
    }

    private static void paintNetProd(Graphics g, int ix, int iy, int r)
    {
        int rx = ix + r;
        int ry = iy + r;

        g.setColor(Color.black);
        // The X covers the middle half of the square, inset by a quarter of r at each end.
        g.drawLine(ix + r / 4, iy + r / 4, rx - r / 4, ry - r / 4);
        g.drawLine(ix + r / 4, ry - r / 4, rx - r / 4, iy + r / 4);
    }

    private static void paintF(Graphics g, int ix, int iy, int r)
    {
        int cx = ix + r / 2;
        int cy = iy + r / 2;

        String Fstr = "F";
        int strWidth = g.getFontMetrics().stringWidth(Fstr);
        int strHeight = g.getFontMetrics().getHeight();

        g.setColor(Color.black);
        // The same third-of-height offset as the bias label centers the F vertically.
        g.drawString(Fstr, cx - strWidth / 2, cy + strHeight / 3);
    }

}
