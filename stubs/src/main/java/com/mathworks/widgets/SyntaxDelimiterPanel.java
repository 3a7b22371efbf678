// Stand-in for the maker's widget library SyntaxDelimiterPanel: the bracket-matching choices of a
// preference panel (see SyntaxDelimiterOptions); getValue packs them.
package com.mathworks.widgets;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class SyntaxDelimiterPanel extends com.mathworks.mwswing.MJPanel {
    private final JCheckBox fTyping = new JCheckBox("Match delimiters while typing");
    private final JCheckBox fMousing = new JCheckBox("Match delimiters on arrow key");
    private final int fOther;

    public SyntaxDelimiterPanel(int options) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        fTyping.setName("MatchWhileTyping");
        fMousing.setName("MatchOnArrowKey");
        fTyping.setSelected(SyntaxDelimiterOptions.isDelimMatchingWhileTyping(options));
        fMousing.setSelected(SyntaxDelimiterOptions.isDelimMatchingWhileMousing(options));
        fOther = options & ~3;
        add(fTyping);
        add(fMousing);
    }

    public int getValue() {
        return fOther | (fTyping.isSelected() ? 1 : 0) | (fMousing.isSelected() ? 2 : 0);
    }
}
