// Stand-in for the maker's widget library TextPrintPanel: reads the packed print options (0x800 print in
// colour, 0x2000 print styles such as italic comments), and, as a preference panel, shows them as check boxes
// with the body and header fonts, which may follow the defaults (0x8000 body, 0x4000 header).
package com.mathworks.widgets;

import java.awt.Font;
import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class TextPrintPanel extends com.mathworks.mwswing.MJPanel {
    public static final int COLOR = 0x00000800;
    public static final int STYLES = 0x00002000;
    private static final int DEFAULT_HEADER_FONT = 0x4000;
    private static final int DEFAULT_BODY_FONT = 0x8000;

    private final int[] fBits = {COLOR, STYLES, DEFAULT_BODY_FONT, DEFAULT_HEADER_FONT};
    private final JCheckBox[] fBoxes = {new JCheckBox("Print in color"), new JCheckBox("Print styles (bold keywords, italic comments)"),
                                        new JCheckBox("Default body font"), new JCheckBox("Default header font")};
    private final int fOptions;
    private final Font[] fFonts;

    /** The panel for the packed options; fonts: the body and header fonts (null for the default), under fontLabel. */
    public TextPrintPanel(int options, boolean showFonts, String fontLabel, Font[] fonts, String previewLabel) {
        super(new GridLayout(0, 1));
        fOptions = options;
        fFonts = fonts.clone();
        for (int i = 0; i < fBoxes.length; i++) {
            fBoxes[i].setSelected((options & fBits[i]) != 0);
            fBoxes[i].setName("PrintOption" + i);
            if (i < 2 || showFonts) {
                add(fBoxes[i]);
            }
        }
        if (showFonts) {
            add(new JLabel(fontLabel + " " + (fFonts[0] == null ? "" : fFonts[0].getFontName())));
        }
        add(new JLabel(previewLabel));
    }

    /** The packed options as the check boxes give them. */
    public int getValue() {
        int value = fOptions;
        for (int i = 0; i < fBoxes.length; i++) {
            value = fBoxes[i].isSelected() ? value | fBits[i] : value & ~fBits[i];
        }
        return value;
    }

    public Font[] getFonts() {
        return fFonts.clone();
    }

    public static boolean isColored(int options) {
        return (options & COLOR) != 0;
    }

    public static boolean isStylized(int options) {
        return (options & STYLES) != 0;
    }
}
