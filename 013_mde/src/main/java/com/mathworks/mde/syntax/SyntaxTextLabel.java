package com.mathworks.mde.syntax;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;

/**
 * Use the SyntaxTextLabel class if you require syntax highlighting in a label.  See the 
 * SyntaxLibrary class for a list of supported syntax types.
 *
 * This setup uses one JLabel with HTML text to highlight the text, and does not allow
 * any user interaction (cutting or editing) whatsoever.
 */

public class SyntaxTextLabel extends JLabel {

    /** 
     * The current object designated to highlight text.
     */
    protected SyntaxHighlighter fHighlighter;

    /**
     * The syntax type for the SyntaxTextLabel.  This is key into the SyntaxLibrary table and the
     * table of SyntaxHighlighter options.
     */
    protected String fSyntaxType = SyntaxLibrary.PLAIN_TEXT_TYPE;

    /**
     * The HighlighterOptionsTable for dispensing options to the fHighlighter.
     */
    protected Hashtable fHighlighterOptionsTable = new Hashtable();

    /**
     * The text to be highlighted.  The original text is kept around, so that if the attributes
     * change, the text can be re-highlighted.
     */
    protected String fUnformattedText;

    /**
     * The styleVector is a vector of references to javax.swing.text.Style objects that have been
     * used for highlighting in the current display.
     */
    protected Vector fStyleVector = new Vector();
    
    /**
     * The StyleChangeListener class is a pretty simple listener that schedules
     * updateHighlighting on the event dispatch thread whenever a change of attributes is detected.
     */
    protected ChangeListener fStyleChangeListener = new StyleChangeListener();
    
    /**
     * The PendingUpdate is used to postpone update highlighting.
     */
    protected PendingUpdate fPendingUpdate;

    /**
     * Constructor uses the plain text syntax type.
     */
    public SyntaxTextLabel() {
        super();
        initialize();
    }
    
    /**
     * Constructor sets the text.
     */
    public SyntaxTextLabel(String text) {
        super();
        initialize();
        setText(text);
    }
    
    /**
     * Constructor sets the text and the syntax
     */
    public SyntaxTextLabel(String text, String syntaxType) {
        super();
        // Set before initialize, so that initialize picks the options and definition for this
        // type.
        fSyntaxType = syntaxType;
        initialize();
        setText(text);
    }
    
    /**
     * Create a new highlighter for this label.
     */
    protected void initialize() {
        SyntaxHighlighter.Options opt = null;
        String[] types = SyntaxLibrary.getTypes();
        for (int i = 0; i < types.length; i++) {
            fHighlighterOptionsTable.put(types[i], SyntaxLibrary.getSharedHighlighterOptions(types[i]));
            // Matched case-insensitively; opt stays null when no library type matches.
            if (types[i].equalsIgnoreCase(fSyntaxType)) {
                opt = SyntaxLibrary.getSharedHighlighterOptions(types[i]);
            }
        }
        fHighlighter = new SyntaxHighlighter(opt);
        SyntaxDefinition definition = SyntaxLibrary.getDefinition(fSyntaxType);
        fHighlighter.setDefinition(definition);
    }

    /**
     * The method to get the SyntaxType for the object.
     */
    public String getSyntaxType() {
        return fSyntaxType;
    }

    /**
     * Set the syntax type, and set the corresponding highlighter options.
     */
    public boolean setSyntaxType(String syntaxType) {
        // Compares references, so an equal but distinct String still goes through the full reset.
        if (syntaxType == fSyntaxType) return true;
        fSyntaxType = syntaxType;
    
        flushStyleVector();
        // The table lookup is exact-case, unlike the equalsIgnoreCase match in initialize; a type
        // not in the table gives null options.
        fHighlighter.setOptions((SyntaxHighlighter.Options)fHighlighterOptionsTable.get(fSyntaxType));
        SyntaxDefinition definition = SyntaxLibrary.getDefinition(syntaxType);
        fHighlighter.setDefinition(definition);
        if (definition != null) {
            updateHighlighting();
            return true;
        } else {
            // Set to "plain text".
            super.setText(fUnformattedText);
            // An unknown type falls back to plain text. That counts as success only when plain
            // text was asked for.
            return syntaxType.equalsIgnoreCase(SyntaxLibrary.PLAIN_TEXT_TYPE);
        }
    }

