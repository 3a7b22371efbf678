/*
 * Hosts help search. It sends a query to a search engine and shows a status message while the
 * engine works, then replaces that message with a sortable header over a scrollable results
 * display. The fields fCriteria, fResults, fResultsDisplay and fScrollPane hold the current
 * search: clear and search discard them, and updateWithResults fills them again on the event
 * dispatch thread. Choosing a new sort column swaps in a display built for that column through
 * useResultsDisplay, while reversing the current column reorders the shared container in place.
 * Key bindings and context-menu actions, registered once at construction, act on this panel.
 */
package com.mathworks.mde.help.search;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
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
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.html.CharsetDetectionStrategy;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.services.binding.MatlabKeyBindings;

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

public class SearchResultsPanel {
    
    private MJPanel fPanel;
    private MJScrollPane fScrollPane;
    private SearchResultsDisplay fResultsDisplay;
    private HelpPageDisplayHandler fDisplayHandler;
    private SearchEngine<RankedSearchResult> fEngine;
    private SearchCriteria fCriteria;
    private SearchResultsContainer fResults;
    private SearchPanelHeaderColumn fSortedColumn = SearchPanelHeaderColumn.RELEVANCE;
    private boolean fSortReversed = false;
    
    /**
     * Constructor for {@code SearchResultsPanel} using default values for the
     * {@code SearchEngine} and {@code HelpPageDisplayHandler}. These defaults are
     * sufficient for the normal use of the Help Browser.
     */
    public SearchResultsPanel() {
        // Uses the multi-engine search and a handler that forwards pages, topics and demos to the
        // Help Browser.
        this(new MultiSearchEngine(), new DefaultTopicDisplayHandler());
    }
    
    /**
     * Constructor for {@code SearchResultsPanel} that allows a custom implementation of
     * {@code SearchEngine} and {@code HelpPageDisplayHandler} to be set.
     * @param engine the implementation of {@code SearchEngine} to use when performing searches.
     * @param displayHandler the implementation of {@code HelpPageDisplayHandler} to use when help pages are displayed.
     */
    public SearchResultsPanel(SearchEngine<RankedSearchResult> engine, HelpPageDisplayHandler displayHandler) {
        fPanel = new MJPanel();
        fPanel.setLayout(new BorderLayout());
        fEngine = engine;
        fDisplayHandler = displayHandler;
        // Order matters: the MInputMap must be installed before registerPanelActions, because
        // getMInputMap casts the panel's input map to MInputMap and would fail on the default map.
        setupInputMap();
        setupContextMenu();
        registerPanelActions();
        // Starts in the "no search yet" state; fResults is still null here, so no cleanUp runs.
        clear();
    }

