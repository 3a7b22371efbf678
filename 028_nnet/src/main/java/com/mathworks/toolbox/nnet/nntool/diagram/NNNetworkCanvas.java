/*
 * Builds and paints a fixed diagram of a one-, two- or three-layer feedforward network described
 * by a vector of strings. The constructor reads the vector and places input, weight, bias, net
 * input and transfer blocks and connecting lines on a grid. Lines and labels add themselves to
 * this canvas's vectors. Painting goes through an offscreen image: bufferedPaint clears it, draw
 * paints lines, then blocks, then labels, scaling grid units by gridSize, and the finished image
 * is copied to the screen in one step.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JPanel;

public class NNNetworkCanvas extends JPanel
{

    private Image offscreenImage = null;

    private Dimension offscreenDim;

    private Graphics offscreenGraphics;

    /**
     * Pixels per grid cell. Every element's position and size is in grid cells, so this single
     * value scales the whole diagram.
     */
    private static int gridSize = 10;

    /**
     * Each kind of element that draw paints is kept in its own list.
     */
    Vector<NNBlock> blocks = new Vector<NNBlock>();

    Vector<NNLine> lines = new Vector<NNLine>();

    Vector<NNLabel> labels = new Vector<NNLabel>();

    /** Creates a new instance of NNNetworkCanvas */
    public NNNetworkCanvas(Vector info)
    {
        setSize(100, 100);
        setBackground(Color.white);

        // Element 0 picks the layout, and the remaining elements are strings in parameter order.
        // ff1 needs input size, output size, and the net input and transfer function names (5
        // elements); ff2 adds a size and two names for the second layer (8); ff3 does the same
        // again (11). A non-numeric size throws NumberFormatException, too few elements throws
        // ArrayIndexOutOfBoundsException, and each element must be a String.
        String type = (String)info.elementAt(0);
        if (type.equals("ff1"))
        {
            buildFF1(Integer.parseInt((String) info.elementAt(1)), Integer.parseInt((String) info.elementAt(2)), (String) info.elementAt(3),
                        (String) info.elementAt(4));
        }
        else if (type.equals("ff2"))
        {
            int i = 1;
            buildFF2(Integer.parseInt((String) info.elementAt(i++)), Integer.parseInt((String) info.elementAt(i++)), (String) info.elementAt(i++),
                        (String) info.elementAt(i++), Integer.parseInt((String) info.elementAt(i++)), (String) info.elementAt(i++), (String) info.elementAt(i++));
        }
        else if (type.equals("ff3"))
        {
            int i = 1;
            buildFF3(Integer.parseInt((String) info.elementAt(i++)), Integer.parseInt((String) info.elementAt(i++)), (String) info.elementAt(i++), 
            	(String) info.elementAt(i++), Integer.parseInt((String) info.elementAt(i++)), (String) info.elementAt(i++), (String) info.elementAt(i++), 
            	Integer.parseInt((String) info.elementAt(i++)), (String) info.elementAt(i++), (String) info.elementAt(i++));
        }
        else
        {
        	// Any other type gets only a text label, so the canvas still shows something.
        	new NNLabel(this, 2, 2, "No diagram available for this network.");
        }
    }

    private void buildFF1(int inputSize, int outputSize, String inputFcn, String transferFcn)
    {

        // The diagram starts five grid cells in from the top-left corner.
        int x = 5;
        int y = 5;

        new NNInput(this, x, y, inputSize);
        new NNInputWeight(this, x + 4, y, 1, 1);
        new NNBias(this, x + 4, y + 4, 1);
        new NNNetInputFcn(this, x + 10, y + 2, inputFcn);
        new NNTransferFcn(this, x + 14, y, transferFcn, outputSize);

        // Endpoints sit on block edges: l1 runs from the input at row y+1 into the weight's left
        // edge; l2 and l3 take the weight and bias outputs from their right edges at x+8 to the
        // net input circle's left side at (x+10, y+3); l4 feeds the transfer block; l5 is the
        // output arrow.
        int[][] l1 = { { x + 1, y + 1 }, { x + 4, y + 1 } };
        int[][] l2 = { { x + 8, y + 1 }, { x + 10, y + 3 } };
        int[][] l3 = { { x + 8, y + 5 }, { x + 10, y + 3 } };
        int[][] l4 = { { x + 12, y + 3 }, { x + 14, y + 3 } };
        int[][] l5 = { { x + 16, y + 3 }, { x + 18, y + 3 } };

        new NNLine(this, l1);
        new NNLine(this, l2);
        new NNLine(this, l3);
        new NNLine(this, l4);
        new NNLine(this, l5);
    }

    private void buildFF2(int inputSize, int layer1Size, String inputFcn1, String transferFcn1, int layer2Size, String inputFcn2, String transferFcn2)
    {

        int x = 5;
        int y = 5;

        new NNInput(this, x, y, inputSize);
        new NNInputWeight(this, x + 4, y, 1, 1);
        new NNBias(this, x + 4, y + 4, 1);
        new NNNetInputFcn(this, x + 10, y + 2, inputFcn1);
        new NNTransferFcn(this, x + 14, y, transferFcn1, layer1Size);

        int[][] l1 = { { x + 1, y + 1 }, { x + 4, y + 1 } };
        int[][] l2 = { { x + 8, y + 1 }, { x + 10, y + 3 } };
        int[][] l3 = { { x + 8, y + 5 }, { x + 10, y + 3 } };
        int[][] l4 = { { x + 12, y + 3 }, { x + 14, y + 3 } };
        // Unlike in buildFF1, this output arrow runs at row y+1, so it lands on the middle of the
        // next weight block's left edge at x+18.
        int[][] l5 = { { x + 16, y + 1 }, { x + 18, y + 1 } };
        new NNLine(this, l1);
        new NNLine(this, l2);
        new NNLine(this, l3);
        new NNLine(this, l4);
        new NNLine(this, l5);
        // After this shift, every offset refers to the second layer, and the first transfer
        // block's column x+14 becomes the new x.
        x += 14;

        // Indices (2,1) show the weight feeding layer 2 from layer 1.
        new NNLayerWeight(this, x + 4, y, 2, 1);
        new NNBias(this, x + 4, y + 4, 2);
        new NNNetInputFcn(this, x + 10, y + 2, inputFcn2);
        new NNTransferFcn(this, x + 14, y, transferFcn2, layer2Size);

        new NNLine(this, l2);
        int[][] m1 = { { x + 8, y + 1 }, { x + 10, y + 3 } };
        int[][] m2 = { { x + 8, y + 5 }, { x + 10, y + 3 } };
        int[][] m3 = { { x + 12, y + 3 }, { x + 14, y + 3 } };
        // The final layer's output arrow goes back to row y+3, level with its net input circle.
        int[][] m4 = { { x + 16, y + 3 }, { x + 18, y + 3 } };
        new NNLine(this, m1);
        new NNLine(this, m2);
        new NNLine(this, m3);
        new NNLine(this, m4);
    }

    /**
     * Lays out three layers, each 14 grid cells to the right of the one before. The second layer's
     * output arrow m4 also stays at row y+1 so it meets the third weight block.
     */
    private void buildFF3(int inputSize, int layer1Size, String inputFcn1, String transferFcn1, int layer2Size, String inputFcn2,
                            String transferFcn2, int layer3Size, String inputFcn3, String transferFcn3)
    {

        int x = 5;
        int y = 5;

        new NNInput(this, x, y, inputSize);
        new NNInputWeight(this, x + 4, y, 1, 1);
        new NNBias(this, x + 4, y + 4, 1);
        new NNNetInputFcn(this, x + 10, y + 2, inputFcn1);
        new NNTransferFcn(this, x + 14, y, transferFcn1, layer1Size);

        int[][] l1 = { { x + 1, y + 1 }, { x + 4, y + 1 } };
        int[][] l2 = { { x + 8, y + 1 }, { x + 10, y + 3 } };
        int[][] l3 = { { x + 8, y + 5 }, { x + 10, y + 3 } };
        int[][] l4 = { { x + 12, y + 3 }, { x + 14, y + 3 } };
        int[][] l5 = { { x + 16, y + 1 }, { x + 18, y + 1 } };
        new NNLine(this, l1);
        new NNLine(this, l2);
        new NNLine(this, l3);
        new NNLine(this, l4);
        new NNLine(this, l5);
        x += 14;

        new NNLayerWeight(this, x + 4, y, 2, 1);
        new NNBias(this, x + 4, y + 4, 2);
        new NNNetInputFcn(this, x + 10, y + 2, inputFcn2);
        new NNTransferFcn(this, x + 14, y, transferFcn2, layer2Size);

        new NNLine(this, l2);
        int[][] m1 = { { x + 8, y + 1 }, { x + 10, y + 3 } };
        int[][] m2 = { { x + 8, y + 5 }, { x + 10, y + 3 } };
        int[][] m3 = { { x + 12, y + 3 }, { x + 14, y + 3 } };
        int[][] m4 = { { x + 16, y + 1 }, { x + 18, y + 1 } };
        new NNLine(this, m1);
        new NNLine(this, m2);
        new NNLine(this, m3);
        new NNLine(this, m4);
        x += 14;

        // Indices (3,2) show the weight feeding layer 3 from layer 2.
        new NNLayerWeight(this, x + 4, y, 3, 2);
        new NNBias(this, x + 4, y + 4, 3);
        new NNNetInputFcn(this, x + 10, y + 2, inputFcn3);
        new NNTransferFcn(this, x + 14, y, transferFcn3, layer3Size);

        new NNLine(this, l2);
        int[][] p1 = { { x + 8, y + 1 }, { x + 10, y + 3 } };
        int[][] p2 = { { x + 8, y + 5 }, { x + 10, y + 3 } };
        int[][] p3 = { { x + 12, y + 3 }, { x + 14, y + 3 } };
        // Only the last layer's output arrow uses row y+3.
        int[][] p4 = { { x + 16, y + 3 }, { x + 18, y + 3 } };
        new NNLine(this, p1);
        new NNLine(this, p2);
        new NNLine(this, p3);
        new NNLine(this, p4);
    }

    /**
     * The order sets the stacking: lines go first so blocks cover their ends, and labels go last
     * so text stays on top.
     */
    public void draw(Graphics g)
    {
        for (int i = 0; i < lines.size(); i++)
            lines.elementAt(i).paint(g, gridSize);
        for (int i = 0; i < blocks.size(); i++)
            blocks.elementAt(i).paint(g, gridSize);
        for (int i = 0; i < labels.size(); i++)
            labels.elementAt(i).paint(g, gridSize);
    }

    /**
     * Double-buffered paint: the offscreen image persists across calls and is rebuilt only when
     * the panel size changes.
     */
    public void bufferedPaint(Graphics g)
    {
        Dimension d = getSize();
        // The null test comes first, so offscreenDim, which is unset until the first image exists,
        // is never read while null.
        if ((offscreenImage == null) || (d.width != offscreenDim.width) || (d.height != offscreenDim.height))
        {
            offscreenImage = createImage(d.width, d.height);
            // createImage returns null while the panel is not displayable. Nothing is painted
            // then, and the next call tries again.
            if (offscreenImage == null)
                return;
            else
            {
                offscreenDim = d;
                // The old Graphics is released before a new one is taken for the new image.
                if (offscreenGraphics != null)
                    offscreenGraphics.dispose();
                offscreenGraphics = offscreenImage.getGraphics();
                offscreenGraphics.setFont(new Font("helvetica", Font.PLAIN, 10));
            }
        }
        // Clearing to the background is needed on each call because draw only paints elements and
        // would otherwise leave the previous frame underneath.
        offscreenGraphics.setColor(getBackground());
        offscreenGraphics.fillRect(0, 0, d.width, d.height);
        offscreenGraphics.setColor(getForeground());
        draw(offscreenGraphics);
        // Copying the finished image in one call keeps partly drawn frames off the screen.
        g.drawImage(offscreenImage, 0, 0, null);
    }

    public void paint(Graphics g)
    {
        bufferedPaint(g);
    }

    public void update(Graphics g)
    {
        // update goes straight to paint, so each update redraws the whole buffered image.
        paint(g);
    }

}
