// Stand-in for the maker's older toolkit group box: a panel with a titled frame around its contents. The
// insets are the room outside the frame, the margins the room inside it.
package com.mathworks.mwt;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class MWGroupbox extends MWPanel {
    private String fLabel;
    private int fStyle;
    private Insets fInsets = new Insets(0, 0, 0, 0);
    private Insets fMargins = new Insets(2, 4, 4, 4);
    private boolean fIncludeFontInInsets = true;

    public MWGroupbox() {
        this("");
    }

    public MWGroupbox(String label) {
        this(label, 0);
    }

    public MWGroupbox(String label, int style) {
        fLabel = label;
        fStyle = style;
        updateBorder();
    }

    private void updateBorder() {
        TitledBorder frame = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), fLabel);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(fInsets.top, fInsets.left, fInsets.bottom, fInsets.right),
                BorderFactory.createCompoundBorder(frame, BorderFactory.createEmptyBorder(
                        fMargins.top, fMargins.left, fMargins.bottom, fMargins.right))));
    }

    public String getLabel() {
        return fLabel;
    }

    public void setLabel(String label) {
        fLabel = label;
        updateBorder();
    }

    public int getStyle() {
        return fStyle;
    }

    public void setStyle(int style) {
        fStyle = style;
    }

    public Insets getMargins() {
        return (Insets) fMargins.clone();
    }

    public void setMargins(Insets margins) {
        fMargins = (Insets) margins.clone();
        updateBorder();
    }

    @Override
    public void setInsets(Insets insets) {
        fInsets = (Insets) insets.clone();
        updateBorder();
    }

    public boolean getIncludeFontInInsets() {
        return fIncludeFontInInsets;
    }

    public void setIncludeFontInInsets(boolean include) {
        fIncludeFontInInsets = include;
    }

    /** The context-help topic of the box. */
    public void setHelpTopicKey(String key) {
        putClientProperty("helpTopicKey", key);
    }
}
