package com.mathworks.widgets.text.mcode;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Indents M code by its blocks. Each line is indented by the blocks open before it, one shift width a
 * block; a switch counts twice, for its cases, and a function counts as the function indenting type says
 * (not at all for ClassicFunctionIndent, only when nested for MixedFunctionIndent). A line that starts
 * with end, else, elseif, catch, case or otherwise stands one step out.
 */
public class MFormatSupport extends FormatSupport {

    public MFormatSupport(FormatWriter formatWriter) {
        super(formatWriter);
    }

    public MFormatSupport(FormatWriter formatWriter, TokenContextPath tokenContextPath) {
        super(formatWriter);
    }

    /** Sets the indentation of the line that starts at lineStartOffset. */
    public void indentLine(FormatTokenPosition pos, int lineStartOffset) {
        BaseDocument doc = getDocument();
        try {
            int line = Utilities.getLineOffset(doc, lineStartOffset);
            int[] weights = new int[256];
            boolean[] isFunction = new boolean[256];
            int depth = 0;
            int functions = 0;
            TokenItem[] tokens = doc.getTokenItems();
            int lineStart = Utilities.getRowStartFromLineOffset(doc, line);
            int indentSteps = -1;
            for (int i = 0; i < tokens.length && indentSteps < 0; i++) {
                TokenItem token = tokens[i];
                if (token.getOffset() >= lineStart) {
                    // the first token of the line: the blocks open now, less one for a closing word
                    int steps = 0;
                    for (int d = 0; d < depth; d++) {
                        steps += weights[d];
                    }
                    if (token.getTokenID() == MTokenContext.WHITESPACE && i + 1 < tokens.length) {
                        token = tokens[i + 1];
                    }
                    if (token.getTokenID() == MTokenContext.KEYWORD) {
                        String word = token.getImage();
                        if (word.equals("end") && depth > 0) {
                            steps -= weights[depth - 1];
                        } else if (word.equals("else") || word.equals("elseif") || word.equals("catch")
                                || word.equals("case") || word.equals("otherwise")) {
                            steps--;
                        }
                    }
                    indentSteps = Math.max(0, steps);
                } else if (token.getTokenID() == MTokenContext.KEYWORD && depth < weights.length) {
                    String word = token.getImage();
                    if (word.equals("end")) {
                        if (depth > 0) {
                            depth--;
                            if (isFunction[depth]) {
                                functions--;
                            }
                        }
                    } else if (word.equals("function") || word.equals("switch") || isBlockStart(word)) {
                        isFunction[depth] = word.equals("function");
                        weights[depth++] = isFunction[depth - 1] ? functionWeight(functions++) : word.equals("switch") ? 2 : 1;
                    }
                }
            }
            if (indentSteps < 0) {
                // no token on or after the line: the blocks still open give the indent
                indentSteps = 0;
                for (int d = 0; d < depth; d++) {
                    indentSteps += weights[d];
                }
            }
            changeLineIndent(pos, Math.max(0, indentSteps) * getShiftWidth());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int functionWeight(int openFunctions) {
        String type = ((MFormatter) getFormatter()).getFunctionIndentingType();
        if (MFormatter.CLASSIC_FUNCTION_INDENT.equals(type)) {
            return 0;
        }
        if (MFormatter.MIXED_FUNCTION_INDENT.equals(type) && openFunctions == 0) {
            return 0;
        }
        return 1;
    }

    private static boolean isBlockStart(String word) {
        return word.equals("if") || word.equals("for") || word.equals("parfor") || word.equals("while")
                || word.equals("try") || word.equals("spmd") || word.equals("classdef") || word.equals("methods")
                || word.equals("properties") || word.equals("events") || word.equals("enumeration");
    }
}
