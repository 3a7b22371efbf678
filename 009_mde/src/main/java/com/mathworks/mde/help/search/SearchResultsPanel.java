/*
 * Runs help searches through a SearchEngine and switches one Swing panel between a message pane
 * and a sortable results view. search drops the old results and shows an in-progress message. The
 * engine's callback then either shows a no-matches message and help topic, or builds a
 * SearchResultsContainer and shows a header above a list display. Header clicks go to sortResults,
 * which reverses or re-sorts the results and keeps the selected result selected. The fields
 * fCriteria, fResults, fScrollPane and fResultsDisplay are shared state reset by
 * clearCriteriaAndResults and removeAllChildren, and display updates run on the event dispatch
 * thread, queued there when called from another thread.
 */
package com.mathworks.mde.help.search;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.mde.help.ClearSearchAction;
import com.mathworks.mde.help.DemoUtils;
import com.mathworks.mde.help.HelpBrowser;
import com.mathworks.mde.help.HelpNavigatorAction;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DemoInfoItem;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchEngine;
import com.mathworks.mlwidgets.help.search.SearchExceptionMessageUtils;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.search.SearchException;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Wraps an MJPanel instead of extending it; callers place getComponent() in their layout and style
 * it through the setters below, which pass colours and font on to whatever the panel currently
 * shows.
 */
public class SearchResultsPanel {

    private MJPanel fPanel;
    private MJScrollPane fScrollPane;
    /**
     * Null whenever a message pane is showing; only useResultsDisplay sets it to a display.
     */
    private SearchResultsDisplay fResultsDisplay;
    private HelpPageDisplayHandler fDisplayHandler;
    private SearchEngine<RankedSearchResult> fEngine;
    private SearchCriteria fCriteria;
    /**
     * Holds the current result set; clearCriteriaAndResults calls cleanUp on it before dropping
     * it.
     */
    private SearchResultsContainer fResults;

    /**
     * Column and direction the results are currently ordered by; sortResults compares a request
     * against these to choose between reversing in place and re-sorting with a new display. Each
     * new result set resets them to relevance, not reversed.
     */
    private SearchPanelHeaderColumn fSortedColumn = SearchPanelHeaderColumn.RELEVANCE;
    private boolean fSortReversed = false;

    public SearchResultsPanel() {
        this(new MultiSearchEngine(), new DefaultTopicDisplayHandler());
    }

    public SearchResultsPanel(SearchEngine<RankedSearchResult> searchEngine, HelpPageDisplayHandler displayHandler) {
        fPanel = new MJPanel();
        fPanel.setLayout(new BorderLayout());
        fEngine = searchEngine;
        fDisplayHandler = displayHandler;

        // Order matters: registerPanelActions reads the input map through getMInputMap, which
        // casts it to MInputMap, so setupInputMap must run first or the cast fails. clear() then
        // shows the "no search yet" message.
        setupInputMap();
        setupContextMenu();
        registerPanelActions();
        
        clear();
    }

