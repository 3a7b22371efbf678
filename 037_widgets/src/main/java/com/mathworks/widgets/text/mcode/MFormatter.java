/*
 * Indents M code in NetBeans editor documents by chaining format layers. A layer that strips
 * whitespace at line ends is added first. It is followed by either a token-driven smart indent
 * layer or a block indent layer, chosen from the "indenting-type" setting when the layers are
 * built and swapped later as that setting changes. Each layer formats through an MFormatSupport
 * created over the current FormatWriter. As text is typed, getReformatBlock decides whether the
 * line was just completed with a keyword such as else, case, catch, end, elseif, otherwise or
 * function and so needs reindenting.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.BlockFormatLayer;
import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * This formatter provides automatic indenting for M-code.
 */

public class MFormatter extends ExtFormatter implements SmartFormatter {
    /**
     * Current indenting type name; "SmartIndent", "BlockIndent" and "NoIndent" are the values this
     * class tests. It is set from settings in initFormatLayers and settingsChange.
     */
    private String fFormattingType;
    /**
     * Cached "function-indenting-type" setting, read by layers through getFunctionIndentingType;
     * it is stored as read from settings or the event, with no default substituted.
     */
    private String fFunctionIndentingType;

    static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";

    public MFormatter(Class kitClass) {
        super(kitClass);
    }

    protected boolean acceptSyntax(Syntax syntax) {
        return syntax instanceof MSyntax;
    }

    /**
     * Swaps the indent layer in place: BlockIndent replaces the layer named MLayer.sName with a
     * BlockLayer, and SmartIndent replaces the layer named "block-indent-layer" with an MLayer.
     * Any other value, such as NoIndent, is only stored and leaves the installed layers as they
     * are, so isSimple is what reports it.
     */
    public void setFormattingType(String formattingType) {
        fFormattingType = formattingType;
        if ("BlockIndent".equals(fFormattingType)) {
            // Block Layer
            replaceFormatLayer(MLayer.sName, new BlockLayer(this));
        } else if ("SmartIndent".equals(fFormattingType)) {
            // M Layer
            replaceFormatLayer("block-indent-layer", new MLayer(this));
        }

    }

    public String getFormattingType() {
        return fFormattingType;
    }

    String getFunctionIndentingType() {
        return fFunctionIndentingType;
    }

