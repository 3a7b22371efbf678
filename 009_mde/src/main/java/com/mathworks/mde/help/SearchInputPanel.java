/*
 * Builds the help search field: a text field whose drop-down hints mix recent searches with term
 * suggestions looked up in the background. Recent searches are loaded from the state manager on a
 * worker thread, kept within the maximum-size preference, and rebuilt when the dispatcher reports
 * a size change or clear. Typing starts an asynchronous suggestion lookup whose results are
 * applied on the event thread only if the field still shows the same text. The field is enabled
 * only while doc contents are populated, and its context menu is rebuilt on each showing.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.help.ContentsData;
import com.mathworks.mlwidgets.help.ContentsDataEvent;
import com.mathworks.mlwidgets.help.ContentsDataListener;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.SuggestionObserver;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.SearchTextField;
import com.mathworks.widgets.SearchTextFieldHint;
import com.mathworks.widgets.SearchTextFieldIntelliHints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class SearchInputPanel extends MJPanel {

    private static final SearchTextFieldHint.Category SUGGESTIONS_CATEGORY;
    private static final int MAX_SUGGESTIONS = 10;
    /**
     * Example: "plot" passes, while "a b" fails on the one-letter word "a" and "x-y" fails on the
     * "-".
     */
    private static final Pattern INVALID_SUGGESTION_INPUT_PATTERN = Pattern.compile("\\b\\w\\b|[^\\w\\s]"); // single character word or non-word, non-space character

    private final SearchTextField fSearchTextField;
    private final SearchTextFieldIntelliHints fIntelliHints;
    private final HelpNavigator fHelpNavigator;
    private boolean fInToolBar;
    /**
     * Starts true so the first search that leaves recent-search hints fires an added event; the
     * dispatcher's events then keep it current.
     */
    private boolean fLastHistoryEmpty = true;
    /**
     * Holds text set through setText; the next non-empty text change is checked against it before
     * it is reset, so no suggestion lookup starts for it.
     */
    private String fSuppressHintsForText = null;

    static {
        final String localizedString = HelpUtils.getLocalizedString("search.suggestions_category");
        SUGGESTIONS_CATEGORY = new SearchTextFieldHint.Category(localizedString, 2, SearchTextFieldHint.STARTS_WITH_MATCHER);
    }

    SearchInputPanel(HelpNavigator aHelpNavigator) {
        fHelpNavigator = aHelpNavigator;

        setLayout(new BorderLayout());
        fSearchTextField = new SearchTextField(HelpUtils.getLocalizedString("search.search_for_doc"),
                                               new SearchPopupMenuCustomizer());
        fIntelliHints = new SearchTextFieldIntelliHints(fSearchTextField);
        fIntelliHints.showCategoryHeaders();
        // Hints arrive from a background thread, so the field can be used before the history has
        // loaded.
        loadSearchHistoryForHints();

        fSearchTextField.addSearchTextFieldListener(new SearchActionListener());

        fSearchTextField.getComponent().setName("HelpSearchField"); // fixed, non-localized name so test tools can find the search field
        add(fSearchTextField.getComponent(), BorderLayout.CENTER);

        // Content dependent UI is enabled/disabled as doc contents are populated/cleared.
        ContentsData.addContentsDataListener(new SearchFieldContentsDataListener(), true);
        
        setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

        // Registered once per panel with the shared dispatcher.
        SearchHistoryEventDispatcher.getInstance().addSearchHistoryListener(new SearchInputSearchHistoryListener());
    }

    void configureForHelpNavigator() {
        fInToolBar = false;
        setBackground(fHelpNavigator.getBackground());
    }

    void configureForToolBar() {
        fInToolBar = true;
    }

    @Override
    public Dimension getPreferredSize() {
        if (fInToolBar) {
            // Keep the search field width constant while the height may vary.
            final Dimension textFieldPreferredSize = fSearchTextField.getComponent().getPreferredSize();
            // Fixed width of 250 in the toolbar; the height follows the text field.
            return new Dimension(250, textFieldPreferredSize.height);
        }

        return super.getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        // In the toolbar the maximum equals the preferred size, so layouts cannot stretch the
        // field wider than 250.
        return fInToolBar ? getPreferredSize() : super.getMaximumSize();
    }

    void setText(String aText) {
        // Show the given text in the search field and record it as a recent search hint.
        if (aText == null) {
            aText = "";
        }

        // Empty text never suppresses hints, so clearing the field does not block later
        // suggestions.
        if (aText.length() > 0) {
            fSuppressHintsForText = aText;
        }
            
        // Hides any popup left over from typing before the text is replaced.
        fIntelliHints.hideHintsPopup();
        
        // Text equal to what is already shown is neither set again nor added as a hint.
        if (!aText.equals(getText())) {
            fSearchTextField.setSearchText(aText);
            fIntelliHints.addCurrentTextAsHint();
        }
    }

     String getText() {
        return fSearchTextField.getSearchText();
     }

    public boolean requestFocusInWindow() {
        fSearchTextField.requestFocus();
        // Always reports success, regardless of whether focus was actually granted.
        return true;
    }

    private void loadSearchHistoryForHints() {
        // Runs on a new thread named "Load Search History", so the state-manager read does not
        // block the caller.
        new Thread(new Runnable() {
            public void run() {
                fIntelliHints.addHints(SearchTextFieldHint.createHints(getPersistedSearchHistory()));
            }
        }, "Load Search History").start(); //$NON-NLS-1$
    }

    private static List<String> getPersistedSearchHistory() {
        final List<String> searchHistory = HelpBrowserStateManager.getInstance().getSearchHistory();
        // A null history is returned as is, since needsTruncating is false for null.
        return needsTruncating(searchHistory) ? truncateSearchHistory(searchHistory) : searchHistory;
    }

    private void clearSearchTextFieldHistory() {
        fIntelliHints.removeAllHintsInCategory(SearchTextFieldHint.RECENT_SEARCHES_CATEGORY);
    }

    List<String> getSearchTextFieldHistory() {
        final List<String> history = new ArrayList<String>();
        // The hints are cast unchecked; the loop then keeps only recent-search entries, in the
        // order the hint list holds them.
        final List<SearchTextFieldHint> currentHints = (List<SearchTextFieldHint>) (List) fIntelliHints.getHints();
        for (SearchTextFieldHint hint : currentHints) {
            if (hint.getCategory().equals(SearchTextFieldHint.RECENT_SEARCHES_CATEGORY)) {
                history.add(hint.getDisplayString());
            }
        }
        return history;
    }

    private static boolean needsTruncating(final List<String> aSearchStrings) {
        // Example: 12 entries with a limit of 10 returns true; exactly 10 returns false.
        return aSearchStrings != null && aSearchStrings.size() > HelpBrowserPrefs.getSearchHistoryMaximumSize();
    }

    private static List<String> truncateSearchHistory(final List<String> aSearchStrings) {
        if (aSearchStrings == null) {
            return null;
        }

        final int prefsSearchHistoryLimit = HelpBrowserPrefs.getSearchHistoryMaximumSize();
        int currentSearchHistorySize = aSearchStrings.size();

        // Trims from the end, modifying the given list, so the first entries survive. Example: 12
        // entries and a limit of 10 removes indices 11 and then 10.
        while (currentSearchHistorySize > prefsSearchHistoryLimit) {
            aSearchStrings.remove(currentSearchHistorySize - 1); // Remove the last entry from the list
            currentSearchHistorySize = aSearchStrings.size();
        }

        return aSearchStrings;
    }

    private void truncateSearchTextFieldHistoryIfNeeded() {
        List<String> searchHistory = getSearchTextFieldHistory();
        if (needsTruncating(searchHistory)) {
            searchHistory = truncateSearchHistory(searchHistory);
        }

        // The recent-search category is always rebuilt from the list, even when nothing was
        // trimmed; with a limit of 0 it ends up empty.
        fIntelliHints.removeAllHintsInCategory(SearchTextFieldHint.RECENT_SEARCHES_CATEGORY);
        fIntelliHints.addHints(SearchTextFieldHint.createHints(searchHistory));
    }

    private class SearchInputSearchHistoryListener implements SearchHistoryListener {
        public void searchHistoryChanged(SearchHistoryEventDispatcher.SearchHistoryEvent aEvent) {
            if (aEvent == null) {
                return;
            }

            switch (aEvent) {
                // Resets the flag so the next search that leaves hints fires an added event again.
                case SEARCH_HISTORY_CLEARED:
                    fLastHistoryEmpty = true;
                    clearSearchTextFieldHistory();
                    break;
                case SEARCH_HISTORY_ADDED:
                    fLastHistoryEmpty = false;
                    break;
                case SEARCH_HISTORY_SIZE_CHANGED:
                    truncateSearchTextFieldHistoryIfNeeded();
                    break;
            }
        }
    }

    private class SearchActionListener implements SearchTextField.Listener {
        private String iLastSuggestionText = null;

        public void search(String aSearchText) {
            fHelpNavigator.docSearch(aSearchText, null);
            truncateSearchTextFieldHistoryIfNeeded();
            // Fires only on the change from empty to non-empty; the dispatcher then sets
            // fLastHistoryEmpty to false through this panel's listener, so later searches stay
            // quiet.
            if (!getSearchTextFieldHistory().isEmpty() && fLastHistoryEmpty) {
                SearchHistoryEventDispatcher.getInstance().searchHistoryAdded();
            }
        }

        public void searchTextChanged(String aSearchText) {
            final boolean shouldShowHints = shouldShowHintsForSearchText(aSearchText);
            if (shouldShowHints) {
                // Recorded only when validation passed, so this text is never empty; that keeps
                // the substring in shouldKeepPreviousSuggestions within range.
                iLastSuggestionText = aSearchText;
                DocSearchEngine.getInstance().suggestCommonTerms(aSearchText, new SearchFieldSuggestionObserver(), MAX_SUGGESTIONS);
            }

            // Keep previous suggestions while the text extends the last suggestion text or only drops its
            // last character; suggestions arrive asynchronously and may not have been replaced yet.
            if (!shouldKeepPreviousSuggestions(aSearchText) || !shouldShowHints) {
                // Suggestions are removed when the text moves away from the last looked-up text,
                // or when no lookup is allowed for it.
                fIntelliHints.removeAllHintsInCategory(SUGGESTIONS_CATEGORY);
            }

            if ( aSearchText.length() > 0 ) {
                // Non-empty text ends the suppression of hints.
                fSuppressHintsForText = null;
            }
        }

        /**
         * Returns true when no lookup has been made yet. Example: after a lookup for "plo", "plot"
         * and "pl" keep the suggestions, but "p" does not.
         */
        private boolean shouldKeepPreviousSuggestions(String aSearchText) {
            if (iLastSuggestionText != null) {
                if (aSearchText.startsWith(iLastSuggestionText)) {
                    return true;
                }

                final int lastIndex = iLastSuggestionText.length();
                return iLastSuggestionText.substring(0, lastIndex - 1).equals(aSearchText);
            }
            return true;
        }

        public void searchCleared() {
            fIntelliHints.removeAllHintsInCategory(SUGGESTIONS_CATEGORY);
        }
    }

    private boolean shouldShowHintsForSearchText(final String aSearchText) {
        // aSearchText is dereferenced before the null check in validateSearchTextForSuggestions,
        // so callers pass non-null text.
        return (!aSearchText.equals(fSuppressHintsForText)) && validateSearchTextForSuggestions(aSearchText);
    }

    private static boolean validateSearchTextForSuggestions(String aSearchText) {
        return aSearchText != null
               && aSearchText.length() > 0
               && !INVALID_SUGGESTION_INPUT_PATTERN.matcher(aSearchText).find();
    }

    private void addSuggestions(Collection<String> aSuggestions) {
        final List<SearchTextFieldHint> hints = new ArrayList<SearchTextFieldHint>();
        for (String suggestion : aSuggestions) {
            // Every result goes into the suggestions category, so clearing that category never
            // touches recent searches.
            hints.add(new SearchTextFieldHint(suggestion, SUGGESTIONS_CATEGORY));
        }

        fIntelliHints.addHints(hints);
        fIntelliHints.showHintsPopup();
    }

    private class SearchFieldSuggestionObserver implements SuggestionObserver {
        public void suggestionsFound(final String aSearchText, final Collection<String> aSuggestions) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Another asynchronous lookup may have been initiated since this immediate search text was given, so before
                    // committing to the found suggestions for this text, ensure that the search field text has not advanced.
                    if (aSearchText.equals(getText())) {
                        // Old suggestions are replaced even when the new lookup found none.
                        fIntelliHints.removeAllHintsInCategory(SUGGESTIONS_CATEGORY);

                        // Only add the suggestions if hints should still be shown for this text.
                        if (!aSuggestions.isEmpty() && shouldShowHintsForSearchText(aSearchText)) {
                            addSuggestions(aSuggestions);
                        }
                    }
                }
            });
        }
    }

    private class SearchFieldContentsDataListener implements ContentsDataListener {
        public void contentsChanged(ContentsDataEvent aContentsEvent) {
            // Only populated and cleared events change the field; any other type is ignored.
            switch (aContentsEvent.getType()) {
                case CONTENTS_POPULATED:
                    setTextFieldEnabled(true);
                    break;
                case CONTENTS_CLEARED:
                    setTextFieldEnabled(false);
                    break;
            }
        }

        private void setTextFieldEnabled(final boolean aEnabled) {
            // Queued to the event thread because contents events may come from other threads.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fSearchTextField.setEnabled(aEnabled);
                }
            });
        }
    }

    private class SearchPopupMenuCustomizer implements PopupMenuCustomizer {
        /**
         * The actions are created once per customizer and reused each time the menu is rebuilt.
         */
        private ProductFilterAction fProductFilterAction = new ProductFilterAction();
        private HelpAction fHelpAction = new HelpAction();
        private ShowIntelliHintsPopupAction fShowIntelliHintsPopupAction = new ShowIntelliHintsPopupAction();

        public void customize(final JPopupMenu aPopupMenu) {
            // The menu is emptied and rebuilt on every customization, so items follow the current
            // MATLAB availability.
            aPopupMenu.removeAll();
            aPopupMenu.add(new JMenuItem(fShowIntelliHintsPopupAction));
            if (Matlab.isMatlabAvailable()) {
                aPopupMenu.add(new JMenuItem(fProductFilterAction));
                aPopupMenu.add(new JMenuItem(fHelpAction));
            }

            // The history item is enabled only when recent-search hints exist.
            fShowIntelliHintsPopupAction.setEnabled(!getSearchTextFieldHistory().isEmpty());
        }

        private class ShowIntelliHintsPopupAction extends AbstractAction {
            private ShowIntelliHintsPopupAction() {
                super(HelpUtils.getLocalizedString("search.menu.show_history")); //$NON-NLS-1$
                putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
            }

            public void actionPerformed(ActionEvent aActionEvent) {
                // Empties the field before opening the popup, so the hints shown are not narrowed
                // by typed text.
                fSearchTextField.setSearchText(""); // $NON-NLS-1$
                fIntelliHints.showHintsPopup();
            }
        }

        private class ProductFilterAction extends AbstractAction {
            private ProductFilterAction() {
                super(HelpUtils.getLocalizedString("search.menu.filter_by_product") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
            }

            public void actionPerformed(ActionEvent aActionEvent) {
                // Opens the preferences dialog at the page named by the localized help title.
                MLPrefsDialogServices.showPrefsDialog(HelpUtils.getLocalizedString("help.title"));
            }
        }

        private class HelpAction extends AbstractAction {
            private HelpAction() {
                super(HelpUtils.getLocalizedString("search.menu.help_on_search"));
            }

            public void actionPerformed(ActionEvent aActionEvent) {
                final String mapfileName = MLHelpServices.getMapfileName("matlab", "matlab_env_csh");
                final String refPageName = "matlab_env_helpsearch_tips";
                HelpBrowser.displayTopic(mapfileName, refPageName, false);
            }
        }
    }
}
