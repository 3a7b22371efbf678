package com.mathworks.instwiz;

import com.mathworks.mwswing.JEditorPaneHyperlinkHandler;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * This is an extension of {@link PrintableEditorPane} intended to be used as a means
 * of labeling areas of input panels. The font face, size and color of the encompassed
 * text are set to match the labels of the current look and feel so as to be consistent.
 *
 * @see WIPanel
 * @see WILabel
 */
public class WIEditorPane extends PrintableEditorPane {
    /**
     * Constructor which allows the initial text to be set
     * @param panel an instance of {@link WIPanel}
     * @param tagName initial text
     */
    public WIEditorPane(final WIPanel panel, final String tagName) {
        super(panel.getApp(), tagName);
        setText(tagName);

        // transparent background to let panel background show
        this.setOpaque(false);

        try {
            // Built only for its effect on this pane; the reference is not kept.
            new JEditorPaneHyperlinkHandler(this);
        } catch (final NoClassDefFoundError ignored) {
            // hyperlink handler is optional; continue without it if the class is missing
        }
    }

    /**
     * Basic constructor
     * @param panel an instance of {@link WIPanel}
     */
    public WIEditorPane(final WIPanel panel) {
        this(panel, "");
    }

    /**
     * Basic constructor with instance of {@link InstWizard}
     * @param app instance of {@link InstWizard}
     */
    public WIEditorPane(final InstWizard app) {
        this(app, "");
    }

    /**
     * Basic constructor
     * @param app instance of {@link InstWizard}
     * @param tagName initial text
     */
    public WIEditorPane(final InstWizard app, final String tagName) {
        // Unlike the WIPanel constructor, this one does not call setText after super.
        super(app, tagName);

        // transparent background to let panel background show
        this.setOpaque(false);

        try {
            new JEditorPaneHyperlinkHandler(this);
        } catch (final NoClassDefFoundError ignored) {
            // hyperlink handler is optional; continue without it if the class is missing
        }
    }

    /**
     * Builds the HTML that precedes the text, using the label font and foreground color
     * @return the HTML head text
     */
    @Override
    protected String getHeadText() {
        // Color.hashCode is the ARGB value, so an opaque color prints as eight hex digits and
        // substring(2) drops the alpha byte. For example, 0xFF336699 gives "ff336699" and then
        // "#336699". This needs an alpha of at least 0x10 to keep eight digits.
        final String UIFForeground = "#" + Integer.toHexString(UIManager.get("Label.foreground").hashCode()).substring(2);
        final FontUIResource f = (FontUIResource) UIManager.get("Label.font");
        final String UIFFontName = f.getFontName();
        final int fontSize = f.getSize();
        // The body, font and optional bold tags opened here are not closed here. The font size is
        // in points, taken from the label font.
        String tmp = "<html><head><style type=\"text/css\">body {font-size:" + fontSize + "pt}" +
                "</style></head>" +
                "<body text=\"" + UIFForeground + "\">" +
                "<font face=\"" + UIFFontName + "\">";
        if (f.isBold()) {
            tmp = tmp.concat("<b>");
        }
        return tmp;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Runs again on every look-and-feel change, replacing the editor border with the label
        // border.
        LookAndFeel.installBorder(this, "Label.border");
    }

}
