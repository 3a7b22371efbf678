/*
 * Draws one transfer-function block of the network diagram. It is a light gray box with the layer
 * size printed under it and a small square icon inside. The constructor lowercases the function
 * name once, so paint can pick an icon by exact string match. Paint scales the block's grid
 * position and size by the zoom factor z, frames the box and writes the size label. It then hands
 * a square icon area to one static helper per function. In each curve helper, a blue line marks
 * the reference axis and black strokes trace the function's shape; unrecognised names get a plain
 * "F".
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class NNTransferFcn extends NNBlock {
    
    String name;
    int size;
    
    /**
     * Passes width 2 and height 6 to NNBlock; paint multiplies these by z, so the block is always
     * three times taller than wide. Lowercasing here makes "TanSig" and "tansig" choose the same
     * icon.
     */
    public NNTransferFcn(NNNetworkCanvas canvas, int x, int y, String name, int size) {
        super(canvas,x,y,2,6);
        this.name = name.toLowerCase();
        this.size = size;
    }
    
    void paint(Graphics g, int z) {
        int baseX = x*z;
        int baseY = y*z;
        int baseW = w*z;
        int baseH = h*z;
        int Yh = baseY+baseH;
        int centerX = baseX+baseW/2;
        int centerY = baseY+baseH/2;
        // This 12-point font is replaced before any text is drawn, so only the size-10 font set
        // below reaches the size label and the letter icons.
        g.setFont(new Font("monoco",Font.PLAIN,12));
        g.setColor(Color.lightGray);
        g.fillRect(baseX,baseY,baseW,baseH);
        g.setColor(Color.black);
        g.drawRect(baseX,baseY,baseW,baseH);
        g.setFont(new Font("monoco",Font.PLAIN,10));
        String label = String.valueOf(size);
        // From here on w and h are local text measurements that hide the block's w and h fields;
        // the block dimensions are only used through baseW and baseH computed above.
        int w = g.getFontMetrics().stringWidth(label);
        int h = g.getFontMetrics().getHeight();
        // The baseline sits one font height below the box's bottom edge Yh, so the size label
        // appears just under the block rather than inside it.
        g.drawString(label,centerX-w/2,Yh+h);
        int pad = 3;
        // The icon is a square of side baseW minus a 3-pixel margin on each side, centred on the
        // block centre. Its vertical offset also uses baseW, so the square is never stretched by
        // the taller height. Example: z=10 gives baseW 20, locW 14, locX baseX+3, and with baseH
        // 60 a locY of baseY+30-7 = baseY+23.
        int locX = centerX - (baseW-2*pad)/2;
        int locY = centerY - (baseW-2*pad)/2;
        int locW = baseW-2*pad;
        
        if (name.equals("compet")) paintCompet(g,locX,locY,locW);
        else if (name.equals("hardlim")) paintHardlim(g,locX,locY,locW);
        else if (name.equals("hardlims")) paintHardlims(g,locX,locY,locW);
        else if (name.equals("logsig")) paintLogsig(g,locX,locY,locW);
        else if (name.equals("poslin")) paintPoslin(g,locX,locY,locW);
        else if (name.equals("purelin")) paintPurelin(g,locX,locY,locW);
        else if (name.equals("radbas")) paintRadbas(g,locX,locY,locW);
        else if (name.equals("satlin")) paintSatlin(g,locX,locY,locW);
        else if (name.equals("satlins")) paintSatlins(g,locX,locY,locW);
        else if (name.equals("softmax")) paintSoftmax(g,locX,locY,locW);
        else if (name.equals("tansig")) paintTansig(g,locX,locY,locW);
        else if (name.equals("tribas")) paintTribas(g,locX,locY,locW);
        else paintF(g,locX,locY,locW);
    }
    
    /**
     * Draws the letter "C" centred in the icon square. Adding a third of the font height to the
     * centre places the baseline so the glyph sits roughly centred vertically.
     */
    private static void paintCompet(Graphics g, int X, int Y, int wh) {
        int cX = X+wh/2;
        int cY = Y+wh/2;
        String label = "C";
        int w = g.getFontMetrics().stringWidth(label);
        int h = g.getFontMetrics().getHeight();
        g.setColor(Color.black);
        g.drawString(label,cX-w/2,cY+h/3);
    }     
    
    /**
     * Draws a symmetric step. A blue axis runs across the middle, and the black trace runs along
     * the bottom to the centre, rises the full height, then runs along the top.
     */
    private static void paintHardlims(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        int cX = X+wh/2;
        int cY = Y+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,cY,Xw,cY);
        g.setColor(Color.black);
        g.drawLine(X,Yh,cX,Yh);
        g.drawLine(cX,Yh,cX,Y);
        g.drawLine(cX,Y,Xw,Y);
    }    
    
    /**
     * Draws the same black step as paintHardlims, but the blue reference line lies along the
     * bottom edge, where the lower level of the step sits.
     */
    private static void paintHardlim(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        int cX = X+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,Yh,Xw,Yh);
        g.setColor(Color.black);
        g.drawLine(X,Yh,cX,Yh);
        g.drawLine(cX,Yh,cX,Y);
        g.drawLine(cX,Y,Xw,Y);
    }    
    
    /**
     * Two quarter ellipses of radius wh/2 form an S-curve. The first, centred on the left edge at
     * mid height, sweeps from the bottom-left corner to the centre. The second, centred on the
     * right edge, sweeps from the top-right corner back to the centre. The blue axis is on the
     * bottom edge.
     */
    private static void paintLogsig(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        g.setColor(Color.blue);
        g.drawLine(X,Yh,Xw,Yh);
        g.setColor(Color.black);
        g.drawArc(X-wh/2,Y,wh,wh,270,90);
        g.drawArc(X+wh/2,Y,wh,wh,90,90);
    }    
    
    /**
     * Black trace is flat along the bottom for the left half, then a straight ramp from the bottom
     * centre to the top-right corner.
     */
    private static void paintPoslin(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        int cX = X+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,Yh,Xw,Yh);
        g.setColor(Color.black);
        g.drawLine(X,Yh,cX,Yh);
        g.drawLine(cX,Yh,Xw,Y);
    }
    
    /**
     * A single diagonal from bottom-left to top-right, with the blue axis at mid height.
     */
    private static void paintPurelin(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        int cY = Y+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,cY,Xw,cY);
        g.setColor(Color.black);
        g.drawLine(X,Yh,Xw,Y);
    }
   
    /**
     * Three elliptical arcs, each in a box wh/2 wide and wh tall, build a bell shape. The left arc
     * rises from the bottom-left corner to mid height at X+wh/4. The middle arc spans 0 to 180
     * degrees over the top through (cX, Y). The right arc descends from mid height at Xw-wh/4 to
     * the bottom-right corner.
     */
    private static void paintRadbas(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        int cX = X+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,Yh,Xw,Yh);
        g.setColor(Color.black);
        g.drawArc(X-wh/4,Y,wh/2,wh,270,90);
        g.drawArc(cX-wh/4,Y,wh/2,wh,0,180);
        g.drawArc(Xw-wh/4,Y,wh/2,wh,180,90);
    }
    
    /**
     * Flat bottom over the first quarter, a ramp from X+wh/4 at the bottom to Xw-wh/4 at the top,
     * then flat along the top. The blue axis is on the bottom edge.
     */
    private static void paintSatlin(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        g.setColor(Color.blue);
        g.drawLine(X,Yh,Xw,Yh);
        g.setColor(Color.black);
        g.drawLine(X,Yh,X+wh/4,Yh);
        g.drawLine(X+wh/4,Yh,Xw-wh/4,Y);
        g.drawLine(Xw-wh/4,Y,Xw,Y);
    }
    
    /**
     * Same black saturating ramp as paintSatlin; only the blue axis differs, lying at mid height.
     */
    private static void paintSatlins(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        int cY = Y+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,cY,Xw,cY);
        g.setColor(Color.black);
        g.drawLine(X,Yh,X+wh/4,Yh);
        g.drawLine(X+wh/4,Yh,Xw-wh/4,Y);
        g.drawLine(Xw-wh/4,Y,Xw,Y);
    }
    
    /**
     * Letter "S", positioned exactly as in paintCompet.
     */
    private static void paintSoftmax(Graphics g, int X, int Y, int wh) {
        int cX = X+wh/2;
        int cY = Y+wh/2;
        String label = "S";
        int w = g.getFontMetrics().stringWidth(label);
        int h = g.getFontMetrics().getHeight();
        g.setColor(Color.black);
        g.drawString(label,cX-w/2,cY+h/3);
    }   
    
    /**
     * Uses the same two arcs as paintLogsig, so the curve shape matches, but the blue axis is
     * drawn at mid height.
     */
    private static void paintTansig(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int cY = Y+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,cY,Xw,cY);
        g.setColor(Color.black);
        g.drawArc(X-wh/2,Y,wh,wh,270,90);
        g.drawArc(X+wh/2,Y,wh,wh,90,90);
    }
    
    /**
     * A triangle peak: flat along the bottom for the outer quarters, rising from X+wh/4 to the top
     * centre and falling back to the bottom at Xw-wh/4.
     */
    private static void paintTribas(Graphics g, int X, int Y, int wh) {
        int Xw = X+wh;
        int Yh = Y+wh;
        int cX = X+wh/2;
        g.setColor(Color.blue);
        g.drawLine(X,Yh,Xw,Yh);
        g.setColor(Color.black);
        g.drawLine(X,Yh,X+wh/4,Yh);
        g.drawLine(X+wh/4,Yh,cX,Y);
        g.drawLine(cX,Y,Xw-wh/4,Yh);
        g.drawLine(Xw-wh/4,Yh,Xw,Yh);
    }
    
    /**
     * Fallback letter "F" for any name not matched in paint, positioned like the other letter
     * icons.
     */
    private static void paintF(Graphics g, int X, int Y, int wh) {
        int cX = X+wh/2;
        int cY = Y+wh/2;
        String label = "F";
        int w = g.getFontMetrics().stringWidth(label);
        int h = g.getFontMetrics().getHeight();
        g.setColor(Color.black);
        g.drawString(label,cX-w/2,cY+h/3);
    }     
}
