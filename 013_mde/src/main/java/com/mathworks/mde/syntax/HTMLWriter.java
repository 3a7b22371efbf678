package com.mathworks.mde.syntax;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A writer that escapes text for HTML and wraps it in PRE and
 * font style tags.
 *
 * Notice that the interface to {@link HTMLWriter} is not identical to the
 * javax.swing.text.html.HTMLWriter interface.
 */

public class HTMLWriter extends Writer
{
    protected Writer fOut;
    protected boolean fBold;
    protected boolean fItalic;
    protected boolean fUnderline;
    protected Color fColor;

    protected static final String sOpeningTags = "<HTML><PRE>";
    protected static final String sClosingTags = "</PRE></HTML>";

    protected static final String BOLD = "B";
    protected static final String ITALIC = "I";
    protected static final String UNDERLINE = "U";
    protected static final String FONT = "FONT";

    protected static final String BOLD_START_TAG = makeStartTag(BOLD);
    protected static final String BOLD_END_TAG = makeEndTag(BOLD);
    protected static final String ITALIC_START_TAG = makeStartTag(ITALIC);
    protected static final String ITALIC_END_TAG = makeEndTag(ITALIC);
    protected static final String UNDERLINE_START_TAG = makeStartTag(UNDERLINE);
    protected static final String UNDERLINE_END_TAG = makeEndTag(UNDERLINE);
    protected static final String FONT_END_TAG = makeEndTag(FONT);

    /**
     * Only the seven placeholder characters are replaced: the 13 characters up to the quote are
     * written, then the color string, then the rest, giving e.g. <FONT COLOR="#021163">.
     */
    protected static final String sStartColorTag = "<FONT COLOR=\"#000000\">";
    protected static final int sColorStartIndex = 13;
    protected static final int sColorEndIndex = sColorStartIndex + 7;

    /**
     * The escape at index k in sEscapeSequence replaces the character at index k here, so both
     * arrays must keep the same order and length.
     */
    protected static final char[] sSpecialChar = {
	'<', '>', '&', '"', '\n'
    };

    protected static final String[] sEscapeSequence = {
	"&lt;", "&gt;", "&amp;", "&quot;", "<BR>"
    };

    public HTMLWriter(Writer out)
    {
	fOut = out;
	try {
	    fOut.write(sOpeningTags);
	} catch (IOException e) { }
    }

    public void write(char[] c, int off, int len) throws IOException
    {
	int s = off;  // where to start buffering
	int e = off + len;  // where to end buffering

	// Plain runs go out in one write, so a<b writes a, then &lt;, then b.
	for (int i = off; i < e; ++i) {
	    int k;
	    for (k = 0; k < sSpecialChar.length; ++k)
		if (sSpecialChar[k] == c[i])
		    break;
	    if (k < sSpecialChar.length) {
		// character that needs to be converted
		if (i > s)
		    fOut.write(c, s, i-s);
		// The next run starts after the escaped character so that the character is not written
		// twice.
		s = i + 1;
		fOut.write(sEscapeSequence[k]);
	    }
	}
	if (e > s)
	    fOut.write(c, s, e-s);
    }

    /**
     * Closes and opens tags so that following text is written with
     * the color, bold, italic and underline settings of the given set.
     */
    public void setAttributes(AttributeSet attSet) throws IOException
    {
	Color nextColor = StyleConstants.getForeground(attSet);
	boolean nextBold = StyleConstants.isBold(attSet);
	boolean nextItalic = StyleConstants.isItalic(attSet);
	boolean nextUnderline = StyleConstants.isUnderline(attSet);

	// Tags that end are closed before any are opened. Closing an outer tag first closes the tags
	// nested inside it.
	if (!nextUnderline && fUnderline) {
	    fOut.write(UNDERLINE_END_TAG);
	    fUnderline = false;
	}

	if (!nextItalic && fItalic) {
	    if (fUnderline) {
		fOut.write(UNDERLINE_END_TAG);
		fUnderline = false;
	    }
	    fOut.write(ITALIC_END_TAG);
	    fItalic = false;
	}

	if (!nextBold && fBold) {
	    if (fUnderline) {
		fOut.write(UNDERLINE_END_TAG);
		fUnderline = false;
	    }
	    if (fItalic) {
		fOut.write(ITALIC_END_TAG);
		fItalic = false;
	    }
	    fOut.write(BOLD_END_TAG);
	    fBold = false;
	}

	if (fColor != null && (nextColor == null || !fColor.equals(nextColor))) {
	    if (fUnderline) {
		fOut.write(UNDERLINE_END_TAG);
		fUnderline = false;
	    }
	    if (fItalic) {
		fOut.write(ITALIC_END_TAG);
		fItalic = false;
	    }
	    if (fBold) {
		fOut.write(BOLD_END_TAG);
		fBold = false;
	    }
	    fOut.write(FONT_END_TAG);
	    fColor = null;
	}

	if (nextColor != null && !nextColor.equals(fColor)) {
	    if (fUnderline) {
		fOut.write(UNDERLINE_END_TAG);
		fUnderline = false;
	    }
	    if (fItalic) {
		fOut.write(ITALIC_END_TAG);
		fItalic = false;
	    }
	    if (fBold) {
		fOut.write(BOLD_END_TAG);
		fBold = false;
	    }
	    fOut.write(sStartColorTag, 0, sColorStartIndex);
	    fOut.write(HTMLColor.toString(nextColor));
	    fOut.write(sStartColorTag, sColorEndIndex, sStartColorTag.length() - sColorEndIndex);
	    fColor = nextColor;
	}

	if (nextBold && !fBold) {
	    if (fUnderline) {
		fOut.write(UNDERLINE_END_TAG);
		fUnderline = false;
	    }
	    if (fItalic) {
		fOut.write(ITALIC_END_TAG);
		fItalic = false;
	    }
	    fOut.write(BOLD_START_TAG);
	    fBold = true;
	}

	if (nextItalic && !fItalic) {
	    if (fUnderline) {
		fOut.write(UNDERLINE_END_TAG);
		fUnderline = false;
	    }
	    fOut.write(ITALIC_START_TAG);
	    fItalic = true;
	}

	// U is innermost, so it opens without closing anything.
	if (nextUnderline && !fUnderline) {
	    fOut.write(UNDERLINE_START_TAG);
	    fUnderline = true;
	}
    }

    public void flush() throws IOException
    {
	fOut.flush();
    }

    public void close() throws IOException
    {
	// Tags close innermost first, in the reverse of their nesting order.
	if (fUnderline)
	    fOut.write(makeEndTag(UNDERLINE));
	if (fItalic)
	    fOut.write(makeEndTag(ITALIC));
	if (fBold)
	    fOut.write(makeEndTag(BOLD));
	if (fColor != null)
	    fOut.write(makeEndTag(FONT));
	fOut.write(sClosingTags);
	fOut.close();
    }

    /**
     * For example, B gives <B>. The buffer is sized for the two angle brackets.
     */
    protected static String makeStartTag(String s)
    {
	StringBuffer buf = new StringBuffer(s.length() + 2);
	buf.append('<');
	buf.append(s);
	buf.append('>');
	return buf.toString();
    }

    protected static String makeEndTag(String s)
    {
	StringBuffer buf = new StringBuffer(s.length() + 3);
	buf.append("</");
	buf.append(s);
	buf.append('>');
	return buf.toString();
    }
}
