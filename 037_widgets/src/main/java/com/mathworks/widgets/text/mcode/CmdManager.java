package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.SyntaxTextPane;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Element;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

/**
 * Follows the command lines of the M code in a pane: which lines hold code that runs (where a breakpoint can
 * stand), and how many anonymous functions a line defines. Its listeners hear of each edit, as the range of
 * lines it touched.
 */
public class CmdManager {

    /** Told which lines an edit touched; e is null where the lines were only updated. */
    public interface CmdLineListener {
        void commandLineChanged(int firstLine, int lastLine, DocumentEvent e, boolean inserted);
    }

    private final SyntaxTextPane fPane;
    private final List<CmdLineListener> fListeners = new CopyOnWriteArrayList<CmdLineListener>();
    private Document fDocument;
    private boolean fPaused;

    private final DocumentListener fDocumentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            changed(e, true);
        }

        public void removeUpdate(DocumentEvent e) {
            changed(e, false);
        }

        public void changedUpdate(DocumentEvent e) {
            changed(e, true);
        }
    };

    public CmdManager(SyntaxTextPane pane) {
        fPane = pane;
        fDocument = pane.getDocument();
        fDocument.addDocumentListener(fDocumentListener);
    }

    public void addListener(CmdLineListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(CmdLineListener listener) {
        fListeners.remove(listener);
    }

    /** Stops telling the listeners of edits, until restart. */
    public void pause() {
        fPaused = true;
    }

    /** Tells the listeners of edits again, and of all lines. */
    public void restart() {
        fPaused = false;
        updateLinesAndFire(0, lineCount() - 1);
    }

    public void dispose() {
        fDocument.removeDocumentListener(fDocumentListener);
        fListeners.clear();
    }

    /** Tells the listeners that the lines from firstLine to lastLine have changed. */
    public void updateLinesAndFire(int firstLine, int lastLine) {
        fire(firstLine, lastLine, null, false);
    }

    private void changed(DocumentEvent e, boolean inserted) {
        if (fPaused) {
            return;
        }
        Element root = fDocument.getDefaultRootElement();
        int first = root.getElementIndex(e.getOffset());
        int last = inserted ? root.getElementIndex(e.getOffset() + e.getLength()) : first;
        fire(first, last, e, inserted);
    }

    private void fire(int firstLine, int lastLine, DocumentEvent e, boolean inserted) {
        for (CmdLineListener listener : fListeners) {
            listener.commandLineChanged(firstLine, lastLine, e, inserted);
        }
    }

    private int lineCount() {
        return fDocument.getDefaultRootElement().getElementCount();
    }

    /** The M tokens of a line (counting from 0), in order; none for a line past the text. */
    private TokenItem[] lineTokens(int line) {
        if (!(fPane.getDocument() instanceof BaseDocument) || line < 0 || line >= lineCount()) {
            return new TokenItem[0];
        }
        BaseDocument doc = (BaseDocument) fPane.getDocument();
        Element element = doc.getDefaultRootElement().getElement(line);
        List<TokenItem> tokens = new ArrayList<TokenItem>();
        for (TokenItem item : doc.getTokenItems()) {
            int end = item.getOffset() + item.getImage().length();
            if (end > element.getStartOffset() && item.getOffset() < element.getEndOffset()) {
                tokens.add(item);
            }
        }
        return tokens.toArray(new TokenItem[0]);
    }

    private static boolean isCode(TokenItem item) {
        TokenID id = item.getTokenID();
        return id != null && id != MTokenContext.WHITESPACE && id != MTokenContext.COMMENT
            && id != MTokenContext.BLOCK_COMMENT && id != MTokenContext.CELL_TITLE && id != MTokenContext.EOL
            && id != MTokenContext.CONTINUATION && item.getImage().trim().length() > 0;
    }

    private boolean endsWithContinuation(int line) {
        TokenItem[] tokens = lineTokens(line);
        for (int i = tokens.length - 1; i >= 0; i--) {
            if (tokens[i].getTokenID() == MTokenContext.CONTINUATION) {
                return true;
            }
            if (isCode(tokens[i])) {
                return false;
            }
        }
        return false;
    }

    /** Whether the line (counting from 0) starts a statement that runs: it holds code, and does not go on from the line before. */
    public boolean isExecutableLine(int line) {
        boolean code = false;
        for (TokenItem item : lineTokens(line)) {
            code |= isCode(item);
        }
        return code && (line == 0 || !endsWithContinuation(line - 1));
    }

    /** How many anonymous functions (an @ followed by an argument list) the line defines. */
    public int getNumAnonymousFunctions(int line) {
        int count = 0;
        TokenItem[] tokens = lineTokens(line);
        for (int i = 0; i < tokens.length; i++) {
            if (isCode(tokens[i]) && tokens[i].getImage().trim().equals("@")) {
                int next = i + 1;
                while (next < tokens.length && !isCode(tokens[next])) {
                    next++;
                }
                if (next < tokens.length && tokens[next].getImage().startsWith("(")) {
                    count++;
                }
            }
        }
        return count;
    }
}
