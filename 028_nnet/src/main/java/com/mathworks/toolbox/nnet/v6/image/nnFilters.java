/*
 * Static helpers for building transparent off-screen images, measuring and drawing text with
 * anti-aliasing and fractional metrics, shifting and blurring images, and composing shadowed text.
 * renderShadowedText ties them together: it builds a font with createFont, sizes the canvas from
 * getLineMetrics and getStringBounds, renders text and shadow with renderText, blurs the shadow,
 * and layers both over a background colour.
 */
package com.mathworks.toolbox.nnet.v6.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

// nnFilters
//
//  This class contains various methods used for JPEG file writing, text
//  fonts and creation, text rendering, off-screen bitmap creation and
//  blurring.

public class nnFilters
{
	// Create a new bufferedImage
	//---------------------------
	protected static BufferedImage newBufferedImage(int width, int height)
	{
		// TYPE_INT_ARGB gives every pixel an alpha channel, so pixels never drawn stay fully
		// transparent and the text images can be layered.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
	
	// Get graphics
	//-------------
	protected static Graphics2D getGraphics(BufferedImage image)
	{
		Graphics2D g = (Graphics2D) image.getGraphics();
		
		// These hints match the FontRenderContext settings used when measuring, so the drawn text
		// agrees with the measured sizes.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
			RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		return g;
	}
	
	// Get line metrics
	//-----------------
	protected static LineMetrics getLineMetrics(Font font, String text)
	{
		// The context uses the identity transform with anti-aliasing and fractional metrics on,
		// the same settings getGraphics applies.
		FontRenderContext context =
			new FontRenderContext(null, true, true);
		
		return font.getLineMetrics(text, context);
	}

	// Get string bounds
	//------------------
	protected static Rectangle2D getStringBounds(Font font, String text)
	{
		FontRenderContext context =
			new FontRenderContext(null, true, true);

		return font.getStringBounds(text, context);
	}

	// Offset image
	//-------------
	protected static BufferedImage offset(BufferedImage image, int x, int y)
	{
		// This matrix is the identity plus a shift of (x, y); nearest-neighbour keeps pixel values
		// unblended, since the shift is whole pixels.
		AffineTransform transform =
			new AffineTransform(1.0, 0.0, 0.0, 1.0, x, y);

		return new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR)
			.filter(image, null);
	}

