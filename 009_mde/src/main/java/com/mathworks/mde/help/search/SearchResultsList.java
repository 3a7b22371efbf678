package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mwswing.MJList;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchKeywordsVisitor;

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

//
// The contents of the SearchResultsList area of our panel
//
class SearchResultsList extends MJList {
    private HelpPageDisplayHandler fDisplayHandler;
    private String[] fKeywords;
    private Component fFocusComponent;

    SearchResultsList(SearchCriteria aCriteria, ListModel aModel, final HelpPageDisplayHandler aDisplayHandler) {
        super(aModel);

        // Set up our special renderer and list attributes
        setCellRenderer(new SearchResultListCellRenderer(aCriteria));
        // A fixed cell width keeps JList from measuring every cell to size itself.
        setFixedCellWidth(1);

        // Depends on the current font; setFont and paintComponent redo it.
        setFixedCellHeight(getCellHeight());

        // Null when the search expression can't be visited.
        fKeywords= getSearchKeywords(aCriteria);
        fDisplayHandler = aDisplayHandler;

        addMouseListener(new ResultsListMouseListener());
        addKeyListener(new ResultsListKeyListener());
    }

    void setFocusComponent(Component aComponent) {
        fFocusComponent = aComponent;
    }

    boolean listHasFocus() {
        return this.hasFocus() || (fFocusComponent != null && fFocusComponent.hasFocus());
    }

    private class ResultsListMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // A popup-trigger press doesn't open the result.
            if (!e.isPopupTrigger()) {
                sendSelectedResultToBrowser();
            }
        }
    }

    private class ResultsListKeyListener extends KeyAdapter{
        private int fWaitingForKeyRelease;

        public void keyPressed(KeyEvent e) {
            // Remembers the pressed key so a release is only acted on when the same key was
            // pressed in this list.
            fWaitingForKeyRelease = e.getKeyCode();
        }
        public void keyReleased(KeyEvent e) {
            int currentKeyCode = e.getKeyCode();

            // This KeyListener exists mainly to allow users to navigate search results with the
            // arrow keys by causing the new cell to be sent to the browser display.  This already
            // naturally occurs when using the mouse.  Hence we have the following code.
            if (currentKeyCode == fWaitingForKeyRelease && (currentKeyCode == KeyEvent.VK_UP ||
                                                 currentKeyCode == KeyEvent.VK_DOWN ||
                                                 currentKeyCode == KeyEvent.VK_LEFT ||
                                                 currentKeyCode == KeyEvent.VK_RIGHT ||
                                                 currentKeyCode == KeyEvent.VK_PAGE_DOWN ||
                                                 currentKeyCode == KeyEvent.VK_PAGE_UP ||
                                                 currentKeyCode == KeyEvent.VK_ENTER ||
                                                 currentKeyCode == KeyEvent.VK_HOME ||
                                                 currentKeyCode == KeyEvent.VK_END)) {
                // Only bother sending along the key code if it's one of the above.
                sendSelectedResultToBrowser();
            }
        }
    }

    private void sendSelectedResultToBrowser() {
        HelpBrowserSearchResult selectedResult = getSelectedResult();
        if (selectedResult != null) {
            selectedResult.displayResult(fKeywords, fDisplayHandler);
        }
    }

    public int getCellHeight() {
        int charHeight = getFontMetrics(getFont()).getHeight();
        return SearchResultCell.getCellHeight(charHeight);
    }

    private static String[] getSearchKeywords(SearchCriteria aCriteria) {
        final SearchKeywordsVisitor aVisitor = new SearchKeywordsVisitor();
        String[] keywords;
        try {
            aCriteria.getExpression().accept(aVisitor);
            final Collection searchKeywords= aVisitor.getSearchKeywords();
            // The array is sized from the same keyword collection.
            keywords = aVisitor.getSearchKeywords().toArray(new String[searchKeywords.size()]);
         }
        catch (SearchException ignore) {
            keywords = null;
        }

        return keywords;
    }

    public HelpBrowserSearchResult getSelectedResult() {
        return ((HelpBrowserSearchResult) this.getSelectedValue());
    }

    public void selectResult(int i) {
        setSelectedIndex(i);
        // Unlike setSelectedIndex alone, this also shows the result in the browser.
        sendSelectedResultToBrowser();
    }

    // Return the number of items we have in our list.
    public int getNumResults() {
        return getModel().getSize();
    }

    public void setForeground(Color fg) {
        // Cell colours are derived from the new foreground and the current background before the
        // change is applied.
        SearchResultCellColors.calculateColors(fg, getBackground());
        super.setForeground(fg);
    }

    public void setBackground(Color bg) {
        SearchResultCellColors.calculateColors(getForeground(), bg);
        super.setBackground(bg);
    }

    // Make sure the height of the cells actually changes when the
    // font of the HelpBrowser panel changes.
    public void setFont(Font font) {
        super.setFont(font);
        setFixedCellHeight(getCellHeight());
    }

    protected void paintComponent(Graphics g) {
        // This is important!  Need to check if user changed the font size
        // outside of the search tab so we can adjust our cell height accordingly.
        setFixedCellHeight(getCellHeight());

        super.paintComponent(g);
    }

}
