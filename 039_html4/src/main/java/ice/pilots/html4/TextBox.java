/*
 * Measures one DOM text node into pixel break positions, then paints the slices of it that the
 * line layout asks for, with selection highlighting and text decorations, and maps pixel positions
 * back to character indexes. calcBreaks runs initBreaks once, the first time spaceWidthInPixels is
 * still zero. That call copies the parent box's css, works out ascent and descent, and fills
 * breakOffsetInPixels, which runs parallel to textNode.breakOffset and keeps each entry's sign.
 * getBreaks, paintChunk, getCharacterIndex and getRenderedLineNumber read that array, so
 * calcBreaks must run before them. Entries are matched by absolute value and then mapped back to
 * the character offset at the same index.
 */
package ice.pilots.html4;

import ice.util.Defs;
import ice.util.alg.Bidi;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.lang.reflect.Method;

class TextBox extends CSSBox {
    private Font cachedFont = null;
    /**
     * Read once, when the class loads, from the ice.pilots.html4.testallglyphs system property.
     * When true, paintChunk looks for another font family if the css font cannot display the whole
     * text.
     */
    private static boolean checkGlyph = false;

    static {
        checkGlyph = Defs.sysPropertyBoolean("ice.pilots.html4.testallglyphs", false);
    }

    private DTextNode textNode;
    
    /**
     * Pixel position of each break, in the same order as textNode.breakOffset. A negative
     * character break gives a negative pixel entry, so readers take the absolute value when they
     * compare positions.
     */
    private int[] breakOffsetInPixels;
    
    /**
     * Zero means the breaks have not been measured yet, which is the test calcBreaks uses.
     */
    private int spaceWidthInPixels = 0;

    private int textDescent = 0;
    private int textAscent = 0;
    /**
     * Chunk metrics are the font metrics adjusted for line-height. The text metrics stay the raw
     * font values that painting and line counting use.
     */
    private int chunkDescent = 0;
    private int chunkAscent = 0;

    private boolean reverseText = false;
    
    TextBox(DTextNode text, CSSLayout layout) {
        super(layout);
        this.textNode = text;
    }

    void dispose() {
        super.dispose();
        breakOffsetInPixels = null;
        textNode = null;
    }

    boolean isEmpty() {
        return textNode.isEmpty();
    }

    DNode getDomNode() {
        return textNode;
    }

    int calcBreaks() {
        if (spaceWidthInPixels == 0) {
            initBreaks();
        }
        return numBreaks;
    }

    int getBreaks(int[] breaksReceiver, int offset) {
        // Copies numBreaks entries into the caller's array, starting at offset. The caller must
        // have called calcBreaks first and sized the receiver to fit.
        System.arraycopy(breakOffsetInPixels, 0, breaksReceiver, offset, numBreaks);
        return numBreaks;
    }

    int getChunkDescentAscent(int width, int height) {
        // Packs descent into the high 16 bits and ascent into the low 16. For example, descent 3
        // and ascent 12 give (3<<16)+12 = 196620. The width and height arguments are not used.
        return (chunkDescent << 16) + chunkAscent;
    }
    
