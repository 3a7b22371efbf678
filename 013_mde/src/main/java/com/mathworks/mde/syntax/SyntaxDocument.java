package com.mathworks.mde.syntax;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.mwswing.text.LinedStyledDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
   Subclass of LinedStyledDocument to provide automatic syntax highlighting.  When
   a block of text is inserted or removed the highlighter that is currently in use
   is told to re-mark the changed region.
   @see LinedStyledDocument
   @see SyntaxHighlighter
   @see SyntaxScanner
 */
public class SyntaxDocument extends LinedStyledDocument {
    /**
       Reference to the syntax highlighter for this particular document.  This
       actually represents the syntax underlying this document: such things
       as strings, keywords, etc.
     */
    protected SyntaxHighlighter fHighlighter;
    /**
       Reference to the reader object of this document.
     */
    protected DocumentReader fReader;

    /**
       Flag to signify when syntax highlighting is running over lines.
     */
    protected boolean fUpdatingHighlighting;

    /**
       Flag to signify when style changes are to be ignored by this document.
     */
    protected boolean fIgnoreStyleChanges;

    /**
       Constructor for a document that does not have a syntax highlighter at this time.
     */
    public SyntaxDocument() {
    }

    /**
       Constructor for a document whose contents are to be syntax highlighted according to the 
       SyntaxHighlighter instance passed here.
     */
    public SyntaxDocument(SyntaxHighlighter highlighter) {
        // The highlighter must be non-null. The document uses the highlighter's style context.
        super(highlighter.getStyleContext());
        fHighlighter = highlighter;
        // The reader is bound to this document.
        fReader = new DocumentReader(this);
    }

    /**
       Method to return the document reader for this document.

       @return instance of document reader for this document.
     */
    public DocumentReader getReader() {
        return fReader;
    }
    /**
     * True only while one of the mark or unmark calls below is running.
     */
    public boolean updatingHighlighting() {
        return fUpdatingHighlighting;
    }

    /**
       Overloaded super-class method to provide syntax highlighting.  The inserted
       string takes the attributes of the character preceding it, and the
       highlighter is then told to mark the inserted range.
       @param offset document location at which string is to be inserted.
       @param str string to be inserted at given position.
       @param attrSet attribute set for string to be inserted.
       @exception BadLocationException location to be scanned was at an invalid position
    */
    public void insertString(int offset, String str, AttributeSet attrSet) throws BadLocationException {
        if (offset > 0) {
            // The inserted text takes the attributes of the preceding character, and the passed
            // set is ignored. Only at offset 0 is the passed set used.
            attrSet = getCharacterElement(offset - 1).getAttributes();
        }

        super.insertString(offset, str, attrSet);

        if (fHighlighter != null) {
            fUpdatingHighlighting = true;
            // Only the inserted range is passed to the highlighter.
            fHighlighter.mark(this, offset, offset + str.length());
            fUpdatingHighlighting = false;
        }
    }

    /**
       Overloaded super-class method to provide syntax highlighting.  After the
       removal, the highlighter is told to mark the text around the removed range.
       @param offset document location at which string is to be removed.
       @param length length of string to be removed..
       @exception BadLocationException location to be scanned was at an invalid position
    */
    public void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
   
        if (fHighlighter != null) {
            fUpdatingHighlighting = true;
            // Once the text is removed, the range spans from one character before the removal
            // point up to it. At offset 0 the range is empty.
            fHighlighter.mark(this, offset > 0 ? offset - 1 : offset, offset);
            fUpdatingHighlighting = false;
        }
    }

    /**
       Method to update the highlighting throughout the entire document.  This
       causes the entire document to be scanned.
     */
    public void updateHighlighting() {
        if (fHighlighter == null) {
            return;
        }

        fUpdatingHighlighting = true;
        fHighlighter.mark(this, 0, getLength());
        fUpdatingHighlighting = false;
    }

    /**
       Method to remove all colors from the document.
     */
    public void clearHighlighting() {
        if (fHighlighter == null) {
            return;
        }
        fUpdatingHighlighting = true;
        fHighlighter.unmark(this, 0, getLength());
        fUpdatingHighlighting = false;
    }

    /**
       Method to start ignoring style changes made to this document.  This
       method should be called before making a style change through the 
       highlighter.
     */
    public void ignoreStyleChanges() {
        fIgnoreStyleChanges = true;
    }

    /**
       Method to stop ignoring changes to the document style.
       After a change that has already been made without scanning takes place
       and there are no other style changes expected, this method should be
       called.
     */
    public void attendStyleChanges() {
        fIgnoreStyleChanges = false;
    }

    /**
       Overloaded superclass method used to provide change handling for a document when a style
       is changed.  Style changes could affect large document sections depending on where a style
       appears in a document.
     */
    protected void styleChanged(Style style) {
        // This is set by ignoreStyleChanges, so changes made while it is set are skipped entirely.
        if (fIgnoreStyleChanges) {
            return;
        }

        // get lock before examining document elements
        writeLock();
        // The elements are walked by end offset, visiting each character run once.
        int offset = 0;

        while (offset < getLength()) {
            Element el = getCharacterElement(offset);
            offset = el.getEndOffset();

            // This assumes each element's attribute set is mutable.
            MutableAttributeSet mas = (MutableAttributeSet) el.getAttributes();

            String name = (String) mas.getAttribute(StyleConstants.NameAttribute);

            if ((name != null) && name.equals(style.getName())) {
                // Every attribute is cleared before the style is added, so runs named after the
                // style take on exactly its current attributes.
                mas.removeAttributes(mas);
                mas.addAttributes(style);
            }
        }

        // release lock !!
        writeUnlock();

        // The superclass runs after the write lock has been released.
        super.styleChanged(style);
    }
}
