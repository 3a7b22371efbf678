/*
 * Connects the shared tab-completion widget to the editor. Each instance method looks up the text
 * pane of the currently active editor view again, so the results follow whichever view is active
 * when the call is made. The extra completions come from string literals near the offset. The code
 * takes the identifier at the end of the typed word and keeps only the literals that begin with
 * it. It returns them as LocalString results that insert just the part not yet typed. No local
 * strings are offered when the identifier follows a dot.
 */
package com.mathworks.mde.editor;

import ca.odell.glazedlists.BasicEventList;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionResult;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MTokenUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;

/** 
 * Provides functionality to support tab completion within the Editor.
 */
public class EditorTabCompletion implements TabCompletionInterface
{
    public int getTabCompletionStartOffset()
    {
        // Completion starts at the beginning of the M line that holds the caret. If the document
        // throws BadLocationException, the caret position itself is used.
        int currentOffset = getSyntaxTextPane().getCaretPosition();
        int startOffset = currentOffset;
        try {
            assert(getSyntaxTextPane().getDocument() instanceof
                    BaseDocument);
            startOffset = MTokenUtils.getMLineStart(((BaseDocument)
                    getSyntaxTextPane().getDocument()), currentOffset);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
        return startOffset;
    }

    public boolean isComposing()
    {
        return getSyntaxTextPane().isComposing();
    }

    public JScrollPane getScrollPane()
    {
        Container scrollPaneCont =
                SwingUtilities.getAncestorOfClass(JScrollPane.class,
                getComponent());
        
        return (JScrollPane) scrollPaneCont;
    }

    public void processKey(KeyEvent keyEvent)
    {
        // This assumes the active pane is an EditorSTPMultiView; any other pane type throws
        // ClassCastException.
        EditorSTPMultiView mv = (EditorSTPMultiView) getSyntaxTextPane();
        mv.processKeyEvent(keyEvent);
    }

    public JTextComponent getComponent()
    {
        return getSyntaxTextPane().getActiveTextComponent();
    }

    public boolean isTabCompletionEnabled()
    {
        return true;
    }

    public ActionListener getDefaultInsertTabAction()
    {
        // Returns null, so no default insert-tab action is supplied.
        return null;
    }

    public void tabCompletionStarted()
    { 
        /* No action needed on TabCompletionStarted. */
    }

    /**
     * This is resolved on every call and is not cached, so it follows the active view.
     */
    private static STPInterface getSyntaxTextPane() {
        return EditorViewClient.getActiveEditorView().getSyntaxTextPane();
    }

    public List<TabCompletionResult> getAdditionalTabCompletions(int offset,
            final String word) { 
        return getAdditionalTabCompletions(offset, word,
                (BaseDocument)getSyntaxTextPane().getDocument());
    }

    public static List<TabCompletionResult> getAdditionalTabCompletions(
            final int offset, String word, BaseDocument doc)
    {
        Validate.notNull(doc);
        // Offset may equal the document length, for example the caret at the very end.
        Validate.isTrue(offset >= 0 && offset <= doc.getLength(),
                "offset must be between 0 and the length of the document");

        Collection<LocalString> localStrings = Collections.emptyList();

        // Only the trailing identifier of the typed word is matched. For example, "x = abc_1"
        // gives "abc_1".
        final String idnCheckStr = findEndingIdentifier(word);

        try {
            if (idnCheckStr.length() > 0) {
                // This is the index of the character just before the identifier. For example,
                // offset 10 and identifier "ab" give dotOffset 7, with the identifier at 8 to 9. A
                // value of -1 means the identifier starts the document.
                int dotOffset = offset - idnCheckStr.length() - 1;

                if (dotOffset == -1 ||
                        doc.getChars(dotOffset, 1)[0] != '.') {
                    // Local strings are gathered only when no '.' comes before the identifier.
                    // They are left out for struct field access such as "s.ab".
                    localStrings = getLocalStrings(doc, offset, idnCheckStr);
                }
                /* Else nothing to do here - we just don't want local
                 * suggestions when the check-string is a struct. */
            }
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
        
        // Copy the local strings into an event list.
        BasicEventList<TabCompletionResult> tcrEventList =
                new BasicEventList<TabCompletionResult>();
                // The list is empty when the identifier is empty, when a dot comes before it, or
                // when a BadLocationException was logged.
                tcrEventList.addAll(localStrings);

        return tcrEventList;
    }

    private static String findEndingIdentifier(String str)
    {
        CharBuffer cb = new CharBuffer();
        // Scans backward and stops at the first character that is not an ASCII letter, digit or
        // underscore. For example, "foo.bar" gives "bar", and "a " gives "".
        for (int i = str.length() - 1; i >= 0; --i) {
            char currChar = str.charAt(i);
            if (CharUtils.isAsciiAlphanumeric(currChar) || currChar == '_') {
                cb.insert(0, currChar);
            } else {
                break;
            }
        }

        return cb.toString();
    }
    
    private static Collection<LocalString> getLocalStrings(
            BaseDocument doc, int identOffset, final String ident)
    {
        // The prefix match is case-sensitive. A string equal to the identifier is still included,
        // and its remaining part is empty.
        List<MTree.Node> strNodes = MTreeUtils.getLocalStringsAtOffset(doc, identOffset);
        Collection<LocalString> localStrings = new Vector<LocalString>();
        
        for (MTree.Node currStrNode : strNodes) {
            String currStr = currStrNode.getText();   
            
            if (currStr.startsWith(ident)) {
                localStrings.add(new LocalString(currStr, ident.length()));
            }
        }
        
        return localStrings;
    }

    /**
     * A completion result that remembers how many of its leading characters the user has already
     * typed.
     */
    public static class LocalString extends TabCompletionResult
    {
        private final int fAmountOfWordAlreadyTyped;
        
        protected LocalString(String completion, int charsAlreadyTyped)
        {
            super(completion);
            fAmountOfWordAlreadyTyped = charsAlreadyTyped;
        }
        
        public void complete(CompletionObserver ob)
        {
            // Reports status 0 and only the untyped remainder. For example, completion "hello"
            // with 3 typed characters passes "lo".
            ob.completed(0, getRestOfWord());
        }

        public String getRestOfWord()
        {        
            // This assumes the typed count is no longer than the completion. getLocalStrings keeps
            // that true through its prefix check.
            return getString().substring(fAmountOfWordAlreadyTyped);
        }
        
    }
}
