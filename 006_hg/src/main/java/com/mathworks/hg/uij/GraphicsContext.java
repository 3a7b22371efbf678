package com.mathworks.hg.uij;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.FontConverter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * This manages several things for use by the renderer.
 */
public class GraphicsContext {
	private Component fCanvas = null;
	private Graphics2D fCanvasGraphics2d = null;
	private BufferedImage fBackBuffer = null;
	private Graphics2D fBackBufferGraphics2d = null;
	private Graphics2D fGraphics2d = null;

	// ---------------------------------------------------
	/**
	 * Applies speed-oriented rendering hints with antialiasing turned off.
	 */
	// ---------------------------------------------------
	public void setGraphicsHints(final Graphics2D g) {
		// With antialiasing off, every touched pixel gets the full color. The XOR erase mode
		// relies on this to restore pixels by drawing the same shape twice.
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);

		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		// turn on/off anti-aliased drawing with raster opts
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

		// turn on/off anti-aliased text
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);

		// decides if you need to "dither" colors outside the set available on
		// system
		g.setRenderingHint(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_DISABLE);

		// fractional metrics (on a pixel grid, or not)
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);
	}

	// ---------------------------------------------------
	/**
	 * Set a graphics into the context
	 */
	// ---------------------------------------------------
	public void setGraphics(final Graphics2D graphics, final FigurePeer fp) {
		// fp must not be null. The canvas used for back-buffer sizing comes from it, and drawing
		// always goes back to the canvas graphics here, even if the back buffer was selected
		// before.
		fCanvas = fp.getAxisCanvas();
		fCanvasGraphics2d = graphics;
		fGraphics2d = fCanvasGraphics2d;
		fStroke = null;
		fCurrentColor = null;

		// The hints are applied to the caller's Graphics2D itself, so they stay on it after this
		// call.
		setGraphicsHints(fCanvasGraphics2d);
	}

	// ---------------------------------------------------
	/**
	 * Creates a buffer we can draw to if we have to
	 */
	// ---------------------------------------------------
	private boolean createOffscreenBuffer() {
		if (fCanvas == null) {
			System.err.println("Create Offscreen Buffer: Canvas is bad!");
			return true;
		}

		// Returns false only when the current buffer already matches the canvas size. A new buffer
		// starts fully transparent.
		final int width = fCanvas.getWidth();
		final int height = fCanvas.getHeight();

		if (fBackBuffer != null && width == fBackBuffer.getWidth()
				&& height == fBackBuffer.getHeight()) {
			return false;
		}

		// the back buffer is an ARGB image the size of the canvas
		final BufferedImage img = new BufferedImage(fCanvas.getWidth(), fCanvas
				.getHeight(), BufferedImage.TYPE_INT_ARGB);

		final Graphics2D g = img.createGraphics();
		this.setGraphicsHints(g);

		this.fBackBuffer = img;
		this.fBackBufferGraphics2d = g;

		return true;
	}

	// ---------------------------------------------------
	/**
	 * This should basically deallocate the back buffer and graphics.
	 */
	// ---------------------------------------------------
	private void destroyOffscreenBuffer() {
		fBackBuffer = null;
		fBackBufferGraphics2d = null;
	}

	// ---------------------------------------------------
	/**
	 * This turns on and off drawing to the offscreen buffer.
	 */
	// ---------------------------------------------------
	public void setOffscreenDrawing(final boolean to_back) {
		// With no back buffer, drawing falls back to the canvas whatever is asked for. This is
		// also the state after destroyOffscreenBuffer.
		if (fBackBufferGraphics2d == null) {
			System.err.println("Set Offscreen Buffer: Backbuffer is bad!");
			fGraphics2d = fCanvasGraphics2d;
			return;
		}

		if (to_back) // flip to back buffer
		{
			fGraphics2d = fBackBufferGraphics2d;
		} else // flip to front buffer
		{
			fGraphics2d = fCanvasGraphics2d;
		}
	}

	// ---------------------------------------------------
	/**
	 * Copies the offscreen buffer onto the canvas.
	 */
	// ---------------------------------------------------
	public void blitOffscreenBuffer() {
		if (fBackBuffer != null) {
			// A BufferedImage is fully loaded, so no ImageObserver is needed.
			fCanvasGraphics2d.drawImage(fBackBuffer, 0, 0, null);
		}
	}

	// ---------------------------------------------------
	/**
	 * This just sets the current location on the Graphics2D
	 */
	// ---------------------------------------------------
	private int fCurrentX = 0;
	private int fCurrentY = 0;

	public void MoveTo(final int x, final int y) {
		fCurrentX = x;
		fCurrentY = y;
	}

	// ---------------------------------------------------
	/**
	 * Draws a line from the current location and moves there.
	 */
	// ---------------------------------------------------
	public void LineTo(final int x2, final int y2) {
		this.setStroke();

		this.setColorState(COLORSTATE_FOREGROUND);
		fGraphics2d.drawLine(fCurrentX, fCurrentY, x2, y2);

		// Moving to the end point lets consecutive LineTo calls draw a connected path.
		this.MoveTo(x2, y2);
	}

	// ---------------------------------------------------
	/**
	 * These handle foreground/background color, based on a mode to do xor,
	 * redraw with foregound, background.
	 */
	// ---------------------------------------------------
	private Color fForegroundColor = new Color(0, 0, 0);
	private Color fBackgroundColor = new Color(0, 0, 0);
	private Color fCurrentColor = null;
	private final static int COLORSTATE_FOREGROUND = 1;
	private final static int COLORSTATE_BACKGROUND = 2;

	private final static int NORMAL_erase = 0;
	private final static int BACKGROUND_erase = 1;
	private final static int XOR_erase = 2;
	private final static int NONE_erase = 3;
	private int fDrawMode = NORMAL_erase;

	private int fCurrentColorState = COLORSTATE_FOREGROUND;

	private void setColorState(final int state) {
		if (fDrawMode != XOR_erase) {
			fGraphics2d.setPaintMode();
		}
		if (state == COLORSTATE_BACKGROUND) {
			fCurrentColorState = COLORSTATE_BACKGROUND;
			// The check compares object identity, not value, so setColor is skipped only while the
			// same Color instance stays current. SetFGColor and SetBGColor keep the old instance
			// when the value is unchanged; the Ptr setters always make a new one, so the next call
			// sets the color again.
			if (fCurrentColor != fBackgroundColor) {
				fGraphics2d.setColor(fBackgroundColor);
				fCurrentColor = fBackgroundColor;
			}
		} else if (state == COLORSTATE_FOREGROUND) {
			fCurrentColorState = COLORSTATE_FOREGROUND;
			// XOR mode is set again on every foreground request, and fCurrentColor is left as it
			// was. A later normal-mode foreground call still compares against the last color set
			// by setColor.
			if (fDrawMode == XOR_erase) {
				// xor with foreground ^ background so drawing twice restores
				// the original pixels
				final Color xored = new Color(fForegroundColor.getRGB()
						^ fBackgroundColor.getRGB());
				// Both colors come from int or float constructors and are opaque, so their alpha
				// bytes cancel. For example, foreground 0xFFFF0000 XOR background 0xFFFFFFFF gives
				// 0x0000FFFF, which draws as cyan.
				fGraphics2d.setXORMode(xored);
			} else if (fCurrentColor != fForegroundColor) {
				fGraphics2d.setColor(fForegroundColor);
				fCurrentColor = fForegroundColor;
			}
		}
	}

	public void SetFGColor(final int foreground) {
		// Keeping the old instance when the value is unchanged lets setColorState skip setColor.
		// getRGB always carries alpha 0xFF, so only arguments that include that top byte can ever
		// compare equal; 0x00FF0000 always makes a new Color.
		if (fForegroundColor.getRGB() != foreground) {
			fForegroundColor = new Color(foreground);
		}
	}

	public void SetBGColor(final int background) {

		if (fBackgroundColor.getRGB() != background) {
			fBackgroundColor = new Color(background);
		}
	}

	public void SetFGColorPtr(final float red, final float green,
			final float blue) {
		// Components must be in 0.0 to 1.0, or the Color constructor throws
		// IllegalArgumentException.
		fForegroundColor = new Color(red, green, blue);
	}

	public void SetFGColormapIndex(final int color) {
	}

	public void SetBGColorPtr(final float red, final float green,
			final float blue) {
		fBackgroundColor = new Color(red, green, blue);
	}

	/**
	 * Only XOR_erase changes behavior, in setColorState; every other code draws with plain colors.
	 */
	public void SetDrawMode(final int xor_mode) {
		fDrawMode = xor_mode;
	}

	// ---------------------------------------------------
	/**
	 * Frames a rectangle.
	 */
	// ---------------------------------------------------
	public void FrameRect(final Rectangle bounds) {
		// "right" and "bottom" hold width and height, which is what the x, y, w, h drawing calls
		// take. drawRect covers w+1 by h+1 pixels while fillRect covers w by h, so a 10x10 frame
		// spans 11 pixels each way.
		final int left = bounds.x;
		final int top = bounds.y;
		final int right = bounds.width;
		final int bottom = bounds.height;
		this.setColorState(COLORSTATE_FOREGROUND);
		this.setStroke();
		fGraphics2d.drawRect(left, top, right, bottom);
	}

	// ---------------------------------------------------
	/**
	 * FrameRoundRect frames a rectangle w/ round corners.
	 */
	// ---------------------------------------------------
	public void FrameRoundRect(final Rectangle bounds, final int ovalW,
			final int ovalH) {
		final int left = bounds.x;
		final int top = bounds.y;
		final int right = bounds.width;
		final int bottom = bounds.height;
		this.setColorState(COLORSTATE_FOREGROUND);
		this.setStroke();
		fGraphics2d.drawRoundRect(left, top, right, bottom, ovalW, ovalH);
	}

	// ---------------------------------------------------
	/**
	 * PaintRoundRect paints a filled rectangle w/ round corners.
	 */
	// ---------------------------------------------------
	public void PaintRoundRect(final Rectangle bounds, final int ovalW,
			final int ovalH) {
		final int left = bounds.x;
		final int top = bounds.y;
		final int right = bounds.width;
		final int bottom = bounds.height;
		this.setColorState(COLORSTATE_FOREGROUND);
		fGraphics2d.fillRoundRect(left, top, right, bottom, ovalW, ovalH);
	}

	public void PaintArc(final Rectangle bounds, final int startAngle,
			final int arcAngle) {
	}

	public void FrameArc(final Rectangle bounds, final int startAngle,
			final int arcAngle) {

	}

	// ---------------------------------------------------
	/**
	 * Paints a rectangle in the foreground color
	 */
	// ---------------------------------------------------
	public void PaintRect(final Rectangle bounds) {
		final int left = bounds.x;
		final int top = bounds.y;
		final int right = bounds.width;
		final int bottom = bounds.height;
		this.setColorState(COLORSTATE_FOREGROUND);
		fGraphics2d.fillRect(left, top, right, bottom);
	}

	// ---------------------------------------------------
	/**
	 * Paints a rectangle in the background color
	 */
	// ---------------------------------------------------
	public void EraseRect(final Rectangle bounds) {
		final int left = bounds.x;
		final int top = bounds.y;
		final int right = bounds.width;
		final int bottom = bounds.height;
		this.setColorState(COLORSTATE_BACKGROUND);
		fGraphics2d.fillRect(left, top, right, bottom);
	}

	// ---------------------------------------------------
	/**
	 * Frames an oval in a rectangle
	 */
	// ---------------------------------------------------
	public void FrameOval(final Rectangle bounds) {
		final int left = bounds.x;
		final int top = bounds.y;
		final int right = bounds.width;
		final int bottom = bounds.height;
		this.setColorState(COLORSTATE_FOREGROUND);
		this.setStroke();
		// A 0 to 360 degree arc is the whole ellipse inscribed in the bounds.
		fGraphics2d.drawArc(left, top, right, bottom, 0, 360);
	}

	// ---------------------------------------------------
	/**
	 * Paints an oval in a rectangle
	 */
	// ---------------------------------------------------
	public void PaintOval(final Rectangle bounds) {
		final int left = bounds.x;
		final int top = bounds.y;
		final int right = bounds.width;
		final int bottom = bounds.height;
		this.setColorState(COLORSTATE_FOREGROUND);
		fGraphics2d.fillArc(left, top, right, bottom, 0, 360);
	}

	public void PaintDot(final Rectangle bounds) {

	}

	public void PaintPoly(final int[] xp, final int[] yp, final int[] values,
			final int[] colorMap) {
		this.setColorState(COLORSTATE_FOREGROUND);
		// The point count comes from xp, so yp must be at least as long.
		fGraphics2d.fillPolygon(xp, yp, xp.length);
		return;
	}

	public void DrawPoly(final int[] xp, final int[] yp) {
		this.setColorState(COLORSTATE_FOREGROUND);
		this.setStroke();
		fGraphics2d.drawPolygon(xp, yp, xp.length);
	}

	public void DrawPoly(final int[] xp, final int[] yp, final int[] values,
			final int[] cmap) {
		System.err.println("DrawPoly: Implement color indicies.");
		return;
	}

	public void PolyLine(final int[] xp, final int[] yp) {
		final int count = xp.length;
		if (xp.length != yp.length) {

		}

		this.setColorState(COLORSTATE_FOREGROUND);
		this.setStroke();
		// drawPolyline reads count points from both arrays; a shorter yp throws
		// ArrayIndexOutOfBoundsException.
		fGraphics2d.drawPolyline(xp, yp, count);
	}

	public void TilbTib(final Rectangle r, final int[] data, final int[] cmap) {

	}

	// draws 32 bit pixel data at the rectangle's location
	public void BlitTrue32(final int[] data, final Rectangle bounds) {
		// we use a DirectColorModel, which requires masks for the different
		// fields of the pixel. This is because its just one value
		final int[] bandMaskValues = { 0x00ff0000, 0x0000ff00, 0x000000ff };

		// The model has no alpha mask, so the top byte of each pixel is ignored. 0x80FF8000 draws
		// as opaque 0xFF8000.
		final DirectColorModel cm = new DirectColorModel(32, bandMaskValues[0],
				bandMaskValues[1], bandMaskValues[2]);

		// DataBufferInt wraps the caller's array rather than copying it. data must hold at least
		// width*height ints, row by row with a stride of bounds.width.
		final DataBufferInt srcData = new DataBufferInt(data, bounds.width
				* bounds.height);

		final WritableRaster raster = Raster.createWritableRaster(
				new SinglePixelPackedSampleModel(srcData.getDataType(),
						bounds.width, bounds.height, bandMaskValues), srcData,
				new Point(0, 0));

		final BufferedImage dbbuffimg = new BufferedImage(cm, raster, true,
				null);

		fGraphics2d.drawImage(dbbuffimg, bounds.x, bounds.y, null);
	}

	public Image CreateWinSysBitData32(final Rectangle bounds,
			final int[] data, final boolean doSwap) {
		return null;
	}

	public Image CreateWinSysBitData(final Rectangle bounds, final int[] data,
			final int bits_per_pixel, final int bytes_per_row,
			final int[] color_table) {
		return null;
	}

	public void FreeWinSysBitData(final Image memory2b_freed) {

	}

	public void WinSysBitBlit(final Rectangle bounds, final Image image2blt) {

	}

	// ---------------------------------------------------
	/**
	 * Line Properties
	 */
	// ---------------------------------------------------
	// These are public static final ints then will be accessed like this
	// GraphicsContext.SOLID_LINE etc.
	public final static int SOLID_LINE = 0;
	public final static int DASHED_LINE = 1;
	public final static int DOTTED_LINE = 2;
	public final static int DASHDOT_LINE = 3;

	public final static int MiterLineJoin = 0;
	public final static int RoundLineJoin = 1;
	public final static int BevelLineJoin = 2;

	public final static int ButtLineCap = 0;
	public final static int RoundLineCap = 1;
	public final static int ProjectLineCap = 2;

	private int fCurrentLineType = SOLID_LINE;
	private float fCurrentLineWidth = 0.5f;
	private int fCurrentLineJoin = MiterLineJoin;
	private int fCurrentLineCap = ButtLineCap;

	private BasicStroke fStroke = null;

	private void setStroke() {
		// the stroke is rebuilt only after a line property has changed
		if (fStroke == null) {
			final float miterlimit = 10.0f;
			float[] dashpattern = null;
			final float dashphase = 0.0f;

			float current_linewidth = fCurrentLineWidth;
			// The dash lengths scale with a width of at least 1, so thin lines still get visible
			// dashes. The stroke itself keeps the real width. With the default 0.5 the dash, gap
			// and dot lengths are 5, 3 and 1; with width 2 they are 10, 6 and 2.
			if (fCurrentLineWidth < 1.0) {
				current_linewidth = 1.0f;
			}
			final float dashlen = current_linewidth * 5.0f;
			final float spacelen = current_linewidth * 3.0f;
			final float dotlen = current_linewidth * 1.0f;
			// An unknown line type leaves the pattern null and draws solid.
			switch (fCurrentLineType) {
			case SOLID_LINE: // no "pen"
				dashpattern = null;
				break;
			case DASHED_LINE:// one on, one off, repeat
				dashpattern = new float[2];
				dashpattern[0] = dashlen;
				dashpattern[1] = spacelen;
				break;
			case DOTTED_LINE: // draw a small dot, followed by larger gap
				dashpattern = new float[2];
				dashpattern[0] = dotlen;
				dashpattern[1] = spacelen;
				break;

			case DASHDOT_LINE:
				dashpattern = new float[4];
				dashpattern[0] = dashlen;
				dashpattern[1] = spacelen;
				dashpattern[2] = dotlen;
				dashpattern[3] = spacelen;
				break;
			}
			// Unknown join or cap codes keep the initial 0, which equals BasicStroke.JOIN_MITER
			// and CAP_BUTT. Bad codes therefore fall back to a miter join and a butt cap.
			int MATLAB_join = MiterLineJoin;
			switch (fCurrentLineJoin) {
			case MiterLineJoin:
				MATLAB_join = BasicStroke.JOIN_MITER;
				break;
			case RoundLineJoin:
				MATLAB_join = BasicStroke.JOIN_ROUND;
				break;
			case BevelLineJoin:
				MATLAB_join = BasicStroke.JOIN_BEVEL;
				break;

			}
			int MATLAB_cap = ButtLineCap;
			switch (fCurrentLineCap) {
			case ButtLineCap:
				MATLAB_cap = BasicStroke.CAP_BUTT;
				break;
			case RoundLineCap:
				MATLAB_cap = BasicStroke.CAP_ROUND;
				break;
			case ProjectLineCap:
				MATLAB_cap = BasicStroke.CAP_SQUARE;
				break;
			}

			// BasicStroke throws IllegalArgumentException for a negative width; a width of 0 gives
			// the thinnest line the device can draw.
			fStroke = new BasicStroke(fCurrentLineWidth, MATLAB_cap,
					MATLAB_join, miterlimit, dashpattern, dashphase);

			// The stroke reaches the graphics only when it is rebuilt, so drawing calls must go
			// through setStroke first.
			fGraphics2d.setStroke(fStroke);
		}
	}

	public void SetLineType(final int linetype) {
		if (fCurrentLineType != linetype) {
			fCurrentLineType = linetype;
			fStroke = null;
		}
	}

	public void SetLineWidth(final float linewidth) {
		if (fCurrentLineWidth != linewidth) {
			fCurrentLineWidth = linewidth;
			fStroke = null;
		}
	}

	public void SetLineJoin(final int linejoin) {
		if (fCurrentLineJoin != linejoin) {
			fCurrentLineJoin = linejoin;
			fStroke = null;
		}
	}

	public void SetLineCap(final int linecap) {
		if (fCurrentLineCap != linecap) {
			fCurrentLineCap = linecap;
			fStroke = null;
		}
	}

	public int GetBGColor() {
		return 0;
	}

	// ---------------------------------------------------
	/**
	 * Typography - String Support
	 */
	// ---------------------------------------------------

	public static final int TEXT_LEFT = 0;
	public static final int TEXT_CENTER = 1;
	public static final int TEXT_RIGHT = 2;

	public static final int TEXT_TOP = 0;
	public static final int TEXT_CAP = 1;
	public static final int TEXT_MIDDLE = 2;
	public static final int TEXT_BASELINE = 3;
	public static final int TEXT_BOTTOM = 4;

	// Setting them to be the point for Left, Baseline
	private int fCurrentTextHorizontalAlignment = TEXT_LEFT;
	private int fCurrentTextVerticalAlignment = TEXT_BASELINE;
	private int fCurrentTextRotation = 0;

	public void SetTextAlignment(final int horiz, final int vert) {
		fCurrentTextHorizontalAlignment = horiz;
		fCurrentTextVerticalAlignment = vert;
	}

	public void SetTextRotation(final int rotdeg) {
		fCurrentTextRotation = rotdeg;
	}

	// ---------------------------------------------------
	/**
	 * get_text_offsets - computes the offsets to adjust X,Y to a point for the
	 * actual drawString.
	 */
	// ---------------------------------------------------
	private Point get_text_offsets(final String s) {
		int tx = 0;
		int ty = 0;

		final int height = this.StringHeight();
		final int descent = this.StringDescent();
		final int ascent = height - descent;
		final int width = this.StringWidth(s);

		switch (fCurrentTextHorizontalAlignment) {
		case TEXT_LEFT:
			tx = 0;
			break;
		case TEXT_CENTER:
			// Adding 1 before halving rounds up, so a width of 7 shifts left by 4.
			tx = -((width + 1) / 2);
			break;
		case TEXT_RIGHT:
			tx = -width;
			break;
		}

		switch (fCurrentTextVerticalAlignment) {
		case TEXT_TOP:
			ty = height;
			break;
		case TEXT_CAP:
			ty = height;
			break;
		case TEXT_MIDDLE:
			ty = -(descent + ascent) / 2;
			break;
		case TEXT_BASELINE:
			ty = 0;
			break;
		case TEXT_BOTTOM:
			ty = -descent;
			break;
		}
		// compute the rotation of this point
		final double theta = Math.PI * fCurrentTextRotation / 180.0;
		final double cs = Math.cos(theta);
		final double ss = Math.sin(theta);

		final int rot_tx = (int) (cs * tx - ss * ty);
		final int rot_ty = (int) (ss * tx + cs * ty);
		tx = rot_tx;
		ty = rot_ty;

		return new Point(tx, ty);
	}

	// ---------------------------------------------------
	/**
	 * Text measuring and drawing. Measurements use a small scratch image's
	 * graphics so they work without a canvas.
	 */
	// ---------------------------------------------------
	BufferedImage fTextQueryImage = new BufferedImage(1, 1,
			BufferedImage.TYPE_INT_ARGB);
	Graphics2D fTextQueryG2D = fTextQueryImage.createGraphics();

	public Rectangle GetTextExtent(final String line) {
		// fLastFont stays null until SetWindowFont is called, so every text measurement needs a
		// font to be set first.
		final FontRenderContext frc = fTextQueryG2D.getFontRenderContext();
		final Rectangle2D bounds = fLastFont.getStringBounds(line, frc);

		return new Rectangle((int) bounds.getMinX(), (int) bounds.getMinY(),
				(int) bounds.getMaxX(), (int) bounds.getMaxY());
	}

	public int StringHeight() {
		final FontRenderContext frc = fTextQueryG2D.getFontRenderContext();
		// | leading
		// | ascent | height (a.k.a +ascent + descent + leading)
		// | baseline ------
		// | descent | +descent
		// |
		return (int) fLastFont.getLineMetrics("X", frc).getHeight();
	}

	public int StringDescent() {
		final FontRenderContext frc = fTextQueryG2D.getFontRenderContext();
		return (int) fLastFont.getLineMetrics("X", frc).getDescent();
	}

	public int LineSpacing() {
		return this.StringDescent() + this.StringHeight();
	}

	private int StringWidth(final String line) {
		final Rectangle width = this.GetTextExtent(line);

		return (int) (width.getWidth() - width.getX());
	}

	public void DrawString(final String s) {
		// get the adjustments by computing a function of strings rotation,
		// FONT, STRING..
		final Point pt = this.get_text_offsets(s);

		// save the current transform
		final AffineTransform rotatedTransform = fGraphics2d.getTransform();

		// rotate about the current point
		final double angle = Math.PI * -fCurrentTextRotation / 180.0;
		fGraphics2d.rotate(angle, fCurrentX, fCurrentY);
		this.setColorState(COLORSTATE_FOREGROUND);
		fGraphics2d.drawString(s, fCurrentX + pt.x, fCurrentY + pt.y);

		// restore the transform we started with
		fGraphics2d.setTransform(rotatedTransform);
	}

	public int[] DrawStringIntoBitmap(final String text_string, final int justf,
			final int width, final int height, final int offset_x,
			final int baseline_offset) {
		// width and height must be positive, or BufferedImage throws IllegalArgumentException.
		final BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);

		final Graphics2D g = img.createGraphics();
		// keep text rendering unsmoothed
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setColor(new Color(0x000ffff0));
		g.setFont(fLastFont);
		this.setColorState(COLORSTATE_FOREGROUND);

		// rotate about the baseline start point
		final double angle = Math.PI * -fCurrentTextRotation / 180.0;
		// The baseline sits baseline_offset pixels above the bottom edge. With height 20 and
		// offset 4 it is drawn at y = 16.
		g.rotate(angle, offset_x, height - baseline_offset);

		g.drawString(text_string, offset_x, height - baseline_offset);

		// getRGB returns default ARGB ints with a row stride of width, so pixel (x, y) is at x + y
		// * width.
		final int[] i_abgr = img.getRGB(0, 0, width, height, null, 0, width);

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int i = x + y * width;
				final int alpha_plus_data = i_abgr[i];

				// Untouched pixels are 0 and stay 0. With text antialiasing off, drawn pixels keep
				// their full color, so 0xFF0FFFF0 becomes 0x000FFFF0.
				i_abgr[i] = alpha_plus_data & 0x00ffffff;// clear the alpha byte
			}
		}

		return i_abgr;
	}

	// ---------------------------------------------------
	Font fLastFont = null;

	public void SetWindowFont(final String family, final int style,
			final int size, final int scaled_size) {
		fLastFont = FontConverter.convertToJavaFont(family, style, size,
				scaled_size);

		// The font is kept even with no graphics set yet; the checks stop this case from throwing.
		if (fLastFont != null && fGraphics2d != null) {
			fGraphics2d.setFont(fLastFont);
		}
	}

	// ---------------------------------------------------
	/**
	 * Clip regions
	 */
	// ---------------------------------------------------
	Area fClipRegion = null;

	public Area GetClipRegion() {
		return fClipRegion;
	}

	public void SetClipRegion(final Area cliparea) { // clips to the bounds of
		// the area, or clears the clip when null
		fClipRegion = cliparea;

		if (cliparea == null) {
			fGraphics2d.setClip(null);
		} else {
			final Rectangle r = cliparea.getBounds();
			// Only the bounding rectangle is used, so an L-shaped area clips to its whole
			// enclosing box.
			fGraphics2d.setClip(r);
		}
	}

	public void SetControlTemplateRegion(final Area cliparea) {
	}

	public Area CreateClipRegion() { // creates a new empty clip
		return new Area();
	}

	public Rectangle RectEnclosingRegion(final Area cliparea) {
		// Generate the smallest rectangle completely enclosing the clip
		return cliparea.getBounds();
	}

	public int RectInRegion(final Rectangle r, final Area cliparea) {
		// True if the rectangle r is completely within the clip
		return cliparea.contains(r) ? 1 : 0;
	}

	public void IntersectRegions(final Area cliparea_im, final Area cliparea_so) {
		// Set cliparea_so to be the intersection of cliparea_im and cliparea_so
		cliparea_so.intersect(cliparea_im);
	}

	public void UnionRectRegion(final Rectangle r, final Area cliparea_so) {
		// Set cliparea_so to be the union of the rectangle r and the clip it
		// already
		// describes
		cliparea_so.add(new Area(r));
	}

	public void UnionRegions(final Area cliparea_im, final Area cliparea_so) {
		// Set cliparea_so to be the union of cliparea_im and cliparea_so
		cliparea_so.add(cliparea_im);
	}

}