    public SyntaxDefinition getDefinition() {
        return SyntaxLibrary.getDefinition(fSyntaxType);
    }
    
    /**
     * Get the Highlighter Options for this object.  getHighlighterOptions() returns a reference to
     * the object really used for this object.
     */
    public SyntaxHighlighter.Options getHighlighterOptions() {
        return fHighlighter.getOptions();
    }

    /**
     * Get the HighlighterOptions used for a specific SyntaxType.
     */
    public SyntaxHighlighter.Options getHighlighterOptions(String syntaxType) {
        return (SyntaxHighlighter.Options)fHighlighterOptionsTable.get(syntaxType);
    }
    
    /**
     * Make our highlighter options give the same results as these options.
     */
    public void setHighlighterOptions(SyntaxHighlighter.Options options) {
        setHighlighterOptions(options, fSyntaxType);
    }

    /**
     * For a specific SyntaxType, make changes to our highlighter options.
     */
    public void setHighlighterOptions(SyntaxHighlighter.Options options, String syntaxType) {
        // Options for another type are kept and applied when setSyntaxType switches to it.
        fHighlighterOptionsTable.put(syntaxType, options);
        if (syntaxType.equalsIgnoreCase(fSyntaxType)) {
            fHighlighter.setOptions(options);
            updateHighlighting();
        }
    }

    /**
     * Sets the entire text in the SyntaxTextLabel to one String.
     */
    public void setText(String text) {
        fUnformattedText = text;
        // Flushing first leaves only the styles used by the new text on the vector.
        flushStyleVector();
        updateHighlighting();
    }

    /**
     * Get the unformatted string.
     */
    public String getUnformattedText() {
        return fUnformattedText;
    }

    /**
     * Re-highlight the unformatted text, or show it plain if it can't be highlighted.
     */
    public void updateHighlighting() {
        // Without a highlighter, definition or text, the text is shown as it is.
        if (fHighlighter != null && getDefinition() != null && fUnformattedText != null) {
            // Only entries added from oldSize on get a listener, so a style already listened to
            // doesn't get a second one.
            int oldSize = fStyleVector.size();
            super.setText(fHighlighter.htmlMark(fUnformattedText, fStyleVector));
            // Listen to the styles added by this pass.
            for (int i = oldSize; i < fStyleVector.size(); i++) {
                ((Style)fStyleVector.elementAt(i)).addChangeListener(fStyleChangeListener);
            }
        } else {
            super.setText(fUnformattedText);
        }
    }
   
    /**
     * Clear the styleVector, removing the ChangeListener from any styles on it.
     */
    protected void flushStyleVector() {
        // JLabel's constructor calls setText, which is overridden here, before this class's field
        // initializers run. fStyleVector is still null at that point, and fHighlighter is null in
        // updateHighlighting for the same reason.
        if (fStyleVector == null) return;
        for (int i = 0; i < fStyleVector.size(); i++) {
            ((Style)fStyleVector.elementAt(i)).removeChangeListener(fStyleChangeListener);
        }
        fStyleVector.removeAllElements();
    }
    
    class StyleChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // Collapses a burst of style changes into one update on the event dispatch thread.
            // fPendingUpdate stays set until that update has run.
            if (fPendingUpdate == null) {
                fPendingUpdate = new PendingUpdate();
                SwingUtilities.invokeLater(fPendingUpdate);
            }
        }
    }

    class PendingUpdate implements Runnable {
        public void run() {
            updateHighlighting();
            // Cleared after the update, so style changes made during updateHighlighting don't
            // schedule another.
            fPendingUpdate = null;
        }
    }
    
}
