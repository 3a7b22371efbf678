/*
 * Renders each list value by building a new SearchResultCell, coloring it from the list or with a
 * fixed background for selected rows, and giving it a border. The border draws a rectangle around
 * a row that is both selected and focused, and draws a gray line along the bottom of every row as
 * a separator.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

class SearchResultListCellRenderer
    implements ListCellRenderer
{

    /**
     * Fixed background for selected rows, used instead of the list's own selection color.
     */
    private static final Color SELECTED_ROW_BACKGROUND_COLOR = new Color(231, 231, 247);
    private HighlightProvider fHighlightProvider;

    SearchResultListCellRenderer(SearchCriteria searchCriteria){
        this.fHighlightProvider = new HighlightProvider(searchCriteria);
    }
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The value must be a HelpBrowserSearchResult; anything else throws ClassCastException
        // here.
        HelpBrowserSearchResult result = (HelpBrowserSearchResult) value;
        SearchResultCell cell = new SearchResultCell(result,this.fHighlightProvider);
        cell.setOpaque(true);
        cell.setForeground(list.getForeground());
        cell.setBackground(isSelected ? SELECTED_ROW_BACKGROUND_COLOR : list.getBackground());
        cell.setFont(list.getFont());
        JComponent component = cell.getComponent();
        // The row counts as focused if the cell has focus or the list is a SearchResultsList that
        // reports focus.
        boolean listHasFocus = cellHasFocus || (list instanceof SearchResultsList && ((SearchResultsList)list).listHasFocus());
        boolean rendererFocusedAndSelected = isSelected && listHasFocus;
        component.setBorder(new SearchResultBorder(rendererFocusedAndSelected));
        return component;
    }

    private static class SearchResultBorder implements Border {

        private final boolean iFocusedAndSelected;

        private SearchResultBorder(boolean focusedAndSelected) {
            iFocusedAndSelected = focusedAndSelected;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (iFocusedAndSelected) {
                g.setColor(SearchResultCellColors.getProdSectForeground());
                // The rectangle stops at height - 2, so it stays above the separator line drawn at
                // height - 1.
                g.drawRect(x, y, width - 1, height - 2);
            }
            g.setColor(Color.GRAY);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }

        public Insets getBorderInsets(Component c) {
            // The insets are 1 pixel on each side and 2 at the bottom, to hold the rectangle and
            // the separator line.
            return new Insets(1, 1, 2, 1);
        }

        public boolean isBorderOpaque() {
            return true;
        }
    }
}
