package com.mathworks.instwiz;

import com.mathworks.instwiz.actions.ContextMenuAction;

import java.awt.event.KeyEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;

/**
 * This class provides the ability to "write on" the panel. It is a non-editable,
 * transparent text area styled like a standard label.
 */
public class WILabel extends JTextArea {

    /**
     * Read by setText to decide whether the text is also exposed as the accessible name.
     */
    private boolean fAccessible = true;

    /**
     * Basic constructor
     */

    public WILabel() {
        this("", true);
    }

    /**
     * Basic constructor with text
     *
     * @param tagName label text
     */
    public WILabel(final String tagName) {
        this(tagName, true);
    }

    /**
     * Basic constructor
     *
     * @param enableWraping is enable word wrap
     */
    public WILabel(final boolean enableWraping) {
        this("", enableWraping);
    }

    public WILabel(final String tagName, final boolean enableWraping) {
        // With both set, long text wraps at word boundaries. With both false, only explicit
        // newlines break lines.
        this.setLineWrap(enableWraping);
        this.setWrapStyleWord(enableWraping);

        this.setEditable(false);

        // Make sure any occurrances of the html break tag are converted to newline
        // characters so that these breaks in the text will not be lost
        final String textName = tagName.replaceAll("<br>", "\n");
        // Only the exact lowercase "<br>" is converted, so "<BR>" or "<br/>" stay as literal text.
        // A null tagName throws before this point.
        this.setText(textName);

        // The listener and its popup menu are shared by every label.
        this.addMouseListener(WIContextMenuListener.getInstance());
        // The context-menu key opens the same menu while the label has focus.
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "context");
        this.getActionMap().put("context", new ContextMenuAction());

        // transparent background to let panel background show
        this.setOpaque(false);
    }

    /**
     * Sets the text
     *
     * @param textName text
     */
    @Override
    public void setText(final String textName) {
        super.setText(textName);
        final AccessibleContext accContext = this.getAccessibleContext();
        if (fAccessible) {
            accContext.setAccessibleName(textName);
        } else {
            accContext.setAccessibleName("");
        }
    }

    /**
     * Updates background, foreground, and font
     */
    @Override
    public void updateUI() {
        super.updateUI();
        LookAndFeel.installBorder(this, "Label.border");
        // Label colors and font are reinstalled on every look-and-feel change, overriding the text
        // area defaults.
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
    }

    public void setAccessible(final boolean accessible) {
        fAccessible = accessible;
        // Reapplies the current text so that the new flag updates the accessible name at once.
        setText(getText());
    }

}
