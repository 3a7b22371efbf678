// Stand-in for the old NetBeans editor library: the formatter of a kit class. This plain one leaves the
// text as it is; it knows the tab size, shift width and whether tabs are expanded from the settings, and
// changes a row's indentation.
package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class Formatter {
    private static final Map<Class, Formatter> formatters = new HashMap<Class, Formatter>();

    private final Class kitClass;

    public Formatter(Class kitClass) {
        this.kitClass = kitClass;
    }

    public static synchronized Formatter getFormatter(Class kitClass) {
        Formatter formatter = formatters.get(kitClass);
        if (formatter == null) {
            formatter = BaseKit.getKit(kitClass).createFormatter();
            formatters.put(kitClass, formatter);
        }
        return formatter;
    }

    public Class getKitClass() {
        return kitClass;
    }

    public void settingsChange(SettingsChangeEvent evt) {
    }

    private int intSetting(String name, int defaultValue) {
        Object value = Settings.getValue(kitClass, name);
        return (value instanceof Integer) ? (Integer) value : defaultValue;
    }

    public int getTabSize() {
        return intSetting("spaces-per-tab", 8);
    }

    public int getShiftWidth() {
        return intSetting("spaces-per-indent", 4);
    }

    public boolean expandTabs() {
        return Boolean.TRUE.equals(Settings.getValue(kitClass, "expand-tabs"));
    }

    /** Formats the text between the offsets; returns the end of the formatted text. */
    public int reformat(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException {
        return reformat(doc, startOffset, endOffset, false);
    }

    /** Formats the text between the offsets, or where indentOnly is set only indents its first row. */
    public int reformat(BaseDocument doc, int startOffset, int endOffset, boolean indentOnly) throws BadLocationException {
        return endOffset;
    }

    /** The block to reformat after typedText was typed; null for none. */
    public int[] getReformatBlock(JTextComponent target, String typedText) {
        return null;
    }

    static String spaces(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** The white space that makes an indentation of that many columns. */
    public String getIndentString(int indent) {
        if (expandTabs()) {
            return spaces(indent);
        }
        int tabSize = getTabSize();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent / tabSize; i++) {
            sb.append('\t');
        }
        return sb.append(spaces(indent % tabSize)).toString();
    }

    /** The indentation of the row that holds offset, in columns. */
    public int getRowIndent(BaseDocument doc, int offset) throws BadLocationException {
        int start = Utilities.getRowStart(doc, offset);
        char[] chars = doc.getChars(start, Utilities.getRowEnd(doc, offset) - start);
        int indent = 0;
        for (int i = 0; i < chars.length && (chars[i] == ' ' || chars[i] == '\t'); i++) {
            indent = (chars[i] == '\t') ? (indent / getTabSize() + 1) * getTabSize() : indent + 1;
        }
        return indent;
    }

    /** Replaces the leading white space of the row that holds offset by an indentation of newIndent columns. */
    public void changeRowIndent(BaseDocument doc, int offset, int newIndent) throws BadLocationException {
        int start = Utilities.getRowStart(doc, offset);
        int end = Utilities.getRowEnd(doc, offset);
        int first = start;
        while (first < end && (doc.getChars(first, 1)[0] == ' ' || doc.getChars(first, 1)[0] == '\t')) {
            first++;
        }
        String indent = getIndentString(newIndent);
        if (!doc.getText(start, first - start).equals(indent)) {
            doc.remove(start, first - start);
            doc.insertString(start, indent, null);
        }
    }
}
