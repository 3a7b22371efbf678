package com.mathworks.mde.syntax;

import java.awt.Color;

/**
 * Provides static functions for converting between <code>Color</code>
 * objects and the corresponding HTML color strings, e.g., for a
 * <code>java.awt.Color(2, 17, 99)</code> object, the resulting
 * HTML color string is <code>"#021163"</code>.
 * <p>
 * The method {@link HTMLColor#toString(Color)} is used to convert
 * a <code>Color</code> object to its corresponding HTML color
 * string.
 * <p>
 * The method {@link HTMLColor#toColor(String)} is used to convert
 * a HTML color string to its corresponding <code>Color</code> object.
 *
 * @see java.awt.Color
 */

public class HTMLColor
{
    /**
     * Each component is 0 to 255, so it is at most two hex digits. A single digit is padded with
     * '0', e.g. 2 gives "02" and 17 gives "11".
     */
    public static String toString(Color c)
    {
	StringBuffer buf = new StringBuffer(7);

	buf.insert(0, '#');
	String s = Integer.toHexString(c.getRed());
	int n = s.length();
	buf.insert(1, n > 1 ? s.charAt(n-2) : '0');
	buf.insert(2, s.charAt(n-1));
	s = Integer.toHexString(c.getGreen());
	n = s.length();
	buf.insert(3, n > 1 ? s.charAt(n-2) : '0');
	buf.insert(4, s.charAt(n-1));
	s = Integer.toHexString(c.getBlue());
	n = s.length();
	buf.insert(5, n > 1 ? s.charAt(n-2) : '0');
	buf.insert(6, s.charAt(n-1));
	return new String(buf);
    }

    /**
     * Requires a leading '#'. Color(int) reads the low 24 bits as RGB and makes an opaque color.
     */
    public static Color toColor(String s) {
	if (s.charAt(0) != '#')
	    throw new IllegalArgumentException(s); // not proper HTML color string
	int n = 1;
	// Stops at index 6 so at least one digit is left to parse, e.g. "#000000" parses "0" and
	// "#021163" parses "21163".
	while (n < 6 && s.charAt(n) == '0')
	    ++n;
	return new Color(Integer.parseInt(s.substring(n), 16));
    }
}