	// Blur image
	//-----------
	protected static BufferedImage blur(BufferedImage image, int radius)
	{
		if (radius <= 0)
		{
			// A radius of zero or less skips filtering; getSubimage over the whole area shares its
			// pixel data with the input rather than copying it.
			return image.getSubimage(0, 0,
				image.getWidth(), image.getHeight());
		}
		
		// The kernel is a square of side 1 + 2 * radius around the pixel, for example 3 by 3 for
		// radius 1.
		int n = 1 + 2 * radius;
		
		float[] data = new float[n * n];
		float sum = 0.0f;
		
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < n; j++)
			{
				// Each weight is radius + 0.5 minus the cell's distance from the centre, clamped
				// to [0, 1], making a disc with a soft rim; for radius 1 the centre gets 1, side
				// cells 0.5 and corners about 0.086.
				float x = (float) (0.5
					- Math.sqrt(Math.pow(i - radius, 2) + Math.pow(j - radius, 2))
					+ radius);

				if (x < 0) { x = 0; }
				else if (x > 1) { x = 1; }

				data[i * n + j] = x;
				sum += x;
			}
		}

		// Dividing by the sum makes the weights total 1, so the blur keeps overall colour and
		// alpha; for radius 1 the sum is about 3.34.
		for (int i = 0; i < n * n; i++)
		{
			data[i] /= sum;
		}

		Kernel kernel = new Kernel(n, n, data);

		// EDGE_ZERO_FILL sets destination pixels too close to the border for the full kernel to
		// zero, which is transparent black in ARGB.
		return new ConvolveOp(kernel, ConvolveOp.EDGE_ZERO_FILL, null)
			.filter(image, null);
	}

	// Write JPEG image
	//-----------------
	public static void writeJPEG(File file, BufferedImage image)
		throws Exception
	{
		// Uses full quality and a white background.
		writeJPEG(file, image, 1.0f, Color.white);
	}

	public static void writeJPEG(File file, BufferedImage image, float quality, Color background)
		throws Exception
	{
		int width = image.getWidth();
		int height = image.getHeight();

		BufferedImage backedImage = new BufferedImage(width, height, image.getType());
		Graphics2D g = backedImage.createGraphics();

		// Filling with the background before drawing the image makes its transparent areas take
		// that colour in backedImage.
		g.setColor(background);
		g.fill(new Rectangle(0, 0, width, height));
		g.drawImage(image, 0, 0, null);

		ParameterBlock block = new ParameterBlock().add(backedImage);

		OutputStream stream;
		try { stream = new FileOutputStream(file); }
		catch (IOException ex) { throw new Exception("Cannot write to file."); }

		try { stream.close(); }
		catch (IOException ex) { throw new Exception("Cannot close file."); }
	}

	// Create font
	//------------
	public static Font createFont(String family, int size, boolean bold, boolean italic)
	{
		Map attributes = new Hashtable();
		
		attributes.put(TextAttribute.FAMILY, family);
		// TextAttribute.SIZE expects a Float, so the int size is boxed as one.
		attributes.put(TextAttribute.SIZE, new Float(size));
		attributes.put(TextAttribute.WEIGHT,
			(bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR));
		attributes.put(TextAttribute.POSTURE,
			(italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR));
		
		Font unscaledFont = new Font(attributes);
		
		// Tiny size offset encodes the style flags so fonts stay distinct
		int f = 0;
		if (bold) { f |= 1 << 0; }
		if (italic) { f |= 1 << 1; }
		
		// Bold and italic at size 12 give f = 3 and a size of 12.0003; a plain font stays at
		// exactly 12.
		return unscaledFont.deriveFont((float) (size + 0.0001 * f));
	}

	// Render text
	//------------
	public static BufferedImage renderText(String text, Color color, int width, int height, float x, float y, Font font)
	{
		// Returns null for a zero or negative width or height, since BufferedImage cannot be
		// created with those sizes.
		if ((width <= 0) | (height <= 0)) { return null; }

		BufferedImage image = newBufferedImage(width, height);
		Graphics2D g = getGraphics(image);
		g.setColor(color);
		g.setFont(font);
		// y is the text baseline rather than its top, so callers pass the ascent to keep glyphs
		// inside the image.
		g.drawString(text, x, y);

		return image;
	}

	public static BufferedImage renderShadowedText(String text, String family, int size,
		boolean bold, boolean italic,
		Color textColor, Color shadowColor, Color backgroundColor,
		int shadowSize, int shadowOffsetX, int shadowOffsetY, int border)
	{
		Font font = createFont(family, size, bold, italic);

		LineMetrics lineMetrics = getLineMetrics(font, text);
		float x = 0.0f;
		// Putting the baseline at the ascent places the top of the tallest glyphs at row 0.
		float y = lineMetrics.getAscent();

		Rectangle2D bounds = getStringBounds(font, text);

		// Rounds the measured size to the nearest pixel and adds the shadow shift and a border on
		// each side; width 40.3, offset 2 and border 3 give 40 + 2 + 6 = 48.
		int width = (int) (bounds.getWidth() + 0.5) + shadowOffsetX + 2 * border;
		int height = (int) (bounds.getHeight() + 0.5) + shadowOffsetY + 2 * border;

		if ((width == 0) | (height == 0)) { return null; }

		BufferedImage textMask = renderText(text, textColor,
			width, height, x, y, font);

		// The shadow is drawn shifted by its offset on a larger canvas, giving the blur room to
		// spread.
		BufferedImage shadowMask = renderText(text, shadowColor,
			width + 2 * shadowOffsetX, height + 2 * shadowOffsetY,
			x + shadowOffsetX, y + shadowOffsetY, font);
		shadowMask = blur(shadowMask, shadowSize);

		BufferedImage image = newBufferedImage(width, height);
		Graphics2D g = getGraphics(image);
		// Layers the background, then the blurred shadow, then the sharp text, each inset by
		// border; anything past width by height is clipped.
		g.setColor(backgroundColor);
		g.fill(new Rectangle(0, 0, width, height));
		g.drawImage(shadowMask, null, border, border);
		g.drawImage(textMask, null, border, border);

		return image;
	}
}