    private final void initBreaks() {
        DElement elem = parentBox.element;
        // Under a parent element with tag id 10, the text is drawn reversed when the parent's
        // direction flag is 1 and differs from the grandparent's, or when it is 2 and the
        // grandparent's is 1.
        if (elem != null && elem.tagId == 10) {
            byte parentDfl = parentBox.css.directionFlag;
            byte grandParentDfl = parentBox.parentBox.css.directionFlag;
            if (parentDfl == 1 && parentDfl != grandParentDfl) {
                reverseText = true;
            } else if (parentDfl == 2 && grandParentDfl == 1) {
                reverseText = true;
            }
        }
        css = parentBox.css;
        // With bit 4 of misc set, no breaks are reported, so the whole node is measured as one
        // unbreakable run.
        if ((css.misc & 4) != 0) {
            numBreaks = 0;
        } else {
            numBreaks = textNode.numBreaks;
        }
        breakOffsetInPixels = new int[numBreaks];

        char[] text = textNode.text;
        int[] breakOffset = textNode.breakOffset;
        FontMetrics fm = css.getFontMetrics();
        chunkDescent = textDescent = fm.getDescent();
        chunkAscent = textAscent = fm.getHeight() - textDescent;
        // A percentage line-height scales both metrics: descent 4, ascent 12 at 150 give 6 and 18.
        // An absolute line-height splits the extra space evenly: font height 16 and line-height 20
        // add 2 to each.
        if (css.line_height != 0) {
            if ((css.percentage_flag & 0x200000) != 0) {
                chunkDescent = (textDescent*css.line_height) / 100;
                chunkAscent = (textAscent*css.line_height) / 100;
            } else {
                int diff = (css.line_height - fm.getHeight()) >> 1;
                chunkAscent += diff;
                chunkDescent += diff;
            }
        }

        spaceWidthInPixels = fm.charWidth(' ');
        int b = 0;
        int pixelOffset = 0;
        int[] cwidth = css.getFontCharWidths();
        int lastOffset = 0;
        // Adds character widths up to each break and records the running total under the break's
        // sign. For "ab cd" with 7px letters, a 4px space and a break at 3, the break gets 18 and
        // the total width becomes 32.
        for (int i = 0; i < numBreaks ; ++i) {
            int offset = breakOffset[i];
            if (offset < 0) {
                offset = -offset;
            }
            for (; lastOffset < offset; ++lastOffset) {
                // The css width table covers characters below its length, and the font metrics
                // measure the rest. Inside this loop a newline counts as 1 pixel.
                if (text[lastOffset] >= cwidth.length) {
                    pixelOffset += fm.charWidth(text[lastOffset]);
                } else if (text[lastOffset]=='\n') {
                    ++pixelOffset;
                } else {
                    pixelOffset += cwidth[text[lastOffset]];
                }
            }
            if (breakOffset[i] < 0) {
                breakOffsetInPixels[b++] = -pixelOffset;
            } else {
                breakOffsetInPixels[b++] = pixelOffset;
            }
        }
        // Measures the text after the last break, so totalWidth covers the whole node.
        for (; lastOffset < text.length; ++lastOffset) {
            if (text[lastOffset] >= cwidth.length) {
                pixelOffset += fm.charWidth(text[lastOffset]);
            } else {
                pixelOffset += cwidth[text[lastOffset]];
            }
        }
        totalWidth = pixelOffset;
    }

    private Font getCorrectFont(char[] lchars, int b, int e) {
        // Tries the previously found font first. Otherwise it tries each available family, keeping
        // the css style and size, and caches the first one that can show chars b..e. It returns
        // null when none can.
        if (cachedFont != null && canDisplayChars(cachedFont, lchars, b, e)) {
            return cachedFont;
        }
        String[] families = css.getAvailableFontFamilies();
        for (int i = 0; i < families.length; ++i) {
            Font test = new Font(families[i], css.font_style, css.font_size);
            if (canDisplayChars(test, lchars, b, e)) {
                cachedFont = test;
                return test;
            }
        }
        return null;
    }

    private boolean canDisplayChars(Font font, char[] lchars, int b, int e) {
        try {
            Class clazz = font.getClass();
            // Calls Font.canDisplayUpTo(char[], int, int) by reflection. That method returns -1
            // when every char is displayable, otherwise the index of the first char it cannot
            // display. Any failure, including a missing method, counts as displayable.
            Method mc = clazz.getMethod("canDisplayUpTo", new Class[] { lchars.getClass(), int.class, int.class });
            int ret = ((Integer) mc.invoke(font, new Object[] { lchars, new Integer(b), new Integer(e) })).intValue();
            if (ret == -1) {
                return true;
            }
            return (ret == e - b);
        } catch (Throwable t) {
            return true;
        }
    }
    
