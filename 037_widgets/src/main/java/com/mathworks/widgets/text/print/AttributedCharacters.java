/*
 * Collects characters into one buffer and, for each append, records the run's start and end
 * offsets with its font and colour. iterator() then lays those runs as FONT and FOREGROUND
 * attributes over an AttributedString of the whole text.
 */
package com.mathworks.widgets.text.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

/**
 * AttributedCharacters: a line of text built from runs, each with its font and colour.
 */
public class AttributedCharacters {
    private final StringBuilder fText = new StringBuilder();
    private final List<Object[]> fRuns = new ArrayList<Object[]>();

    public void append(char[] chars, Font font, Color color) {
        append(chars, 0, chars.length, font, color);
    }

    public void append(char[] chars, int offset, int length, Font font, Color color) {
        // A zero or negative length adds no run, because addAttribute rejects an empty range.
        if (length <= 0) {
            return;
        }
        // Each run is {start, end, font, colour}, with the end exclusive: appending 3 chars to
        // text of length 5 records 5 to 8.
        fRuns.add(new Object[] {fText.length(), fText.length() + length, font, color});
        fText.append(chars, offset, length);
    }

    public AttributedCharacterIterator iterator() {
        // Blank text becomes a single unstyled space, so the iterator is never empty, which
        // TextLayout would reject.
        AttributedString s = new AttributedString(fText.length() == 0 ? " " : fText.toString());
        for (Object[] run : fRuns) {
            s.addAttribute(TextAttribute.FONT, run[2], (Integer) run[0], (Integer) run[1]);
            s.addAttribute(TextAttribute.FOREGROUND, run[3], (Integer) run[0], (Integer) run[1]);
        }
        return s.getIterator();
    }
}
