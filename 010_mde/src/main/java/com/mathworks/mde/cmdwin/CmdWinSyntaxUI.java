package com.mathworks.mde.cmdwin;

import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

/*
 *
 * Text area UI that renders the command window text
 * using the syntax token colors stored in the line
 * element attributes.
 *
 */
public class CmdWinSyntaxUI extends BasicTextAreaUI {

    CmdWinSyntaxUI() {
    }

    /**
     * With the document property "i18n" set to TRUE, the default views are used and no token
     * coloring happens. Components that are not JTextAreas get null.
     */
    public View create(Element elem) {
        Object i18nFlag = elem.getDocument().getProperty("i18n");
        if ((i18nFlag != null) && i18nFlag.equals(Boolean.TRUE)) {
            return super.create(elem);
        }
        JTextComponent comp = getComponent();
        if (comp instanceof JTextArea) {
            View v = null;
            JTextArea text = (JTextArea) comp;
            if (text.getLineWrap()) {
                v = new SyntaxWrappedPlainView(elem, 
                                         text.getWrapStyleWord());
            } else {
                v = new SyntaxPlainView(elem);
            }
            return v;
        }
        return null;
    }
    
    /**
     * Return the color associated with a given <code>colorName</code>
     * 
     * @param colorName The id of the color in ColorPrefs
     * @return Color that has been said pref
     */
    private static Color getColorFromPrefs(String colorName) {
        // A null color name means the default text color.
        return (colorName == null) ? ColorPrefs.getTextColor() : ColorPrefs.getColorPref(colorName);
    }

    /**
     * Line-wrapped version.
     *
     * Uses the syntax token information of the current line to draw
     * each token in its color. If the line has no token information,
     * the superclass method is used.
     */
    private static class SyntaxWrappedPlainView extends WrappedPlainView {

        /**
         * These are static, so every instance shares them. They are valid only between the
         * assignments in drawLine, which relies on painting happening on one thread.
         */
        private static AttributeSet sAttributes;
        private static int sLineStart;

        public SyntaxWrappedPlainView(Element elem, boolean wordwrap) {
            super(elem, wordwrap);
        }


        /**
         * Renders the Plain text, wrapped. The text is rendered a segment
         * at a time with the default tab expansion used.
         *
         * @param g the graphics context
         * @param x the starting X coordinate >= 0
         * @param y the starting Y coordinate >= 0
         * @param p0 the beginning position in the model >= 0
         * @param p1 the ending position in the model >= 0
         * @returns the X location of the end of the range
         * @exception BadLocationException if the range is invalid
         */
        protected int drawUnselectedText(
                Graphics g, int x, int y, int p0, int p1
        ) throws BadLocationException {
            //
            // Try to render using the syntax tokens.
            //
            if (sAttributes == null) {
                // Outside drawLine the attributes are null, so the text is drawn plain.
                return super.drawUnselectedText(g, x, y, p0, p1);
            }
            
            int[] offsets = null;
            Object[] syntaxTokens = null;
            if (
                (syntaxTokens =
                    (Object[]) sAttributes.getAttribute(
                        "SyntaxTokens"
                    )
                ) != null
            ) {
                // Holds one entry per token: -1 for no link, otherwise a line-relative offset. It
                // is copied so that shifting it to document offsets leaves the stored attribute
                // unchanged.
                int[] linkMasks = (int[])sAttributes.getAttribute("LinkStartTokens");
                int[] links = null;
                if (linkMasks != null) {
                    links = new int[linkMasks.length];
                    System.arraycopy(linkMasks, 0, links, 0, linkMasks.length);
                }
                
                
                int nextX = x;
                
                // SyntaxTokens holds [0] the line-relative token start offsets and [1] the
                // parallel color preference names. Index i of one array matches index i of the
                // other.
                String[] syntaxTokenColors = (String[]) syntaxTokens[1];
                int[] syntaxTokenOffsets = (int[]) syntaxTokens[0];
                offsets = new int[syntaxTokenOffsets.length];
                // Copied so the stored offsets stay relative to the line.
                System.arraycopy(syntaxTokenOffsets, 0, offsets, 0, syntaxTokenOffsets.length);
                for (int i = 0; i < offsets.length; i++) {
                    // Converts to document offsets so they can be compared with p0 and p1.
                    // Example: a line starting at 100 with a token at 4 gives 104.
                    offsets[i] += sLineStart;
                }
                
                if (links != null) {
                    for (int i=0; i < links.length; i++) {
                        if (links[i] != -1) {
                            links[i] += sLineStart;
                        }
                    }
                }
                // Find the first token starting at or after
                // the beginning of the segment, and the last
                // token starting before it
                int indexOfStartToken = -1;
                int previousToken = -1;
                // Assumes the offsets are in ascending order.
                for (
                         int offsetIndex = 0;
                         offsetIndex < offsets.length;
                         offsetIndex++
                ) {
                    if (offsets[offsetIndex] >= p0) {
                        indexOfStartToken = offsetIndex;
                        break;
                    } else {
                        previousToken = offsetIndex;
                    }
                }
                
                // No token starts inside the segment: the entire
                // segment belongs to the previous token, if any
                if (indexOfStartToken == -1) {
                    // previousToken is -1 here only when the offsets array is empty.
                    if (previousToken == -1) {
                        return super.drawUnselectedText(
                                                     g, x, y, p0, p1
                                                 );                        
                    }
                    
                    // Every token starts before p0, so the whole range takes the color of the last
                    // token.
                    return drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[previousToken]), g, x, y, p0, p1, links, previousToken);
                }
                