    /**
     * ofs and width are the chunk's pixel range inside this node's total width. asc and dsc are
     * the line metrics, and dsc is used as the baseline y for drawing. Nothing is painted unless
     * bit 1 of misc is set.
     */
    void paintChunk(Graphics g, int ofs, int width, int asc, int dsc) {
        css = parentBox.css;
        if ((css.misc & 1) == 0) {
            return;
        }
        int startOffset = 0;
        int endOffset = textNode.text.length;
        int i = 0;
        int pixelOffset = 0;

        // The chunk start is found as the break whose pixel position equals ofs. An ofs that
        // matches no break leaves the start at character 0.
        if (ofs != 0) {
            for (i = 0; i < numBreaks; ++i) {
                if ((breakOffsetInPixels[i] < 0 && breakOffsetInPixels[i] == -ofs)
                  || (breakOffsetInPixels[i] >= 0 && breakOffsetInPixels[i] == ofs)) {
                    startOffset = textNode.breakOffset[i];
                    if (startOffset < 0) {
                        startOffset = -startOffset;
                    }
                    break;
                }
            }
        }

        // If no start break matched, the search for the end restarts from the first break.
        if (i == numBreaks) {
            i = 0;
        }
        if (ofs + width != totalWidth) {
            for (; i < numBreaks; ++i) {
                if ((breakOffsetInPixels[i] < 0 && breakOffsetInPixels[i] == -(ofs+width))
                  || (breakOffsetInPixels[i] >= 0 && breakOffsetInPixels[i] == ofs+width)) {
                    endOffset = textNode.breakOffset[i];
                    if (endOffset < 0) {
                        endOffset = -endOffset;
                    }
                    // A space or newline just before the end break is not drawn.
                    char ch = textNode.text[endOffset-1];
                    if (ch == ' ' || ch == '\n') {
                        --endOffset;
                    }
                    break;
                }
            }
            
        } else {
            // At the node's end, a last break sitting exactly at -totalWidth drops the final
            // character.
            if (numBreaks > 0 && breakOffsetInPixels[numBreaks - 1] == -totalWidth) {
                --endOffset;
            }
        }

        if (startOffset >= endOffset) {
            return;
        }
        
        Font font = css.getFont();
        if (g.getFont() != font) {
            g.setFont(font);
        }
        // This check covers the whole text, not just the chunk's slice.
        if (checkGlyph && !canDisplayChars(font, textNode.text, 0, textNode.text.length)) {
            Font correctFont = getCorrectFont(textNode.text, 0, textNode.text.length);
            if (correctFont != null) {
                g.setFont(correctFont);
            }
        }

        boolean special = false;
        // A node wholly inside the selection gets its whole chunk highlighted. A node where the
        // selection starts or ends is painted normally here and partly overpainted at the end.
        if (cssLayout.somethingSelected && cssLayout.selection.isInside(textNode)) {
            if (cssLayout.selection.startContainer == textNode || cssLayout.selection.endContainer == textNode) {
                special = true;
                g.setColor(css.color);
            } else {
                g.setColor(SystemColor.textHighlight);
                g.fillRect(ofs, 0, width, asc+dsc);
                g.setColor(SystemColor.textHighlightText);
            }
        } else {
            g.setColor(css.color);
        }
        int chunkHeight = asc + dsc;
        // Vertical-align types 16 and 17 replace the baseline, with the text ascent or the line
        // bottom minus the text descent.
        if (css.vertical_align_type == 16) {
            dsc = textAscent;
        } else if (css.vertical_align_type == 17) {
            dsc = dsc + asc - textDescent;
        }
        if (reverseText) {
            char[] sbuf = new char[endOffset-startOffset];
            int q = 0;
            for (int j = endOffset-1; j >= startOffset; --j) {
                sbuf[q++] = textNode.text[j];
            }
            g.drawChars(sbuf, 0, sbuf.length, ofs, dsc);
        } else if (textNode.doc.charsetId != 0) {
            char[] buffer = Bidi.createBidi(textNode.doc.charsetId, textNode.text, startOffset, endOffset).getChars();
            if (buffer != null) {
                FontMetrics fm = g.getFontMetrics();
                int x = ofs;
                for (int j = 0; j < buffer.length; ++j) {
                    g.drawChars(buffer, j, 1, x, dsc);
                    x += fm.charWidth(buffer[j]);
                }
            }
        } else {
            g.drawChars(textNode.text, startOffset, endOffset-startOffset, ofs, dsc);
        }

        if ((css.text_decoration & 1) != 0) {
            int y = dsc+textDescent-2;
            g.drawLine(ofs, y, ofs+width, y);
        }
        if ((css.text_decoration & 4) != 0) {
            int y = dsc+asc-textAscent-textDescent+1;
            g.drawLine(ofs, y, ofs+width, y);
        }
	if ((css.text_decoration & 2) != 0) {
	    int y = dsc+asc-2;
	    // This line is drawn midway between y and the height used for bit 4 above.
	    g.drawLine(ofs, y+(dsc + asc - textAscent - textDescent + 1 - y)/2, ofs+width, y+(dsc + asc - textAscent - textDescent + 1  - y)/2);
	}


        //indicate focus, if any
        if ((css.misc & 2) != 0) {
            cssLayout.outlinePainter.addRectangle(this, ofs, 0, width, chunkHeight);
        }

        // Overpaints the selected subrange of a chunk in the node where the selection starts or
        // ends. The early returns below come after normal painting, so an unselected chunk still
        // shows its text.
        if (special) {
            int useStartOffset = startOffset;
            int useEndOffset = endOffset;
            int left1 = ofs;
            int left2 = ofs;
            int right1 = ofs + width;
            FontMetrics fm = css.getFontMetrics();
            if (cssLayout.selection.startContainer == textNode) {
                useStartOffset = cssLayout.selection.startOffset;
                if (useStartOffset >= endOffset) {
                    //not visible in this chunk
                    return;
                }
                // The left edge comes from the first break at or after the selection start, minus
                // the widths of the characters between the start and that break. With a break at
                // char 5 at 40px and 7px characters 3 and 4, a start at 3 gives 26.
                if (useStartOffset > startOffset) {
                    int idx;
                    for (idx = 0; idx < numBreaks; ++idx) {
                        int curB = textNode.breakOffset[idx];
                        if (curB < 0) {
                            curB = -curB;
                        }
                        if (curB >= useStartOffset) {
                            left1 = breakOffsetInPixels[idx];
                            if (left1 < 0) {
                                left1 = -left1;
                            }
                            int bof = textNode.breakOffset[idx];
                            if (bof < 0) {
                                bof = -bof;
                            }
                            for (int qq = bof - useStartOffset; qq > 0; --qq) {
                                left1 -= fm.charWidth(textNode.text[curB - qq]);
                            }
                            break;
                        }
                    }
                    // With no break after the start, the edge is measured forward from the last
                    // break's pixel position, or from ofs when there are no breaks.
                    if (idx == numBreaks) {
                        left1 = left2;
                        int oldIndex = 0;
                        if (idx > 0) {
                            oldIndex = textNode.breakOffset[idx - 1];
                            if (oldIndex < 0) {
                                oldIndex = -oldIndex;
                            }
                            left1 = breakOffsetInPixels[idx - 1];
                            if (left1 < 0) {
                                left1 = -left1;
                            }
                        }
                        for (int qq = oldIndex; qq < useStartOffset; ++qq) {
                            left1 += fm.charWidth(textNode.text[qq]);
                        }
                    }
                } else {
                    useStartOffset = startOffset;
                }
            }
            if (cssLayout.selection.endContainer == textNode) {
                useEndOffset = cssLayout.selection.endOffset;
                if (useEndOffset <= startOffset) {
                    //not visible in this chunk
                    return;
                }
                // The right edge comes from the first break at or after the selection end, minus
                // the widths between the end and that break. With no such break, the widths from
                // the text end back to the selection end are taken off ofs+width.
                if (useEndOffset < endOffset) {
                    int idx;
                    for (idx = 0; idx < numBreaks; ++idx) {
                        int curB = textNode.breakOffset[idx];
                        if (curB < 0) {
                            curB = -curB;
                        }
                        if (curB >= useEndOffset) {
                            right1 = breakOffsetInPixels[idx];
                            if (right1 < 0) {
                                right1 = -right1;
                            }
                            for (int qq = curB - useEndOffset; qq > 0; --qq) {
                                right1 -= fm.charWidth(textNode.text[curB - qq]);
                            }
                            break;
                        }
                    }
                    if (idx == numBreaks) {
                        int ll = textNode.text.length - useEndOffset;
                        for (int qq = 0; qq < ll; ++qq) {
                            right1 -= fm.charWidth(textNode.text[textNode.text.length - qq - 1]);
                        }
                    }
                } else {
                    useEndOffset = endOffset;
                }
            }
            if (useStartOffset < useEndOffset) {
                g.setColor(SystemColor.textHighlight);
                g.fillRect(left1, 0, right1-left1, chunkHeight);
                g.setColor(SystemColor.textHighlightText);
                g.drawChars(textNode.text, useStartOffset, useEndOffset-useStartOffset, left1, dsc);
            }
        }
    }

