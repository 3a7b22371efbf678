/*
 * Editor kit for M code documents: it supplies the M syntax, syntax support and formatter, and
 * adds a format action. Its static initializer registers M settings for the MKit class with the
 * NetBeans Settings registry when the class is first initialized. createFormatter passes the
 * runtime subclass, so formatter settings are looked up for that concrete kit.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.PrintableDocument;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.Utilities;

public abstract class MKit extends MWKit {

    public static final String M_MIME_TYPE = "text/m-MATLAB"; //NOI18N
    /**
     * Caches the MKit Class object, loaded by name in the static initializer.
     */
    static Class mKitClass;

    static {
        MSettingsInitializer mKitInitializer = new MSettingsInitializer(
                (mKitClass != null) ? mKitClass : (mKitClass = classForName("com.mathworks.widgets.text.mcode.MKit")));

        Settings.addInitializer(mKitInitializer);
    }

    public Syntax createSyntax(Document doc) {
        return new MSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new MSyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new MFormatter(getClass());
    }

    /**
     * TextAction.augmentList lets MFormatAction replace any inherited action that has the same
     * name.
     */
    protected Action[] createActions() {
        Action[] mwActions = new Action[]{new MFormatAction()};
        return TextAction.augmentList(super.createActions(), mwActions);
    }

    /**
     * Formats the selection; when the whole document is selected, it first strips the indentation
     * before every line that starts with "function", all under one atomic lock.
     */
    public static class MFormatAction extends MWKit.MWFormatAction {
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null && target.getDocument() instanceof BaseDocument) {
                // When the whole document is formatted, indentation before "function" lines is removed first
                // and the whole document is selected again afterwards
                int selStart = target.getSelectionStart();
                int selEnd = target.getSelectionEnd();
                BaseDocument doc = (BaseDocument) target.getDocument();
                doc.atomicLock();
                try {
                    // Only a selection spanning exactly 0 to the document length triggers the
                    // strip. The row count is taken once, since removing leading whitespace does
                    // not change it, and each row start is recomputed after earlier removals.
                    if (selStart == 0 && selEnd == doc.getLength()) {
                        if (doc instanceof PrintableDocument) {
                            ((PrintableDocument) doc).startEditGrouping();
                        }
                        try {
                            int rowCount = Utilities.getRowCount(doc);
                            for (int line = 0; line < rowCount; line++) {
                                int offset = Utilities.getRowStartFromLineOffset(doc, line);
                                int rowEnd = Utilities.getRowEnd(doc, offset);
                                int firstNonWhite = Utilities.getFirstNonWhiteFwd(doc, offset, rowEnd);
                                // -1 means the row has no non-whitespace text; equality with
                                // offset means there is no indentation to remove.
                                if (firstNonWhite != -1 && firstNonWhite > offset) {
                                    String word = Utilities.getWord(doc, firstNonWhite);
                                    if (word != null && word.equals("function")) { //NOI18N
                                        doc.remove(offset, firstNonWhite - offset);
                                    }
                                }
                            }
                        } catch (BadLocationException exc) {
                        } finally {
                            try {
                                if (doc instanceof PrintableDocument) {
                                    ((PrintableDocument) doc).endEditGrouping();
                                }
                            } catch (BadLocationException exc) {
                            }
                            // Removals shift offsets, so the whole text is selected again before
                            // the superclass formats it.
                            target.selectAll();
                        }
                    }
                    super.actionPerformed(evt, target);
                } finally {
                    doc.atomicUnlock();
                }
            }
        }
    }

    /** Builds the tool tip of the place under the mouse in M code. */
    public static class MBuildToolTipAction extends org.netbeans.editor.ext.ExtKit.BuildToolTipAction {
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, an Error, so it can be thrown from the
     * static initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }

}
