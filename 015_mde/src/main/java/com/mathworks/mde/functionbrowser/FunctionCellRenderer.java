/*
 * Renders each cell of the function table as a label. A search result becomes its function name,
 * marked up as HTML with the table's current highlight text in bold; any other value becomes its
 * string form. The font is static, so setDefaultFont changes it for every renderer and takes
 * effect at the next paint.
 */
package com.mathworks.mde.functionbrowser;

import java.awt.Component;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the cells of the function table: a function's name, with the words of the search in bold,
 * beside its one-line description; headers and categories as their text.
 */
class FunctionCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Read from the font preference once, when the class loads.
     */
    private static Font sDefaultFont = FunctionBrowserFontPrefs.getFont();

    private final FunctionTable fTable;

    FunctionCellRenderer(FunctionTable table)
    {
        fTable = table;
    }

    static void setDefaultFont(Font font)
    {
        sDefaultFont = font;
    }

    static Font getDefaultFont()
    {
        return sDefaultFont;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        String text;
        if (value instanceof FunctionTableModel.FunctionSearchResult)
        {
            String name = ((FunctionTableModel.FunctionSearchResult) value).getRefPageFunction();
            // The highlight text is read from the table at each paint, so a new search shows at
            // the next repaint.
            text = highlight(name == null ? "" : name, fTable.getHighlightText());
        }
        else
        {
            text = value == null ? "" : value.toString();
        }
        super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        setFont(sDefaultFont);
        // Only the second column gets a tooltip, and only for non-empty text; for a highlighted
        // name the tooltip is the HTML form.
        setToolTipText(column == 1 && !text.isEmpty() ? text : null);
        return this;
    }

    /**
     * The name as HTML with each word of the search that it holds in bold ("plot" in "subplot" gives
     * "sub<b>plot</b>").
     */
    static String highlight(String name, String search)
    {
        String html = escape(name);
        if (search != null)
        {
            StringBuilder regex = new StringBuilder();
            // Words are split on whitespace and quoted, so regex characters in the search match
            // literally; "plot sub" gives the two quoted words joined by |.
            for (String word : search.trim().split("\\s+"))
            {
                if (!word.isEmpty())
                {
                    regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(word));
                }
            }
            if (regex.length() > 0)
            {
                Matcher m = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(name);
                StringBuilder sb = new StringBuilder();
                int end = 0;
                // Escapes each piece around a match separately, so the bold tags added here are
                // the only markup.
                while (m.find())
                {
                    sb.append(escape(name.substring(end, m.start()))).append("<b>").append(escape(m.group())).append("</b>");
                    end = m.end();
                }
                html = sb.append(escape(name.substring(end))).toString();
            }
        }
        // With no match the plain, unescaped name comes back, so only names with a bold part are
        // rendered as HTML; "a<b" with no match stays "a<b".
        return html.equals(escape(name)) ? name : "<html>" + html + "</html>";
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