    /**
     * Counts whole lines of height textAscent+textDescent that lie above yOffset, capped at the
     * number of breaks. For a 16px line height and yOffset 35, the count is 2. It returns 0 when
     * either metric is not positive.
     */
    public int getRenderedLineNumber(int yOffset) {
        int line = 0;
        if (textDescent <= 0 || textAscent <= 0) {
            return line;
        }
        int hsb = 0;
        for (int i = 0; i < breakOffsetInPixels.length; i ++) {
            hsb = hsb + textDescent + textAscent;
            if (yOffset < hsb) {
                break;
            }
            line ++;
        }
        return line;
    }

    /**
     * Maps a pixel x inside the node to a character index. It finds the first break to the right
     * of xofs and measures the characters before that break. backward walks left from the break's
     * pixel position and returns the index of the character that the position crosses.
     */
    int getCharacterIndex(int xofs, boolean backward) {
        FontMetrics fm = css.getFontMetrics();
        if (backward) {
            for (int i = 0; i < numBreaks; ++i) {
                int brOff = breakOffsetInPixels[i];
                if (brOff < 0) {
                    brOff = -brOff;
                }
                if (xofs < brOff) {
                    int startOff, endOff, sbrOff;
                    if (i == 0) {
                        startOff = 0;
                    } else {
                        startOff = textNode.breakOffset[i-1];
                    }
                    endOff = textNode.breakOffset[i];
                    sbrOff = breakOffsetInPixels[i];
                    if (sbrOff < 0) {
                        sbrOff = -sbrOff;
                    }
                    if (startOff < 0) {
                        startOff = -startOff;
                    }
                    if (endOff < 0) {
                        endOff = -endOff;
                    }
                    String str = new String(textNode.text).substring(startOff, endOff);
                    for (int j = str.length()-1; j >= 0; --j) {
                        sbrOff -= fm.charWidth(str.charAt(j));
                        if (sbrOff < xofs) {
                            return startOff + j;
                        }
                    }
                    return startOff;
                }
            }
            // When xofs lies past every break, the backward search walks forward from the last
            // break and returns the text length if xofs is never passed.
            int sbrOff = 0;
            int startOff = 0;
            String str = new String(textNode.text);
            if (numBreaks > 0) {
                sbrOff = breakOffsetInPixels[breakOffsetInPixels.length - 1];
                if (sbrOff < 0) {
                    sbrOff = -sbrOff;
                }
                startOff = textNode.breakOffset[textNode.breakOffset.length - 1];
                if (startOff < 0) {
                    startOff = -startOff;
                }
            }
            for (int j = startOff; j < str.length(); ++j) {
                sbrOff+= fm.charWidth(str.charAt(j));
                if (sbrOff > xofs) {
                    return j;
                }
            }
            return str.length();
        }
        // The forward search adds widths from the previous break and returns the index after the
        // character that crosses xofs. With 7px characters from 0 and xofs 10, the second
        // character reaches 14 and the search returns 2.
        for (int i = 0; i < numBreaks; ++i) {
            int brOff = breakOffsetInPixels[i];
            if (brOff < 0) {
                brOff = -brOff;
            }
            if (xofs < brOff) {
                int endOff = textNode.breakOffset[i];
                int startOff = 0;
                int sbrOff = 0;
                if (i > 0) {
                    startOff = textNode.breakOffset[i-1];
                    sbrOff = breakOffsetInPixels[i-1];
                }
                if (sbrOff < 0) {
                    sbrOff = -sbrOff;
                }
                if (endOff < 0) {
                    endOff = -endOff;
                }
                if (startOff < 0) {
                    startOff = -startOff;
                }
                String str = new String(textNode.text).substring(startOff, endOff-1);
                for(int j=0; j<str.length(); ++j) {
                    sbrOff += fm.charWidth(str.charAt(j));
                    if (xofs < sbrOff) {
                        return startOff+j+1;
                    }
                }
                return endOff;
            }
        }
        // Past the last break, the forward search measures from that break, excluding the final
        // character, and falls back to the node length.
        int sbrOff = 0;
        int startOff = 0;
        String str = "";
        if (breakOffsetInPixels.length > 0) {
            sbrOff = breakOffsetInPixels[breakOffsetInPixels.length - 1];
            if (sbrOff < 0) {
                sbrOff = -sbrOff;
            }
            startOff = textNode.breakOffset[textNode.breakOffset.length - 1];
            if (startOff < 0) {
                startOff = -startOff;
            }
            int ss = textNode.breakOffset[textNode.breakOffset.length - 1];
            if (ss < 0) {
                ss = -ss;
            }
            str = new String(textNode.text).substring(ss, Math.max(ss, textNode.text.length-1));
        } else {
            str = new String(textNode.text);
        }
        for (int j = 0; j < str.length(); ++j) {
            sbrOff += fm.charWidth(str.charAt(j));
            if (xofs < sbrOff) {
                return startOff + j + 1;
            }
        }
        return textNode.getLength();
    }