    private void setupInputMap() {
        InputMap current = fPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        MInputMap updated = new MInputMap();
        // The new map chains to the old one, so keys it does not bind still resolve through the
        // existing bindings.
        updated.setParent(current);
        fPanel.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, updated);
    }

    private void setupContextMenu() {
        fPanel.addMouseListener(new PopupListener() {
            @Override
            protected void showPopup(MouseEvent e) {
                // buildContextMenu returns null until a results display exists, so no menu appears
                // over a message pane.
                final JPopupMenu popup = buildContextMenu();
                if (popup != null) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }

        });
    }

    public Component getComponent() {
        return fPanel;
    }

    public void search(final SearchCriteria criteria, final String searchCriteria) {
        search(criteria, searchCriteria, null);
    }

    public void search(final SearchCriteria criteria, 
                       final String searchCriteria, 
                       final SearchCompletionObserver<RankedSearchResult> completionObserver) {
        // Any earlier container is cleaned up and dropped before the new query starts, so a
        // right-click or sort during the search sees no stale results.
        clearCriteriaAndResults();
        showMessagePane(createSearchingForMessage(searchCriteria));
        // The engine may call back off the event thread; showMessagePane and updateWithResults
        // each move their Swing work onto it. On failure only the caller's observer is told, and
        // the panel keeps its "searching" message.
        fEngine.search(criteria, new SearchCompletionObserver<RankedSearchResult>() {
            public void searchComplete(SearchResults<RankedSearchResult> results) {
                // Zero hits show the "no matches" message plus a help topic instead of an empty
                // list.
                if (results.getNumResults() == 0) {
                    showNoResultsFound();
                } else {
                    updateWithResults(criteria, results);
                }
                if (completionObserver != null) {
                    completionObserver.searchComplete(results);
                }
            }

            public void searchFailed(SearchException exception) {
                if (completionObserver != null) {
                    completionObserver.searchFailed(exception);
                }
            }
        });
    }

    private static String createSearchingForMessage(final String searchCriteria) {
        // The query text is made bold and fills argument 0 of the localized pattern. The whole
        // message is wrapped in html so the label renders the markup; for example, the query plot
        // is inserted as <b>plot</b>.
        final String searchString = "<b>" + searchCriteria + "</b>";
        final String message = MessageFormat.format(HelpUtils.getLocalizedString("search.search_in_progress"),
                                                    searchString);
        return "<html>" + message + "</html>";
    }

    public void displaySearchException(final SearchException exception) {
        showMessagePane(exception.getMessage());
        // Shows the exception's message in the panel, and in the browser shows the topic given by
        // the exception's map path and topic key.
        fDisplayHandler.displayTopic(exception.getMapPath(), exception.getTopicKey());
    }

    private void showMessagePane(final String message) {
        // Runs at once when already on the event thread; otherwise queues the work so Swing is
        // touched only from that thread.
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

    private void doShowMessagePane(final String message) {
        assert SwingUtilities.isEventDispatchThread();
        // removeAllChildren also nulls fScrollPane and fResultsDisplay, so the context menu and
        // the color and font setters stop reaching a display once a message is shown.
        removeAllChildren();
        MJPanel pane = new MJPanel(new FormLayout("p", "p 15px p"));
        CellConstraints cc = new CellConstraints();
        pane.setBorder(new EmptyBorder(10, 10, 10, 10));
        pane.setOpaque(false);
        MJLabel label = new MJLabel(message);
        // The label copies the panel's colors and font so the message follows the styling applied
        // through setForeground, setBackground and setFont.
        label.setBackground(fPanel.getBackground());
        label.setForeground(fPanel.getForeground());
        label.setFont(fPanel.getFont());
        label.setName("HelpSearchMessageLabel");
        // The label sits in the first row of the single column, left-aligned and vertically
        // centered.
        pane.add(label, cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
        fPanel.add(pane, BorderLayout.NORTH);
        fPanel.revalidate();
        fPanel.repaint();
    }

    private void showNoResultsFound() {
        showMessagePane(HelpUtils.getLocalizedString("search.no_matches_found"));
        // Along with the message, the browser opens the environment help page about searches with
        // no matches.
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_env_csh");
        String tocPath = "matlab_env_helpsearch_no_matches";
        fDisplayHandler.displayTopic(mapFile, tocPath);
    }


    private void updateWithResults(final SearchCriteria criteria, SearchResults<RankedSearchResult> results) {
        // The fields are set inside the runnable on the event thread, together with the display
        // built from them.
        HighlightProvider provider = new HighlightProvider(criteria);
        // The highlight provider and container are built on the calling thread; only the field
        // updates and Swing work are deferred to the runnable.
        final SearchResultsContainer container = new SearchResultsContainer(provider, results);
        Runnable swingMagic = new Runnable() {
            public void run() {
                fCriteria = criteria;
                fResults = container;
                // The sort state is reset to relevance, matching header.sortByRelevance, so the
                // next sortResults call compares against the order the new list actually has.
                fSortedColumn = SearchPanelHeaderColumn.RELEVANCE;
                fSortReversed = false;
                removeAllChildren();
                SearchPanelHeader header = new SearchPanelHeader();
                header.sortByRelevance();
                header.addSortListener(new SearchPanelHeader.SortListener() {
                    public void sortChanged(SearchPanelHeaderColumn column, boolean reversed) {
                        sortResults(column, reversed);
                    }
                });
                fPanel.add(header.getComponent(), BorderLayout.NORTH);
                // Every new search starts with the flat list. The caller only gets here with at
                // least one result, so selecting index 0 picks a real row and sends that page to
                // the browser.
                useResultsDisplay(new SearchResultsListDisplay(criteria, fResults, fDisplayHandler));
                fResultsDisplay.selectResult(0);
                fResultsDisplay.requestFocusInWindow();
                fPanel.revalidate();
                fPanel.repaint();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            swingMagic.run();
        } else {
            SwingUtilities.invokeLater(swingMagic);
        }
    }
    
    private MInputMap getMInputMap() {
        // The cast holds only because setupInputMap replaced this map with an MInputMap.
        return (MInputMap)fPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private void registerPanelActions() {
        // Gives the action enum this panel as the target its actions work on.
        SearchPanelAction.setResultsPanel(this);
        for (SearchPanelAction action : SearchPanelAction.values()) {
            String keybindingId = action.getKeybindingId();
            // Only actions that have a key binding id are wired: the binding info is registered
            // under the HelpBrowser context, its keys go into the panel's input map, and the
            // action goes into the panel's action map.
            if (keybindingId != null) {
                ExtendedAction acc = action.getAction();
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", keybindingId, acc);
                MatlabKeyBindings.getManager().addKeyBindings("HelpBrowser", keybindingId, getMInputMap());
                MatlabKeyBindings.getManager().addToActionMap(acc, fPanel.getActionMap());
            }
        }
        // Clear search is bound to keys only if its singleton already exists when the panel is
        // constructed.
        if (ClearSearchAction.isInitialized()) {
            ClearSearchAction acc = ClearSearchAction.getInstance();
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "clear-search", acc);
            MatlabKeyBindings.getManager().addKeyBindings("HelpBrowser", "clear-search", getMInputMap());
            MatlabKeyBindings.getManager().addToActionMap(acc, fPanel.getActionMap());
        }
    }
    
    private JPopupMenu buildContextMenu() {
        // No results display means nothing to act on, so no menu is built.
        if (fResultsDisplay == null) {
            return null;
        }
        final JPopupMenu contextMenu = new MJPopupMenu();
        if (HelpNavigatorAction.COLLAPSE_ALL.isSupported()) {
            contextMenu.add(HelpNavigatorAction.COLLAPSE_ALL.getAction());
        }
        if (HelpNavigatorAction.EXPAND_ALL.isSupported()) {
            contextMenu.add(HelpNavigatorAction.EXPAND_ALL.getAction());
        }
        for (SearchPanelAction actionEnum : SearchPanelAction.values()) {
            if (actionEnum.isSupported()) {
                contextMenu.add(actionEnum.getAction());
            }
        }
        // The separator is added only when at least one item comes before "clear search".
        if (contextMenu.getComponents().length > 0) {
            contextMenu.addSeparator();
        }
        contextMenu.add(ClearSearchAction.getInstance());
        return contextMenu;
    }

    public void sortResults(SearchPanelHeaderColumn column, boolean reversed) {
        // The selection is captured before any reordering so the same result can be selected again
        // at its new position.
        HelpBrowserSearchResult selectedResult = fResultsDisplay.getSelectedResult();
        // For the same column, only a change of direction matters: the container is reversed in
        // place and the current display is refreshed. A request for the same column and direction
        // changes no order and only reselects and scrolls.
        if (column == fSortedColumn) {
            if (reversed != fSortReversed) {
                fResults.reverseSort();
                fResultsDisplay.afterReversal();
            }
        } else {
            // For a new column, the container is sorted with that column's comparator and
            // direction, and a display built for that column replaces the current one.
            fResults.sort(column.getComparator(), reversed);
            useResultsDisplay(column.getDisplayForColumn(fCriteria, fResults, fDisplayHandler));
            fPanel.revalidate();
            fPanel.repaint();
        }
        
        // Reselect the previously selected result at its new position.
        int selectionIndex = fResults.getIndexOf(selectedResult);
        fResultsDisplay.selectResult(selectionIndex);
        fResultsDisplay.scrollToSelectedResult();
        fResultsDisplay.requestFocusInWindow();
        // The sort state is recorded last so the next call compares against the order now on
        // screen.
        fSortedColumn = column;
        fSortReversed = reversed;
    }
    
    private void useResultsDisplay(SearchResultsDisplay display) {
        // Remembers the focus cycle root so it can be restored after the swap.
        boolean cycleRoot = fPanel.isFocusCycleRoot();
        if (fScrollPane != null) {
            // Don't allow focus to wander out when we're doing the swap.
            fPanel.setFocusCycleRoot(true);
            fPanel.remove(fScrollPane); 
        }
        fResultsDisplay = display;
        // A new display takes the panel's current font and colors; for the list, setting the
        // colors recomputes the cell colors.
        fResultsDisplay.setFont(fPanel.getFont());
        fResultsDisplay.setForeground(fPanel.getForeground());
        fResultsDisplay.setBackground(fPanel.getBackground());
        fScrollPane = new MJScrollPane(fResultsDisplay.getComponent());
        fScrollPane.setBorder(null);
        // Each scroll-wheel or arrow step moves 16 pixels instead of the default small increment.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        // Copies the panel's mouse listeners, including the popup listener, so a right-click on
        // the display opens the same context menu.
        for (MouseListener ml : fPanel.getMouseListeners()) {
            fResultsDisplay.addMouseListener(ml);
        }
        fPanel.add(fScrollPane, BorderLayout.CENTER);
        // Restore the focus cycle root.
        fPanel.setFocusCycleRoot(cycleRoot);
        // Points the global expand and collapse actions at the new display's factory; for the flat
        // list both become null.
        updateHelpNavigatorGlobalActions();
        fResultsDisplay.getComponent().requestFocusInWindow();
        
    }

    public void clear() {
        // Drops the results, shows the "no search yet" message and lays out the panel again.
        clearCriteriaAndResults();
        removeAllChildren();
        showMessagePane(HelpUtils.getLocalizedString("search.no_search_yet"));
        fPanel.revalidate();
        fPanel.repaint();
    }

    private void clearCriteriaAndResults() {
        fCriteria = null;
        if (fResults != null) {
            // The container's cleanUp runs before the reference is dropped.
            fResults.cleanUp();
            fResults = null;
        }
    }

    private void removeAllChildren() {
        fPanel.removeAll();
        fScrollPane = null;
        fResultsDisplay = null;
    }
    
    public void setForeground(Color color) {
        fPanel.setForeground(color);
        // The current display, if any, is updated too; displays created later get the color in
        // useResultsDisplay.
        if (fResultsDisplay != null) {
            fResultsDisplay.setForeground(color);
        }
    }

    public void setBackground(Color color) {
        fPanel.setBackground(color);
        if (fResultsDisplay != null) {
            fResultsDisplay.setBackground(color);
        }
    }
    
    public void setFont(Font font) {
        fPanel.setFont(font);
        if (fResultsDisplay != null) {
            fResultsDisplay.setFont(font);
        }
    }

    public SearchResultsDisplay getResultsDisplay() {
        return fResultsDisplay;
    }

    /**
     * Forwards topic, demo and page requests to the static Help Browser entry points.
     */
    private static class DefaultTopicDisplayHandler implements HelpPageDisplayHandler {

        public void displayTopic(String mapFile, String tocPath) {
            HelpBrowser.displayTopic(mapFile, tocPath, false);
        }

        public void displayDemo(DemoInfoItem demo, String[] keywords) {
            DemoUtils.displayDemoAndHighlightKeywords(demo, null, keywords);
            String demoId = DemoInfoUtils.getIdentifier(demo);
            // Syncs the browser's navigation to the demo's identifier after the demo is displayed.
            HelpBrowser.getInstance().getHelpSynchronizer().syncToDemo(demoId);
        }

        public void setCurrentLocationAndHighlightKeywords(final String fileName, final String charset, final String[] keywords) {
            CharsetDetectionStrategy charsetStrategy;
            // A null or blank charset means auto-detection. A named charset such as UTF-8 gets its
            // own strategy, and an unsupported name also falls back to auto-detection.
            if (charset == null || charset.trim().length() == 0) {
                charsetStrategy = CharsetDetectionStrategy.getAutoDetectStrategy();
            } else {
                try {
                    charsetStrategy = CharsetDetectionStrategy.getCharsetStrategy(charset);
                } catch (UnsupportedEncodingException e) {
                    charsetStrategy = CharsetDetectionStrategy.getAutoDetectStrategy();
                }
            }
            HelpBrowser.setCurrentLocationAndHighlightKeywords(fileName, charsetStrategy, keywords, false);
        }
    }
    
    public void updateHelpNavigatorGlobalActions() {
        // With no display, both global actions are cleared so they have nothing to act on.
        if (fResultsDisplay == null) {
            HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(null);
            HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(null);
        } else {
            SearchPanelActionFactory actionFactory = fResultsDisplay.getActionFactory();
            HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(actionFactory.getCollapseAllAction());
            HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(actionFactory.getExpandAllAction());
        }
    }
}
