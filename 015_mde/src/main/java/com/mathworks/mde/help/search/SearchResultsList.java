package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchKeywordsVisitor;
import com.mathworks.mwswing.MJList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.ListModel;

class SearchResultsList extends MJList {

    private HelpPageDisplayHandler fDisplayHandler;
    private String[] fKeywords;
    private Component fFocusComponent;
    
    SearchResultsList(SearchCriteria criteria, ListModel model, HelpPageDisplayHandler displayHandler) {
        super(model);
        setCellRenderer(new SearchResultListCellRenderer(criteria));
        // A fixed width keeps the list from asking the renderer to measure each cell, and keeps
        // the list's preferred width from growing with long result text.
        setFixedCellWidth(1);
        // Row height comes from the current font's line height, so every row is the same size. It
        // is recomputed in setFont and paintComponent.
        setFixedCellHeight(getCellHeight());
        // This may be null when the search expression cannot be visited. The null is passed on to
        // displayResult unchanged.
        fKeywords = getSearchKeywords(criteria);
        fDisplayHandler = displayHandler;
        addMouseListener(new ResultsListMouseListener());
        addKeyListener(new ResultsListKeyListener());
    }
    
    void setFocusComponent(Component component) {
        fFocusComponent = component;
    }
    
    /**
     * True when either the list or the registered companion component has focus. With no companion
     * set, only the list counts.
     */
    boolean listHasFocus() {
        return hasFocus() || ((fFocusComponent != null) && fFocusComponent.hasFocus());
    }

    private class ResultsListMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // A popup-trigger press is left to the context-menu listener and does not open a page.
            if (!e.isPopupTrigger()) {
                sendSelectedResultToBrowser();
            }
        }
    }

    private class ResultsListKeyListener extends KeyAdapter {
        /**
         * Handled on release rather than press, so the list has already moved its selection and
         * the newly selected result is shown. Enter reopens the current one.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_UP
                    || e.getKeyCode() == KeyEvent.VK_DOWN
                    || e.getKeyCode() == KeyEvent.VK_LEFT
                    || e.getKeyCode() == KeyEvent.VK_RIGHT
                    || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
                    || e.getKeyCode() == KeyEvent.VK_PAGE_UP
                    || e.getKeyCode() == KeyEvent.VK_ENTER) {
                sendSelectedResultToBrowser();
            }
        }
    }

    private void sendSelectedResultToBrowser() {
        HelpBrowserSearchResult selResult = getSelectedResult();
        // Nothing is selected when the list is empty or the selection was cleared.
        if (selResult != null) {
            selResult.displayResult(fKeywords, fDisplayHandler);
        }
    }

    private int getCellHeight() {
        return SearchResultCell.getCellHeight(getFontMetrics(getFont()).getHeight());
    }
    
    private static String[] getSearchKeywords(SearchCriteria criteria) {
        SearchKeywordsVisitor visitor = new SearchKeywordsVisitor();
        try {
            criteria.getExpression().accept(visitor);
            Collection<String> keywordCollection = visitor.getSearchKeywords();
            String[] keywords = visitor.getSearchKeywords().toArray(new String[keywordCollection.size()]);
            return keywords;
        }
        catch (SearchException e) {
            return null;
        }
    }

    /**
     * Returns the {@code HelpBrowserSearchResult} associated with the list cell that is
     * currently selected in the list. 
     * @return the selected {@code HelpBrowserSearchResult}
     */
    public HelpBrowserSearchResult getSelectedResult() {
        return (HelpBrowserSearchResult)getSelectedValue();
    }

    /**
     * Causes the specified list cell to be selected, which causes the associated help
     * page to be displayed in the Help Browser's display pane. 
     * @param index the list cell to select
     */
    public void selectResult(int index) {
        setSelectedIndex(index);
        sendSelectedResultToBrowser();
    }

    /**
     * Returns the number of list cells contained in this list, which is equivalent to the
     * number of search results being displayed in the list.
     * @return The number of search results being displayed in this list.
     */
    public int getNumResults() {
        return getModel().getSize();
    }
    
    @Override
    public void setForeground(Color foreground) {
        SearchResultCellColors.calculateColors(foreground, getBackground());
        super.setForeground(foreground);
    }

    @Override
    public void setBackground(Color background) {
        SearchResultCellColors.calculateColors(getForeground(), background);
        super.setBackground(background);
    }
    
    /**
     * When the font is changed we have to set the fixed size of the cell so that we'll
     * call the cell renderer with the new font's metrics.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        setFixedCellHeight(getCellHeight());
    }
    
    /**
     * Recomputes the fixed cell height from the current font before painting.
     */
    @Override
    protected void paintComponent(Graphics g) {
        setFixedCellHeight(getCellHeight());
        super.paintComponent(g);
    }
}
