/*
 * Shared colors, font and drawing routines give diagram blocks, pipes, arrows and nodes a common
 * raised look. Blocks are filled with a base color, lightened on the upper-left and darkened on
 * the lower-right, and pipes are stroked several times at small offsets for shadow and bevel.
 * These routines change the Graphics2D stroke and color and leave them changed.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.geometry.nnTriangles;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class nnDiagramStyle
{

public static final Color BLOCK_COLOR = new Color(120,150,230);
public static final Color SIGNAL_COLOR = new Color(120,230,180);
public static final Font FONT = new JLabel().getFont().deriveFont(16.0f).deriveFont(Font.BOLD);
public static final double ARROW_LENGTH = 10;

public static final int SPACE_UNDER_TITLE = 2;

public static void drawPipe(Graphics2D g,Shape shape)
{
// Translations net to zero: the shadow is drawn at (3,3), the thin dark edge at (1,1) and the
// white edge at (-1,-1), each undone before the next layer.
g.translate(2,2);
g.setStroke(new BasicStroke(4));
g.setColor(new Color(0,0,0,20));

g.translate(1,1);
g.setColor(new Color(0,0,0,20));
g.draw(shape);
g.translate(-3,-3);


// Strokes narrow from a 5-wide dark outline and a 4-wide signal body to a 1.5-wide signal core, so
// the body color stays in the middle.
g.setStroke(new BasicStroke(5));
g.setColor(new Color(0,0,0,128));
g.draw(shape);

g.setStroke(new BasicStroke(4));
g.setColor(SIGNAL_COLOR);

g.draw(shape);

g.translate(1,1);
g.setStroke(new BasicStroke(2));

g.setColor(new Color(0,0,0,92));
g.draw(shape);
g.translate(-1,-1);

g.translate(-1,-1);
g.setColor(new Color(255,255,255,92));

g.draw(shape);
g.translate(1,1);

g.setStroke(new BasicStroke(1.5f));
g.setColor(SIGNAL_COLOR);

g.draw(shape);

g.setStroke(new BasicStroke(1));

}

public static void drawExtrudedLine(Graphics2D g,Shape shape)
{
// Offsets also net to zero: white at (-1,-1), faint dark at (1,1) and (2,2), then gray at the
// origin on top.
g.translate(-1,-1);
g.setColor(new Color(255,255,255,255));
g.draw(shape);

g.translate(2,2);
g.setColor(new Color(0,0,0,32));
g.draw(shape);

g.translate(1,1);
g.draw(shape);

g.translate(-2,-2);
g.setColor(Color.gray);
g.draw(shape);
}

public static void drawBlock(Graphics2D g,Shape shape,Color color)
{
// Only rectangles and ellipses are drawn; any other shape draws nothing.
if (shape instanceof Rectangle2D) drawSquareBlock(g,(Rectangle2D)shape,color);
else
    if (shape instanceof Ellipse2D) paintRoundBlock(g,(Ellipse2D)shape,color);
}

public static void drawSquareSignalBlock(Graphics2D g,Rectangle2D rect)
{
drawSquareBlock(g,rect,SIGNAL_COLOR);
}

public static void drawSquareBlock(Graphics2D g,Rectangle2D rect)
{
drawSquareBlock(g,rect,BLOCK_COLOR);
}

public static void drawSquareBlock(Graphics2D g,Rectangle2D rect,Color baseColor)
{
// d is the bevel width. For a 30 by 30 rect at (-15,-15), the light band covers the top and left
// edges and the dark band the bottom and right edges, with inner corners at (-11,-11) and (11,11).
float d = 4;

float x = (float)rect.getX();
float y = (float)rect.getY();
float w = (float)rect.getWidth();
float h = (float)rect.getHeight();

g.setColor(baseColor);
g.fill(rect);

g.setColor(new Color(255,255,255,64));
GeneralPath shape;
shape = new GeneralPath();
shape.moveTo(x,y);
shape.lineTo(x+w,y);
shape.lineTo(x+w-d,y+d);
shape.lineTo(x+d,y+d);
shape.lineTo(x+d,y+h-d);
shape.lineTo(x,y+h);
shape.closePath();
g.fill(shape);

g.setColor(new Color(0,0,0,64));
shape = new GeneralPath();
shape.moveTo(x,y+h);
shape.lineTo(x+w,y+h);
shape.lineTo(x+w,y);
shape.lineTo(x+w-d,y+d);
shape.lineTo(x+w-d,y+h-d);
shape.lineTo(x+d,y+h-d);
shape.closePath();
g.fill(shape);

g.setStroke(new BasicStroke(0.5f));
g.setColor(Color.black);
g.draw(rect);
}

public static void paintRoundTransferBlock(Graphics2D g,Ellipse2D ellipse)
{
paintRoundBlock(g,ellipse,BLOCK_COLOR);
}

public static void paintRoundSignalBlock(Graphics2D g,Ellipse2D ellipse)
{
paintRoundBlock(g,ellipse,SIGNAL_COLOR);
}

public static void paintRoundBlock(Graphics2D g,Ellipse2D ellipse,Color baseColor)
{
double d = 4;

double x = ellipse.getX();
double y = ellipse.getY();
double w = ellipse.getWidth();
double h = ellipse.getHeight();

g.setColor(baseColor);
g.fill(ellipse);


// Each arc sweeps 180 degrees, from 45 for the light half and from 225 for the dark half. The
// smaller ellipse inset by d then refills the middle with the base color, leaving only a 4-wide
// shaded ring.
Arc2D.Double arc = new Arc2D.Double(x,y,w,h,45,180,Arc2D.PIE);
g.setColor(new Color(255,255,255,64));
g.fill(arc);
arc = new Arc2D.Double(x,y,w,h,225,180,Arc2D.PIE);
g.setColor(new Color(0,0,0,64));
g.fill(arc);

Ellipse2D.Double smallEllipse = new Ellipse2D.Double(x+d,y+d,w-2*d,h-2*d);
g.setColor(baseColor);
g.fill(smallEllipse);

g.setStroke(new BasicStroke(1.0f));
g.setColor(Color.black);
g.draw(ellipse);
}

public static Shape arrowShape(double x,double y,double deg)
{
return nnTriangles.degreeTriangle(x,y,5,15,deg,40);
}

public static void drawArrow(Graphics2D g,double x,double y,double deg)
{
g.setColor(SIGNAL_COLOR);

Shape arrow = arrowShape(x,y,deg);

g.fill(arrow);
g.setColor(Color.black);
g.setStroke(new BasicStroke(0.5f));
g.draw(arrow);
}

public static void drawArrow(Graphics2D g,Shape arrow)
{
g.setColor(SIGNAL_COLOR);
g.fill(arrow);
g.setColor(Color.black);
g.setStroke(new BasicStroke(0.5f));
g.draw(arrow);
}

public static void paintNode(Graphics2D g,double x,double y)
{
// A node is a 10-wide round signal block centered on (x,y).
paintRoundSignalBlock(g,new Ellipse2D.Double(x-5,y-5,10,10));
}

}