                // The segment starts before the first token
                // inside it.
                if (p0 < offsets[indexOfStartToken]) {
                    // draw the section of the range
                    // that comes before that token
                    if (indexOfStartToken > 0) {
                        // draw color segment if previous exists
                        if (offsets[indexOfStartToken] > p1) {
                            nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[indexOfStartToken - 1]), g, x, y, p0, p1, links, indexOfStartToken - 1);
                        } else {
                            nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[indexOfStartToken - 1]), g, x, y, p0, offsets[indexOfStartToken], links, indexOfStartToken - 1);
                        }
                    } else {
                        // draw in the regular color if beginning of segment is beginning of line
                        if (offsets[indexOfStartToken] > p1) {
                            nextX = super.drawUnselectedText(g, x, y, p0, p1);
                        } else {
                            nextX = super.drawUnselectedText(g, x, y, p0, offsets[indexOfStartToken]);
                        }
                    }
                }
                
                // Loop through segment and paint each color token
                // which has not been selected
                
                
                for (
                         int colorTokenIndex = indexOfStartToken;
                         colorTokenIndex < offsets.length;
                         colorTokenIndex++
                ) {
                    // Each token is drawn up to the next token start, and the last token in range
                    // up to p1. If the next offset is not greater, as with a duplicate, the
                    // current color runs to p1 and the loop stops.
                    if (
                           (colorTokenIndex + 1 < offsets.length) &&
                               (offsets[colorTokenIndex + 1] < p1) &&
                               (offsets[colorTokenIndex + 1] > offsets[colorTokenIndex])
                    ) {
                        
                        nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[colorTokenIndex]), g, nextX, y, offsets[colorTokenIndex], offsets[colorTokenIndex + 1], links, colorTokenIndex);
                    } else {
                        // A token starting at or after p1 draws nothing.
                        if (offsets[colorTokenIndex] < p1) {
                            nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[colorTokenIndex]), g, nextX, y, offsets[colorTokenIndex], p1, links, colorTokenIndex);
                            
                        }
                        break;
                    }
                }
                
                // done rendering the segment.
                return nextX;
            }

            //
            // Render as plain text.
            //
            return super.drawUnselectedText(g, x, y, p0, p1);
        }

        /**
         * Renders the given color segment using the supplied segment.
         *
         * @param color Color to use
         * @param g the graphics context
         * @param x the starting X coordinate >= 0
         * @param y the starting Y coordinate >= 0
         * @param p0 the beginning position in the model >= 0
         * @param p1 the ending position in the model >= 0
         */
        private int drawColoredTextSegment(
                                      Color color, Graphics g, int x, int y,
                                      int p0, int p1, int[] linkMasks, int segmentTokenPos
                                  ) {
            int nextX = x;
            try {
                g.setColor(color);
                Document doc = getDocument();
                Segment buff = new Segment();
                doc.getText(p0, p1 - p0, buff);
                // Link tokens are underlined 2 pixels below the baseline. The width is measured on
                // the raw text, without tab expansion.
                if ((linkMasks != null) && (segmentTokenPos < linkMasks.length) && (linkMasks[segmentTokenPos] != -1)) {
                    g.drawLine(x, y + 2, x + g.getFontMetrics().stringWidth(buff.toString()), y + 2);
                }
                nextX = Utilities.drawTabbedText(
                                     buff, x, y, g, this, p0
                                 );
            } catch (Exception e) {
                // On failure the exception is logged and x is returned unchanged, so later text
                // starts at the same position.
                Log.logException(e);
            }
            return nextX;
        }

        /**
         * Paints a line of text.
         * Stores the start offset and attributes of the document line
         * for use by drawUnselectedText.
         */
        protected void drawLine(
                int p0, int p1, Graphics g, int x, int y
          ) {
                Element elem = getElement();
                // p0 can lie inside a wrapped row. Mapping it to the containing document line
                // keeps the token offsets relative to the full line start.
                int line = elem.getElementIndex(p0);
                Element lineElem = elem.getElement(line);
                sLineStart = lineElem.getStartOffset();
                // Must be set before super.drawLine, which calls drawUnselectedText. Clearing it
                // afterwards makes other callers fall back to plain drawing.
                sAttributes = lineElem.getAttributes();
                super.drawLine(p0, p1, g, x, y);
                sAttributes = null;
        }

    }



    /**
     * Non-line-wrapped version.
     *
     * Uses the syntax token information of the current line to draw
     * each token in its color. If the line has no token information,
     * the superclass method is used.
     */
    private static class SyntaxPlainView extends PlainView {

        /**
         * Same sharing rule as in the wrapped view: valid only during drawLine.
         */
        private static AttributeSet sAttributes;
        private static int sLineStart;

        public SyntaxPlainView(Element elt) {
            super(elt);
        }


        /**
         * Renders a text range in the model that isn't selected, using the current 
         * token color info.
         *
         * @param g the graphics contect
         * @param x the location of the range start in the view
         * @param y the location of the range start in the view
         * @param p0 the start offset in the model
         * @param p1 the end offset in the model
         * @returns the location of the end of the range
         * @exception BadLocationException if the range is invalid
         */
        protected int drawUnselectedText(Graphics g,
                                             int x, int y,
                                             int p0, int p1)
                                         throws BadLocationException {
                //
                // Try to render using the syntax tokens.
                //
            if (sAttributes == null) {
                // Outside drawLine the text is drawn plain.
                return super.drawUnselectedText(g, x, y, p0, p1);
            }
            
            int[] offsets = null;
            Object[] syntaxTokens = null;
            if (
                (syntaxTokens =
                    (Object[]) sAttributes.getAttribute(
                        "SyntaxTokens"
                    )
                ) != null
            ) {
                int[] linkMasks = (int[])sAttributes.getAttribute("LinkStartTokens");
                int[] links = null;
                if (linkMasks != null) {
                    links = new int[linkMasks.length];
                    System.arraycopy(linkMasks, 0, links, 0, linkMasks.length);
                }
                
                int nextX = x;
                // Same layout as in the wrapped view: [0] holds offsets and [1] holds color names,
                // and the offsets are copied before shifting.
                int[] syntaxTokenOffsets = (int[]) syntaxTokens[0];
                offsets = new int[syntaxTokenOffsets.length];
                System.arraycopy(syntaxTokenOffsets, 0, offsets, 0, syntaxTokenOffsets.length);
                String[] syntaxTokenColors = (String[]) syntaxTokens[1];
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] += sLineStart;
                }
                if (links != null) {
                    for (int i=0; i < links.length; i++) {
                        if (links[i] != -1) {
                            links[i] += sLineStart;
                        }
                    }
                }
                // Find the first token starting at or after
                // the beginning of the segment, and the last
                // token starting before it
                int indexOfStartToken = -1;
                int previousToken = -1;
                for (
                         int offsetIndex = 0;
                         offsetIndex < offsets.length;
                         offsetIndex++
                ) {
                    // Assumes the offsets are in ascending order.
                    if (offsets[offsetIndex] >= p0) {
                        indexOfStartToken = offsetIndex;
                        break;
                    } else {
                        previousToken = offsetIndex;
                    }
                }
                
                // No token starts inside the segment: the entire
                // segment belongs to the previous token, if any
                if (indexOfStartToken == -1) {
                    if (previousToken == -1) {
                        return super.drawUnselectedText(
                                                     g, x, y, p0, p1
                                                 );                        
                    }
                    
                    return drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[previousToken]), g, x, y, p0, p1, links, previousToken);
                }
                // The segment starts before the first token
                // inside it.
                if (p0 < offsets[indexOfStartToken]) {
                    // draw the section of the range
                    // that comes before that token
                    if (indexOfStartToken > 0) {
                        // draw color segment if previous exists
                        if (offsets[indexOfStartToken] > p1) {
                            nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[indexOfStartToken - 1]), g, x, y, p0, p1, links, indexOfStartToken - 1);
                        } else {
                            nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[indexOfStartToken - 1]), g, x, y, p0, offsets[indexOfStartToken], links, indexOfStartToken - 1);
                        }
                    } else {
                        // draw in the regular color if beginning of segment is beginning of line
                        if (offsets[indexOfStartToken] > p1) {
                            nextX = super.drawUnselectedText(g, x, y, p0, p1);
                        } else {
                            nextX = super.drawUnselectedText(g, x, y, p0, offsets[indexOfStartToken]);
                        }
                    }
                }
                
                // Loop through segment and paint each color token
                // which has not been selected
                for (
                         int colorTokenIndex = indexOfStartToken;
                         colorTokenIndex < offsets.length;
                         colorTokenIndex++
                ) {
                    // If offsets are duplicated or not increasing, the current color runs to p1
                    // and the loop stops.
                    if (
                           (colorTokenIndex + 1 < offsets.length) &&
                               (offsets[colorTokenIndex + 1] < p1) &&
                               (offsets[colorTokenIndex + 1] > offsets[colorTokenIndex])
                    ) {
                        
                        nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[colorTokenIndex]), g, nextX, y, offsets[colorTokenIndex], offsets[colorTokenIndex + 1], links, colorTokenIndex);
                    } else {
                        if (offsets[colorTokenIndex] < p1) {
                            nextX = drawColoredTextSegment(getColorFromPrefs(syntaxTokenColors[colorTokenIndex]), g, nextX, y, offsets[colorTokenIndex], p1, links, colorTokenIndex);
                            
                        }
                        break;
                    }
                }
                
                // done rendering the segment.
                return nextX;
                
            }

            //
            // Render as plain text.
            //
            return super.drawUnselectedText(g, x, y, p0, p1);
        }

        /**
         * Renders the given color segment using the supplied segment.
         *
         * @param color Color to use
         * @param g the graphics context
         * @param x the starting X coordinate >= 0
         * @param y the starting Y coordinate >= 0
         * @param p0 the beginning position in the model >= 0
         * @param p1 the ending position in the model >= 0
         */
        private int drawColoredTextSegment(
                                      Color color, Graphics g, int x, int y,
                                      int p0, int p1, int[] linkMasks, int segmentTokenPos
                                  ) {
            int nextX = x;
            try {
                g.setColor(color);
                Document doc = getDocument();
                Segment buff = new Segment();
                doc.getText(p0, p1 - p0, buff);
                // Link tokens get an underline measured on the untabbed text.
                if ((linkMasks != null) && (segmentTokenPos < linkMasks.length) && (linkMasks[segmentTokenPos] != -1)) {
                    g.drawLine(x, y + 2, x + g.getFontMetrics().stringWidth(buff.toString()), y + 2);
                }
                nextX = Utilities.drawTabbedText(
                                     buff, x, y, g, this, p0
                                 );
            } catch (Exception e) {
                Log.logException(e);
            }
            return nextX;
        }

        /**
         * Paints a line of text.
         * Stores the start offset and attributes of the document line
         * for use by drawUnselectedText.
         */
        protected void drawLine(int lineIndex, Graphics g, int x, int y) {
                Element lineElem = getElement().getElement(lineIndex);
                sLineStart = lineElem.getStartOffset();
                // Set before super.drawLine so drawUnselectedText sees this line's tokens, and
                // cleared afterwards.
                sAttributes = lineElem.getAttributes();
                super.drawLine(lineIndex, g, x, y);
                sAttributes = null;
        }

    }

}