    /**
     * Only two setting names matter here; a null event or any other name just passes to the
     * superclass. The indenting type is read back from settings for the kit class rather than
     * taken from the event, and an absent value keeps the current layers. The function indenting
     * type is taken straight from the event's new value.
     */
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);

        String settingName = (evt != null) ? evt.getSettingName() : null;
        if (settingName != null && settingName.equals("indenting-type")) {
            String currentFormattingType = SettingsUtil
                    .getString(getKitClass(), settingName, null);
            if (currentFormattingType != null) {
                setFormattingType(currentFormattingType);
            }
        }
        if (settingName != null && settingName.equals("function-indenting-type")) {
            fFunctionIndentingType = (String) evt.getNewValue();
        }
    }

    /**
     * True only for NoIndent; the layers stay installed, so this flag is what callers check.
     */
    public boolean isSimple() {
        return "NoIndent".equals(fFormattingType);
    }

    /**
     * Trims trailing whitespace from each line in the formatted range; initFormatLayers adds it
     * before the indent layer.
     */
    public static class StripEndWhitespaceLayer extends AbstractFormatLayer {

        private final MFormatter formatter;

        public StripEndWhitespaceLayer(final MFormatter formatter) {
            super("m-strip-whitespace-at-line-end");
            this.formatter = formatter;
        }

        protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
            return new MFormatSupport(formatWriter);
        }

        /**
         * Does nothing when only indenting. Otherwise it walks line by line:
         * removeLineEndWhitespace returns a position at the line end, and getNextPosition steps
         * past it. The loop stops when the tokens run out or when a pass leaves the position
         * unchanged, which keeps it from spinning on a position that cannot advance.
         */
        public void format(FormatWriter formatWriter) {
            MFormatSupport fs = (MFormatSupport) createFormatSupport(formatWriter);
            FormatTokenPosition pos = fs.getFormatStartPosition();
            if (!fs.isIndentOnly()) {
                while (true) {
                    if (pos.getToken() == null) {
                        break;
                    }
                    FormatTokenPosition posPrev = pos;
                    pos = fs.removeLineEndWhitespace(pos);
                    if (pos.getToken() != null) {
                        pos = fs.getNextPosition(pos);
                    }
                    if (posPrev.equals(pos)) {
                        break;
                    }
                }
            }

        }
    }

    /**
     * Smart indent layer: it indents each line in the range through MFormatSupport.indentLine,
     * passing the line's document offset alongside its token position.
     */
    public static class MLayer extends AbstractFormatLayer {

        public static final String sName = "m-layer"; //NOI18N
        private final MFormatter formatter;

        public MLayer(final MFormatter formatter) {
            super(sName);
            this.formatter = formatter;
        }

        protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
            return new MFormatSupport(formatWriter);
        }

        /**
         * In indent-only mode, just the line at the start position is indented. Otherwise rowCount
         * starts as the line index of the writer offset and is kept in step with the token
         * position, so that currentOffset can be recomputed as the start of each next line.
         */
        public void format(FormatWriter formatWriter) {
            try {
                MFormatSupport fs = (MFormatSupport) createFormatSupport(formatWriter);
                FormatTokenPosition pos = fs.getFormatStartPosition();
                int currentOffset = formatWriter.getOffset();
                int rowCount = -1;

                if (fs.isIndentOnly()) {
                    fs.indentLine(pos, currentOffset);
                } else {
                    try {
                        rowCount = Utilities.getLineOffset(formatWriter.getDocument(), currentOffset);
                        while (pos != null) {
                            fs.indentLine(pos, currentOffset);
                            FormatTokenPosition eolPos = fs.findLineEnd(pos);
                            if (eolPos == null || eolPos.getToken() == null) {
                                break;
                            }
                            // Moving forward from the line end lands on the next line; no move, a
                            // null position or one without a token means the range is finished.
                            pos = fs.getNextPosition(eolPos, Position.Bias.Forward);
                            if (pos == eolPos || pos == null || pos.getToken() == null) {
                                break;
                            }
                            rowCount++;
                            while (fs.findLineFirstNonWhitespace(pos) == null) {
                                rowCount++;
                                pos = fs.getNextPosition(pos, Position.Bias.Forward);
                                if (pos == null) {
                                    break;
                                }
                            }
                            // A bad offset ends formatting quietly through the catch below,
                            // keeping the lines already indented.
                            currentOffset = Utilities.getRowStartFromLineOffset(formatWriter.getDocument(), rowCount);
                        }
                    } catch (BadLocationException exc) {
                    }
                }
            } catch (IllegalStateException exception) {
                // Ignored so that the indenting already done is kept.
            }
        }
    }

    /**
     * Block indent layer: its behaviour comes from BlockFormatLayer, and it only supplies a format
     * support bound to the M token context path.
     */
    public static class BlockLayer extends BlockFormatLayer {
        private final MFormatter formatter;

        public BlockLayer(final MFormatter formatter) {
            this.formatter = formatter;
        }

        protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
            return new MFormatSupport(formatWriter, MTokenContext.contextPath) {
            };
        }


    }

    /**
     * Returns the start and end offsets of a keyword that the typed text just completed, or null.
     * A single typed character is first replaced by the character before the caret. Whitespace
     * walks the caret back to the last non-whitespace character, and a non-alphanumeric character
     * steps back one. For example, typing a space after "    end" leaves dotPosition just after
     * the d, so typedText becomes "d".
     */
    public int[] getReformatBlock(JTextComponent target, String typedText) {
        BaseDocument doc = Utilities.getDocument(target);
        int dotPosition = target.getCaret().getDot();
        if (doc != null) {
            try {
                if (typedText.length() == 1) {
                    char ch = typedText.charAt(0);
                    if (doc.isWhitespace(ch)) {
                        // The dotPosition > 1 guard keeps the read at dotPosition - 1, after the
                        // decrement, at offset 0 or later.
                        while (doc.isWhitespace(ch) && dotPosition > 1) {
                            ch = doc.getChars(--dotPosition - 1, 1)[0];
                        }
                    } else {
                        if (dotPosition > 1 && !Character.isLetterOrDigit(ch)) {
                            ch = doc.getChars(--dotPosition - 1, 1)[0];
                        }
                    }
                    typedText = String.valueOf(ch);
                }
            } catch (BadLocationException exc) {
            }
            // Each branch matches only when the row's first non-whitespace character sits exactly
            // the keyword's length before the caret, so the keyword is all the line holds up to
            // the caret. For example, in "  else" with rowStart 2 and the caret at 6, 2 + 4 == 6
            // and the text matches, so {2, 6} is returned. A matching last letter with no matching
            // keyword returns null rather than asking the superclass.
            if ("e".equals(typedText)) {
                try {
                    int rowStart = Utilities.getRowFirstNonWhite(doc, dotPosition);
                    if (rowStart >= 0 && rowStart + 4 == dotPosition) {
                        if ("else".equals(doc.getText(rowStart, 4))
                                || "case".equals(doc.getText(rowStart, 4))) {
                            return new int[]{rowStart, rowStart + 4};
                        }
                    } else if (rowStart >= 0 && rowStart + 9 == dotPosition) {
                        if ("otherwise".equals(doc.getText(rowStart, 9))) {
                            return new int[]{rowStart, rowStart + 9};
                        }
                    }
                } catch (BadLocationException exc) {
                }
            } else if ("h".equals(typedText)) {
                try {
                    int rowStart = Utilities.getRowFirstNonWhite(doc, dotPosition);
                    if (rowStart >= 0 && rowStart + 5 == dotPosition) {
                        if ("catch".equals(doc.getText(rowStart, 5))) {
                            return new int[]{rowStart, rowStart + 5};
                        }
                    }
                } catch (BadLocationException exc) {
                }
            } else if ("d".equals(typedText)) {
                try {
                    int rowStart = Utilities.getRowFirstNonWhite(doc, dotPosition);
                    if (rowStart >= 0 && rowStart + 3 == dotPosition) {
                        if ("end".equals(doc.getText(rowStart, 3))) {
                            return new int[]{rowStart, rowStart + 3};
                        }
                    }
                } catch (BadLocationException exc) {
                }
            } else if ("f".equals(typedText)) {
                try {
                    int rowStart = Utilities.getRowFirstNonWhite(doc, dotPosition);
                    if (rowStart >= 0 && rowStart + 6 == dotPosition) {
                        if ("elseif".equals(doc.getText(rowStart, 6))) {
                            return new int[]{rowStart, rowStart + 6};
                        }
                    }
                } catch (BadLocationException exc) {
                }
            } else if ("n".equals(typedText)) {
                try {
                    int rowStart = Utilities.getRowFirstNonWhite(doc, dotPosition);
                    if (rowStart >= 0 && rowStart + 8 == dotPosition) {
                        if ("function".equals(doc.getText(rowStart, 8))) {
                            return new int[]{rowStart, rowStart + 8};
                        }
                    }
                } catch (BadLocationException exc) {
                }

            } else {
                // Characters that end none of the keywords fall back to the superclass rule.
                return super.getReformatBlock(target, typedText);
            }
        }

        return null;
    }

    /**
     * Builds the layer chain: the whitespace stripper first, then BlockLayer for BlockIndent or
     * MLayer for everything else, including NoIndent. An absent setting defaults to SmartIndent,
     * so fFormattingType is not null after this.
     */
    protected void initFormatLayers() {
        addFormatLayer(new StripEndWhitespaceLayer(this));
        String currentFormattingType = SettingsUtil.getString(getKitClass(),
                "indenting-type", null);
        if (currentFormattingType != null) {
            fFormattingType = currentFormattingType;
        } else {
            fFormattingType = "SmartIndent";
        }
        if (fFormattingType.equals("BlockIndent")) {
            addFormatLayer(new BlockLayer(this));
        } else {
            addFormatLayer(new MLayer(this));
        }
        fFunctionIndentingType = (String) Settings.getValue(getKitClass(),
                "function-indenting-type");
    }

    /**
     * Plain format support for the formatter itself, without the token context path that
     * BlockLayer passes.
     */
    public FormatSupport createFormatSupport(FormatWriter formatWriter) {
        return new MFormatSupport(formatWriter);
    }

}
