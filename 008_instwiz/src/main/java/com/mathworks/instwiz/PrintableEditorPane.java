package com.mathworks.instwiz;

import com.mathworks.instwiz.actions.ContextMenuAction;
import com.mathworks.instwiz.actions.PrintAction;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.accessibility.AccessibleContext;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A read-only HTML editor pane with hyperlink support that can be printed.
 */
public class PrintableEditorPane extends JEditorPane implements Printable {

	protected final InstWizard wizard;
	
	public PrintableEditorPane(final InstWizard wizard, final String text) {
		
		this.wizard = wizard;
		
		setContentType("text/html");
		setEditable(false);
		addHyperlinkListener(new WILinkListener(wizard));
        addMouseListener(WIContextMenuListener.getInstance());
        
        // Add the context menu key to display context menu.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "context");
        getActionMap().put("context", new ContextMenuAction());
        
		// Add Ctrl+P to activate print operation
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "print");
		getActionMap().put("print", new PrintAction(wizard, this));
		
		setText(text);
		//Want the text to appear starting at the top.
		setCaretPosition(0);
	}
	

	@Override
	public final void setText(final String text) {
		
		// Newlines become <br> before the head text is added, so only the caller's text gets line
		// breaks.
		String newText = text.replaceAll("\n", "<br>");
		newText = addDummyTagsIfNecessary(newText);
		final String headText = getHeadText();
		
		// The head text leaves body, font and bold open for the content that follows.
		super.setText(headText + newText);
		
		// Expose the document text as the accessible name for screen readers.
		final AccessibleContext accessibleContext = getAccessibleContext();
		final Document document = getDocument();
		final int length = document.getLength();
		try {
			final String txt = document.getText(1, length);
			accessibleContext.setAccessibleName(txt);
		} catch (final BadLocationException e) {
			wizard.exception(e, false);
		}
		
	}

	public static String addDummyTagsIfNecessary(final String source) {
		
		// The > and < sentinels make text at the very start and end count as outside a tag. Each
		// backslash or slash followed by tag-free text up to the next '<' gets <dummy> after it,
		// while slashes inside tags stay alone. For example, "a/b" becomes "a/<dummy>b" and "</b>"
		// is unchanged.
		String newSource = new String(">" + source + "<");
		newSource = newSource.replaceAll("\\\\(?=[^<>]*<)", "\\\\<dummy>");
		newSource = newSource.replaceAll("/(?=[^<>]*<)", "/<dummy>");
		return newSource.substring(1, newSource.length() - 1);
		
	}
	
	/**
	 * Gets the HTML code for the beginning of the message, including the label colors and font.
	 * @return The HTML code for the beginning of the message.
	 */
	protected String getHeadText() {

        // Color.hashCode is its ARGB value. Dropping the first two hex digits removes alpha, so
        // opaque black ff000000 gives #000000.
        final String color = "#" + Integer.toHexString(UIManager.get("Label.foreground").hashCode()).substring(2);
		final FontUIResource font = (FontUIResource)UIManager.get("Label.font");
		
		final String fontname = font.getFontName();
		final int fontsize = font.getSize();
		
		final String stylesheet = "<style type=\"text/css\">";
		final String bodystyle = "body {font-size:" + fontsize + "pt}";

		final String head = "<html><head>" + stylesheet + bodystyle + "</style></head>";
		
		final String bodycolor = "<body text=\"" + color + "\">";
		
		String faceBegin = "<font face=\"" + fontname + "\">";
		
		final boolean bold = font.isBold();
		if (bold) {
			faceBegin += "<b>";
		}
		
		final String head2 = head + bodycolor + faceBegin;
		
		return head2;
	}
	
    public int print(final Graphics g, final PageFormat pf, final int pageIndex)
                            throws PrinterException {
        final Graphics2D g2 = (Graphics2D)g;

        // turn off double-buffering...
        final RepaintManager currentManager = RepaintManager.currentManager(this);
        // With double-buffering off, painting goes straight onto the printer graphics.
        final boolean wasDoubleBuffered = currentManager.isDoubleBufferingEnabled();
        currentManager.setDoubleBufferingEnabled(false);

        //Find the number of pages with this component when it is painted
        final int totalHeight = super.getSize().height;
        final Double bounds = new Double(pf.getImageableHeight());
        final int pageHeight = bounds.intValue();
        // Ceiling division: 2500 px of content on 1000 px pages gives 3 pages, so index 3 returns
        // NO_SUCH_PAGE.
        int totalNumPages = totalHeight / pageHeight;
        if ((totalHeight % pageHeight) > 0) {
            totalNumPages++;
        }
        if(pageIndex >= totalNumPages) {
            currentManager.setDoubleBufferingEnabled(wasDoubleBuffered);
            return NO_SUCH_PAGE;
        }
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Shifting up by pageIndex page heights brings that page's slice into the imageable area.
        g2.translate(0f, -pageIndex * pageHeight);

        try {
            this.paint(g2);
        } finally {
            currentManager.setDoubleBufferingEnabled(wasDoubleBuffered);
        }
        return PAGE_EXISTS;
    }
	
}