    /**
     * Builds the x position up through the ancestors. Type 0 boxes add their left margin, border,
     * padding and ox, and every other type adds text-indent. At the first type 1 ancestor, the
     * block records this inline's bounds using that x and totalWidth. If the root is reached
     * first, rect is left unchanged.
     */
    void findBoundingBox(Rectangle rect) {
        CSSBox parent = parentBox;
        int abX = this.ox;

        while (parent.parentBox != null) {
            if (parent.getType() == 0) {
                abX += (parent.css.margin_left + parent.css.border_left_width + parent.css.padding_left);
                abX += parent.ox;
            } else {
                abX += parent.css.text_indent;
            }
            if (parent.getType() != 1) {
                parent = parent.parentBox;
                continue;
            }

            BlockBox block = (BlockBox) parent;
            block.recordBoundingBoxForInline(rect, abX, totalWidth);
            // A zero-width result means the block recorded nothing for this inline, so the block's
            // own bounds are used instead.
            if (rect.width == 0) {
                // reset rect and use the bounding box of the block itself
                rect.height = 0;
                rect.width = 0;
                rect.y = 0;
                rect.x = 0;
                block.findBoundingBox(rect);
            } else if (parent.css.position != 126 && parent.css.position != 6) {
                Point pnt = new Point();
                CSSBox gparent = parent.parentBox;
                if (gparent != null) {
                    gparent.findAbsolutePosition(pnt);
                }
                rect.x += pnt.x;
                rect.y += pnt.y;
            }
            break;
        }
    }
}