    private void setupInputMap() {
        // The existing ancestor map becomes the parent, so bindings it already holds still resolve
        // while new bindings go into the MInputMap.
        final InputMap parentMap = fPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        final MInputMap containerKeyboardMap = new MInputMap();
        containerKeyboardMap.setParent(parentMap);
        fPanel.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, containerKeyboardMap);
    }

    private void setupContextMenu() {
        fPanel.addMouseListener(new PopupListener() {
            protected void showPopup(MouseEvent e) {
                // The menu is rebuilt on each popup so it matches the current display;
                // buildContextMenu gives null while a message pane is showing, so no menu appears
                // then.
                final JPopupMenu menu = buildContextMenu();
                if (menu != null) menu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
    }

    public Component getComponent() {
        return fPanel;
    }

    public void search(final SearchCriteria criteria, String searchString) {
        search(criteria, searchString, null);
    }

    public void search(final SearchCriteria criteria, String searchString, final SearchCompletionObserver<RankedSearchResult> observer) {
        // Old results are cleaned up before the new search starts; the old display stays on screen
        // until the in-progress message replaces it.
        clearCriteriaAndResults();
        
        showMessagePane(createSearchingForMessage(searchString));
        fEngine.search(criteria, new SearchCompletionObserver<RankedSearchResult>() {
            public void searchComplete(SearchResults<RankedSearchResult> results) {
                // A search with zero results shows a message and a help topic instead of an empty
                // list.
                if (results.getNumResults() == 0) {
                    showNoResultsFound();
                } else {
                    updateWithResults(criteria, results);
                }
                
                // The caller's observer is told only after the panel has updated or queued its
                // update.
                if (observer != null) observer.searchComplete(results);
            }

            // A failure is forwarded to the caller's observer when there is one. Without an
            // observer, the panel shows the error itself through displaySearchException.
            public void searchFailed(SearchException e) {
                if (observer != null) observer.searchFailed(e);
                else displaySearchException(e);
            }
        });
    }

    private static String createSearchingForMessage(String searchString) {
        // The query is bolded and the whole message wrapped in html tags so the label renders it
        // as HTML; MessageFormat puts the bolded query in place of argument 0 in the localized
        // text.
        final String boldedQuery = "<b>" + searchString + "</b>";
        final String searchingForMessage = MessageFormat.format(HelpUtils.getLocalizedString("search.search_in_progress"), boldedQuery);
        return "<html>" + searchingForMessage + "</html>";
    }

    /**
     * Shows the error text in the panel and opens the help topic that matches the exception
     * through the display handler.
     */
    public void displaySearchException(SearchException e) {
        showMessagePane(SearchExceptionMessageUtils.getErrorMessage(e));
        final String topicKey = SearchExceptionMessageUtils.getTopicKey(e);
        final String mapPath = SearchExceptionMessageUtils.getMapPath();
        fDisplayHandler.displayTopic(mapPath, topicKey);
    }

    private void showMessagePane(final String message) {
        // On the event dispatch thread the pane changes at once; from any other thread the change
        // is queued, so the call returns before the pane appears.
        if (SwingUtilities.isEventDispatchThread()) {
            doShowMessagePane(message);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doShowMessagePane(message);
                }
            });
        }
    }

    private void doShowMessagePane(String message) {
        assert SwingUtilities.isEventDispatchThread();

        // Removing every child also sets fResultsDisplay to null, so later setForeground,
        // setBackground and setFont calls go to the panel's children instead of a display.
        removeAllChildren();
        final HyperlinkTextLabel messageLabel = new HyperlinkTextLabel(message);
        // The overrides pass font and colour changes on to the label: with no results display the
        // panel's setters reach only this message panel, so without them the label would keep its
        // old styling.
        final MJPanel messagePanel = new MJPanel(new FormLayout("1px:grow", "p:grow")) {
            public void setFont(final Font font) {
                super.setFont(font);
                messageLabel.setFont(font);
            }
            public void setBackground(final Color background) {
                super.setBackground(background);
                messageLabel.getComponent().setBackground(background);
            }
            public void setForeground(final Color foreground) {
                super.setForeground(foreground);
                messageLabel.getComponent().setForeground(foreground);
            }
        };

        // The label starts with the outer panel's current colours and font.
        messageLabel.getComponent().setBackground(fPanel.getBackground());
        messageLabel.getComponent().setForeground(fPanel.getForeground());
        messageLabel.setFont(fPanel.getFont());
        messageLabel.getComponent().setName("HelpSearchMessageLabel");

        final CellConstraints cc = new CellConstraints();
        messagePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Not opaque, so the outer panel's background shows behind the message.
        messagePanel.setOpaque(false);
        // The single growing column lets the label take the panel's width; it is aligned left and
        // fills the cell vertically.
        messagePanel.add(messageLabel.getComponent(), cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.FILL));

        fPanel.add(messagePanel, BorderLayout.CENTER);
        fPanel.revalidate();
        fPanel.repaint();
    }

    private void showNoResultsFound() {
        showMessagePane(HelpUtils.getLocalizedString("search.no_matches_found"));
        // A fixed help topic about searches with no matches is opened next to the message.
        final String mapfileName = MLHelpServices.getMapfileName("matlab", "matlab_env_csh");
        fDisplayHandler.displayTopic(mapfileName, "matlab_env_helpsearch_no_matches");
    }

    private void updateWithResults(SearchCriteria criteria, SearchResults<RankedSearchResult> results) {
        setCurrentResults(criteria, results);
        updateResultsDisplay();
    }

    private void setCurrentResults(SearchCriteria criteria, SearchResults<RankedSearchResult> results) {
        fCriteria = criteria;
        final HighlightProvider highlightProvider = new HighlightProvider(criteria);
        // The exception handler lets the container replace the panel with a general error message
        // when handling a result fails.
        fResults = new SearchResultsContainer(highlightProvider, results, buildExceptionHandler());
        // The sort state is reset to match the header, which starts on relevance below.
        fSortedColumn = SearchPanelHeaderColumn.RELEVANCE;
        fSortReversed = false;
    }

    private void updateResultsDisplay() {
        final Runnable updateDisplay = new Runnable() {
            public void run() {
                // fResults can be null by the time a queued update runs, for example if clear() or
                // a new search ran in between; the panel then shows the cleared state instead.
                if (fResults != null) {
                    removeAllChildren();
                    final SearchPanelHeader header = new SearchPanelHeader();
                    header.sortByRelevance();
                    header.addSortListener(new SearchPanelHeader.SortListener() {
                        public void sortChanged(final SearchPanelHeaderColumn column, final boolean reversed) {
                            sortResults(column, reversed);
                        }
                    });
                    fPanel.add(header.getComponent(), BorderLayout.NORTH);
                    
                    // The first display is always the list display; sortResults asks the chosen
                    // column for its own display.
                    useResultsDisplay(new SearchResultsListDisplay(fCriteria, fResults, fDisplayHandler));
                    // Selects the first result; this path is reached only from searchComplete with
                    // at least one result.
                    fResultsDisplay.selectResult(0);
                    fResultsDisplay.requestFocusInWindow();
                    fPanel.revalidate();
                    fPanel.repaint();
                } else {
                    clear();
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            updateDisplay.run();
        } else {
            SwingUtilities.invokeLater(updateDisplay);
        }
    }

    private SearchResultsContainer.SearchResultExceptionHandler buildExceptionHandler() {
        return new SearchResultsContainer.SearchResultExceptionHandler() {
            public void handleException() {
                showMessagePane(HelpUtils.getLocalizedString("search.general_error"));
            }
        };
    }

    private MInputMap getMInputMap() {
        return (MInputMap)fPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private void registerPanelActions() {
        // Gives the shared SearchPanelAction constants this panel before their actions are bound
        // to keys.
        SearchPanelAction.setResultsPanel(this);
        for (SearchPanelAction action : SearchPanelAction.values()) {
            final String keybindingId = action.getKeybindingId();
            // Actions with no keybinding id are not bound to keys here; buildContextMenu still
            // adds any of them that are supported.
            if (keybindingId != null) {
                final ExtendedAction extendedAction = action.getAction();
                // Three steps make a key work: register the action under the HelpBrowser context,
                // bind its keys into the panel's MInputMap, and put the action in the panel's
                // action map so the bound key resolves to it.
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", keybindingId, extendedAction);
                MatlabKeyBindings.getManager().addKeyBindings("HelpBrowser", keybindingId, getMInputMap());
                MatlabKeyBindings.getManager().addToActionMap(extendedAction, fPanel.getActionMap());
            }
        }

        // The clear-search key is bound only when the ClearSearchAction singleton is already
        // initialized.
        if(ClearSearchAction.isInitialized()){
            final ClearSearchAction clearSearchAction = ClearSearchAction.getInstance();
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser",
                "clear-search", clearSearchAction);
            MatlabKeyBindings.getManager().addKeyBindings("HelpBrowser",
                "clear-search", getMInputMap());
            MatlabKeyBindings.getManager().addToActionMap(clearSearchAction, fPanel.getActionMap());
        }
    }

    private JPopupMenu buildContextMenu() {
        if (fResultsDisplay == null) return null;

        final JPopupMenu menu = new MJPopupMenu();
        
        if (HelpNavigatorAction.COLLAPSE_ALL.isSupported())
            menu.add(HelpNavigatorAction.COLLAPSE_ALL.getAction());
        if (HelpNavigatorAction.EXPAND_ALL.isSupported())
            menu.add(HelpNavigatorAction.EXPAND_ALL.getAction());

        for (SearchPanelAction action : SearchPanelAction.values())
            if (action.isSupported()) menu.add(action.getAction());


        // The separator is added only when other items come before the clear-search entry.
        if (menu.getComponents().length > 0)
            menu.addSeparator();
        menu.add(ClearSearchAction.getInstance());
        return menu;
    }

    public void sortResults(SearchPanelHeaderColumn column, boolean reversed) {
        // The selected result is captured before reordering so it can be found again at its new
        // index.
        final HelpBrowserSearchResult selectedResult = fResultsDisplay.getSelectedResult();

        // Same column: only the direction can differ, so the container is reversed and the display
        // adjusts; with the same direction too, nothing is reordered and only the selection is
        // restored. A new column is sorted with its comparator and gets a new display.
        if (column == fSortedColumn) {
            if (reversed != fSortReversed) {
                fResults.reverseSort();
                fResultsDisplay.afterReversal();
            }
        } else {
            fResults.sort(column.getComparator(), reversed);
            useResultsDisplay(column.getDisplayForColumn(fCriteria, fResults, fDisplayHandler));
            fPanel.revalidate();
            fPanel.repaint();
        }

        // If reversing flips the order, a result at index 2 of 10 is found again at index 7 and
        // selected and scrolled into view there.
        final int selectedIndex = fResults.getIndexOf(selectedResult);
        fResultsDisplay.selectResult(selectedIndex);
        fResultsDisplay.scrollToSelectedResult();
        fResultsDisplay.requestFocusInWindow();

        // UI changes finished. Update sort state.
        fSortedColumn = column;
        fSortReversed = reversed;
    }

    private void useResultsDisplay(SearchResultsDisplay resultsDisplay) {
        // While the old scroll pane is removed, the panel is made a focus cycle root; its earlier
        // setting is restored after the new pane is added.
        final boolean isFocusCycleRoot = fPanel.isFocusCycleRoot();
        if (fScrollPane != null) {
            fPanel.setFocusCycleRoot(true);
            fPanel.remove(fScrollPane);
        }

        // The new display was not present when the setters last ran, so it takes the panel's
        // current font and colours here.
        resultsDisplay.setFont(fPanel.getFont());
        resultsDisplay.setForeground(fPanel.getForeground());
        resultsDisplay.setBackground(fPanel.getBackground());

        fScrollPane = new MJScrollPane(resultsDisplay.getComponent());
        fScrollPane.setBorder(null);
        // A wheel or arrow step scrolls 16 pixels.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(16);

        // The panel's mouse listeners, including the popup listener from setupContextMenu, are
        // copied to the display so right-clicking over results opens the context menu.
        for (MouseListener mouseListener : fPanel.getMouseListeners()) {
            resultsDisplay.addMouseListener(mouseListener);
        }

        fPanel.add(fScrollPane, BorderLayout.CENTER);
        fPanel.setFocusCycleRoot(isFocusCycleRoot);
        // The global collapse and expand actions are rebound to the new display's actions before
        // fResultsDisplay is assigned.
        updateHelpNavigatorGlobalActions(resultsDisplay);
        fResultsDisplay = resultsDisplay;
        fResultsDisplay.getComponent().requestFocusInWindow();
    }

    public void clear() {
        // Results are dropped and children removed on the calling thread, while the message pane
        // itself may be queued for the event dispatch thread.
        clearCriteriaAndResults();
        removeAllChildren();
        showMessagePane(HelpUtils.getLocalizedString("search.no_search_yet"));
        fPanel.revalidate();
        fPanel.repaint();
    }

    private void clearCriteriaAndResults() {
        fCriteria = null;
        if (fResults != null) {
            fResults.cleanUp();
            fResults = null;
        }
    }

    private void removeAllChildren() {
        fPanel.removeAll();
        // Nulling these lets buildContextMenu, getResultsDisplay and the setters see that no
        // results display exists.
        fScrollPane = null;
        fResultsDisplay = null;
    }

    public void setForeground(Color foreground) {
        fPanel.setForeground(foreground);
        // With a results display, the change goes to it; otherwise it goes to each direct child,
        // such as the message panel, which passes it to its label.
        if (fResultsDisplay != null) {
            fResultsDisplay.setForeground(foreground);
        } else {
            for (Component child : fPanel.getComponents()) {
                child.setForeground(foreground);
            }
        }
    }

    public void setBackground(Color background) {
        fPanel.setBackground(background);
        if (fResultsDisplay != null) {
            fResultsDisplay.setBackground(background);
        } else {
            for (Component child : fPanel.getComponents()) {
                child.setBackground(background);
            }
        }
    }

    public void setFont(Font font) {
        fPanel.setFont(font);
        if (fResultsDisplay != null) {
            fResultsDisplay.setFont(font);
        } else {
            for (Component child : fPanel.getComponents()) {
                child.setFont(font);
            }
        }
    }

    /**
     * Returns null while a message pane is showing.
     */
    public SearchResultsDisplay getResultsDisplay() {
        return fResultsDisplay;
    }

    /**
     * Default handler used by the no-argument constructor; it sends topics, demos and locations to
     * the HelpBrowser.
     */
    private static class DefaultTopicDisplayHandler implements HelpPageDisplayHandler {
        public void displayTopic(String mapFile, String topicID) {
            HelpBrowser.displayTopic(mapFile, topicID, false);
        }

        public void displayDemo(DemoInfoItem demoItem, String[] keywords) {
            DemoUtils.displayDemoAndHighlightKeywords(demoItem, null, keywords);
            // After showing the demo, the help browser's synchronizer is moved to that demo's
            // identifier.
            HelpBrowser.getInstance().getHelpSynchronizer().syncToDemo(DemoInfoUtils.getIdentifier(demoItem));
        }

        public void setCurrentLocationAndHighlightKeywords(String currentLocation, String charset, String[] keywords) {
            CharsetDetectionStrategy charsetDetector;
            // A null or blank charset uses auto-detection, and a charset name that throws
            // UnsupportedEncodingException falls back to auto-detection as well.
            if (charset == null || charset.trim().length() == 0) {
                charsetDetector = CharsetDetectionStrategy.getAutoDetectStrategy();
            } else {
                try {
                    charsetDetector = CharsetDetectionStrategy.getCharsetStrategy(charset);
                } catch (UnsupportedEncodingException e) {
                    charsetDetector = CharsetDetectionStrategy.getAutoDetectStrategy();
                }
            }
            HelpBrowser.setCurrentLocationAndHighlightKeywords(currentLocation, charsetDetector, keywords, false);
        }
    }

    /**
     * Rebinds the global collapse and expand actions to the current display.
     */
    public void updateHelpNavigatorGlobalActions() {
        updateHelpNavigatorGlobalActions(fResultsDisplay);
    }

    private static void updateHelpNavigatorGlobalActions(SearchResultsDisplay resultsDisplay) {
        // With no display, both global actions are given null as their underlying action.
        if (resultsDisplay == null) {
            HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(null);
            HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(null);
        } else {
            SearchPanelActionFactory actions = resultsDisplay.getActionFactory();
            HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(actions.getCollapseAllAction());
            HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(actions.getExpandAllAction());
        }
    }
}
