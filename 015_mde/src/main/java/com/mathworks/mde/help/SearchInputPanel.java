/*
 * Provides the help browser's search field, joining a SearchTextField with an intelli-hints popup
 * that holds two hint categories: recent searches and term suggestions. Recent searches are loaded
 * from persisted history on a background thread and trimmed to the preference maximum. Trimming
 * repeats after each search and on size-change events, and cleared events empty that category.
 * Each text edit may start an asynchronous suggestion request to DocSearchEngine. Its results are
 * applied on the EDT only if the field still shows the requested text. Contents events enable or
 * disable the field, and in toolbar mode the panel fixes its width at 250.
 */
package com.mathworks.mde.help;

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

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class SearchInputPanel extends MJPanel
{
    private final SearchTextField fSearchTextField;
    private final SearchTextFieldIntelliHints fIntelliHints;
    private final HelpNavigator fHelpNavigator;
    private boolean fInToolBar;
    /**
     * Mirrors the dispatcher's added/cleared events; starting true means the first search that
     * leaves recent hints behind announces searchHistoryAdded.
     */
    private boolean fLastHistoryEmpty = true;
    // Search text for which no hints are shown (set by setText)
    private String fSuppressHintsForText = null;

    /**
     * Engine suggestions go in their own category so they can be removed without touching
     * recent-search hints.
     */
    private static final SearchTextFieldHint.Category SUGGESTIONS_CATEGORY;
    static
    {
        final String name = HelpUtils.getLocalizedString("search.suggestions_category");
        SUGGESTIONS_CATEGORY = new SearchTextFieldHint.Category(name, 
                    2,
                    SearchTextFieldHint.STARTS_WITH_MATCHER);
    }

    /**
     * Upper bound passed to suggestCommonTerms for each request.
     */
    private static final int MAX_SUGGESTIONS = 10;

    SearchInputPanel(HelpNavigator helpNavigator)
    {
        fHelpNavigator = helpNavigator;
        setLayout(new BorderLayout());
        setBackground(helpNavigator.getBackground());

        fSearchTextField = new SearchTextField(HelpUtils.getLocalizedString("search.search_for_doc"),
                                               new SearchPopupMenuCustomizer());
        fIntelliHints = new SearchTextFieldIntelliHints(fSearchTextField);
        fIntelliHints.showCategoryHeaders();
        // Runs asynchronously, so recent-search hints may appear only after the constructor has
        // returned.
        loadSearchHistoryForHints();


	fSearchTextField.addSearchTextFieldListener(new SearchActionListener());

        fSearchTextField.getComponent().setName("HelpSearchField");
        add(fSearchTextField.getComponent(), BorderLayout.CENTER);
        
        // Enables the field when contents are populated and disables it when they are cleared.
        ContentsData.addContentsDataListener(new SearchFieldContentsDataListener(), true);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	SearchHistoryEventDispatcher.getInstance().addSearchHistoryListener(new SearchInputSearchHistoryListener());
    }

    /**
     * Call this when the SearchInputPanel is being added to the help navigator.
     */
    void configureForHelpNavigator()
    {
        fInToolBar = false;
    }

    /**
     * Call this when the SearchInputPanel is being added to the browser tool bar.
     */
    void configureForToolBar()
    {
        fInToolBar = true;
    }
    
    public Dimension getPreferredSize()
    {
	if (fInToolBar)
	{
	    Dimension componentPreferredSize = fSearchTextField.getComponent().getPreferredSize();
	    // Width fixed at 250 while height follows the text field's own preferred height.
	    return new Dimension(250, componentPreferredSize.height);
	}
        else
        {
            return super.getPreferredSize();
        }
    }
    
    public Dimension getMaximumSize()
    {
        if (fInToolBar)
        {
            // Maximum equals preferred size so a toolbar layout cannot stretch the field.
            return getPreferredSize();
        }
        return super.getMaximumSize();
    }

    void setText(String text)
    {
	if (text == null)
	{
	    text = "";
	}

        // use this to suppress showing what the user has just seen
        if (text.length() > 0)
        {
            // Empty text leaves the previous value. searchTextChanged checks this value before it
            // resets it to null for any non-empty text, so suggestions are blocked for one text
            // change.
            fSuppressHintsForText = text;
        }

        // The popup is hidden even when the text is unchanged and the method returns early.
        fIntelliHints.hideHintsPopup();
        // if this search field already has this text, don't mess with it.
        if (text.equals(getText()))
        {
            return;
        }
        // set search text and add as hint
        fSearchTextField.setSearchText(text);
        // Text set from outside is also recorded as a recent-search hint.
        fIntelliHints.addCurrentTextAsHint();
    }

    String getText()
    {
        return fSearchTextField.getSearchText();
    }

    public boolean requestFocusInWindow()
    {
        fSearchTextField.requestFocus();    // requesting focus in the search field
        return true;
    }

    private void loadSearchHistoryForHints()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // Reads and trims the persisted history on its own thread so construction does not
                // wait for it.
                fIntelliHints.addHints(SearchTextFieldHint.createHints(getPersistedSearchHistory()));
            }
        }).start();
    }

    private static List<String> getPersistedSearchHistory()
    {
        List<String> prevSearches = HelpBrowserStateManager.getInstance().getSearchHistory();
        if (needsTruncating(prevSearches))
        {
            prevSearches = truncateSearchHistory(prevSearches);
        }
        return prevSearches;
    }    

    private void clearSearchTextFieldHistory()
    {
        fIntelliHints.removeAllHintsInCategory(SearchTextFieldHint.RECENT_SEARCHES_CATEGORY);
    }

    List<String> getSearchTextFieldHistory()
    {
	List<String> result = new ArrayList<String>();
	// Keeps only recent-search hints, in the hint list's order; suggestion hints are skipped.
	for (Object thisHintObj : fIntelliHints.getHints())
	{
	    SearchTextFieldHint thisHint = (SearchTextFieldHint)thisHintObj;
	    if (thisHint.getCategory().equals(SearchTextFieldHint.RECENT_SEARCHES_CATEGORY))
	    {
		result.add(thisHint.getDisplayString());
	    }
	}

	return result;
    }

    private static boolean needsTruncating(List<String> list)
    {
        // A null list never needs truncating; for example 12 entries with a maximum of 10 returns
        // true.
        return ((list != null) && (list.size() > HelpBrowserPrefs.getSearchHistoryMaximumSize()));
    }

    private static List<String> truncateSearchHistory(List<String> list)
    {
        if (list == null)
        {
            return null;
        }

        int maxSearchHistorySize = HelpBrowserPrefs.getSearchHistoryMaximumSize();
        int listSize = list.size();
        // Removes from the end of the list, in place, keeping the first max entries; 12 entries
        // with a maximum of 10 removes index 11, then index 10. A maximum of 0 empties the list.
        while (listSize > maxSearchHistorySize)
        {
            list.remove(listSize - 1);
            listSize = list.size();
        }
        return list;
    }

    private void truncateSearchTextFieldHistoryIfNeeded()
    {
        List<String> searchTextFieldHistory = getSearchTextFieldHistory();
        if (needsTruncating(searchTextFieldHistory))
        {
            searchTextFieldHistory = truncateSearchHistory(searchTextFieldHistory);
        }
        // The category is always cleared and rebuilt, even when nothing was truncated.
        fIntelliHints.removeAllHintsInCategory(SearchTextFieldHint.RECENT_SEARCHES_CATEGORY);
        fIntelliHints.addHints(SearchTextFieldHint.createHints(searchTextFieldHistory));
    }

    private class SearchInputSearchHistoryListener implements SearchHistoryListener
    {
        public void searchHistoryChanged(SearchHistoryEventDispatcher.SearchHistoryEvent eventType)
	{
	    if (eventType == null)
	    {
		return;
	    }

	    switch (eventType)
	    {
	    case SEARCH_HISTORY_ADDED:
	        // Only the flag changes; the hints themselves are left as they are.
	        fLastHistoryEmpty = false;
		break;
	    case SEARCH_HISTORY_CLEARED:
	        fLastHistoryEmpty = true;
		clearSearchTextFieldHistory();
		break;
	    case SEARCH_HISTORY_SIZE_CHANGED:
		truncateSearchTextFieldHistoryIfNeeded();
		break;
	    }
        }
    }

    private class SearchActionListener implements SearchTextField.Listener
    {
	private String iLastSuggestionText = null;

        public void search(String text)
        {
            fHelpNavigator.docSearch(text, null);
            
            // Trims recent-search hints to the preference maximum after each search.
            truncateSearchTextFieldHistoryIfNeeded();

            // Announces only the change from an empty to a non-empty history, so repeated searches
            // are not reported again once the flag has turned false.
            if (!getSearchTextFieldHistory().isEmpty() && fLastHistoryEmpty)
            {
                SearchHistoryEventDispatcher.getInstance().searchHistoryAdded();
            }
        }

        public void searchTextChanged(String newText)
        {
	    // iLastSuggestionText is set before the keep check, so when a request is made the current
	    // text always keeps the old suggestions until the asynchronous result replaces them.
	    boolean shouldShowHints = shouldShowHintsForSearchText(newText);
	    if (shouldShowHints)
	    {
		iLastSuggestionText = newText;
		DocSearchEngine.getInstance().suggestCommonTerms(newText, 
				    new SearchFieldSuggestionObserver(), MAX_SUGGESTIONS);
	    }
            // Suggestions are cleared when the text neither extends the last requested text nor is
            // that text minus its last character, or when hints are not to be shown for it.
            if (!shouldKeepPreviousSuggestions(newText) || !shouldShowHints)
            {
                fIntelliHints.removeAllHintsInCategory(SUGGESTIONS_CATEGORY);
            }
            // Empty text leaves the suppression value in place.
            if (newText.length() > 0)
            {
                // allow this text to show matching keywords in drop-down
                fSuppressHintsForText = null;
            }
        }

	/**
	 * With a last request of "plot": "plots" keeps because it starts with "plot"; "plo" keeps
	 * because it equals "plot" minus one character; "pl" clears. With no request yet, it keeps.
	 * iLastSuggestionText is only set to non-empty text, so substring(0, len-1) has a valid range.
	 */
	private boolean shouldKeepPreviousSuggestions(String searchText)
	{
	    boolean result;
	    if (iLastSuggestionText != null)
	    {
		if (searchText.startsWith(iLastSuggestionText))
		{
		    result = true;
		}
		else
		{
		    int len = iLastSuggestionText.length();
		    String prefix = iLastSuggestionText.substring(0,(len-1));
		    result = (prefix.equals(searchText));
		}
	    }
	    else
	    {
		result = true;
	    }

	    return result;
	}

        public void searchCleared()
        {
            fIntelliHints.removeAllHintsInCategory(SUGGESTIONS_CATEGORY);
        }
    }

    private boolean shouldShowHintsForSearchText(String searchText)
    {
	// matches needs the whole text to be one or more runs of at least two word characters, each
	// followed by optional whitespace. For example "plot data " passes, while "a plot" fails on
	// the single "a" and "x-y" fails on the hyphen.
	return ((searchText != null) 
                && (searchText.length() > 0) 
                && (!searchText.equals(fSuppressHintsForText)) 
                && (searchText.matches("^(\\w{2,}+\\s*+)+")));
    }

    private void addSuggestions(Collection<String> suggestions)
    {
        List<SearchTextFieldHint> hints = new ArrayList<SearchTextFieldHint>();
        for (String suggestion : suggestions)
        {
            hints.add(new SearchTextFieldHint(suggestion, SUGGESTIONS_CATEGORY));
        }
        // New suggestion hints are added, then the popup is opened to show them.
        fIntelliHints.addHints(hints);
        fIntelliHints.showHintsPopup();
    }

    private class SearchFieldSuggestionObserver implements SuggestionObserver
    {
        public void suggestionsFound(final String searchText, final Collection<String> suggestions)
        {
            // everything will be done on the EDT
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
		    // Results for text the user has since changed are dropped. For matching text, old
		    // suggestions are removed even when the new collection is empty.
		    if (searchText.equals(getText()))
		    {
			fIntelliHints.removeAllHintsInCategory(SUGGESTIONS_CATEGORY);
			if (!suggestions.isEmpty())
			{
			    // Rechecked on the EDT because the suppression value may have changed since the
			    // request was made.
			    if (shouldShowHintsForSearchText(searchText))
			    {
				addSuggestions(suggestions);
			    }
			}
		    }
                }
            });
        }
    }

    private class SearchFieldContentsDataListener implements ContentsDataListener
    {
        public void contentsChanged(ContentsDataEvent event)
        {
            switch (event.getType())
            {
                case CONTENTS_POPULATED:
                    setTextFieldEnabled(true);
                    break;
                case CONTENTS_CLEARED:
                    setTextFieldEnabled(false);
                    break;
                // Other contents event types leave the field as it is.
                default:
                    break;
            }
        }
            
        private void setTextFieldEnabled(final boolean enabled)
        {
            // The enabled state is applied later on the EDT via invokeLater.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fSearchTextField.setEnabled(enabled);
                }
            });
        }
    }

    private class SearchPopupMenuCustomizer implements PopupMenuCustomizer
    {
	private ProductFilterAction fProductFilterAction = new ProductFilterAction();
	private HelpAction fHelpAction = new HelpAction();
        private ShowIntelliHintsPopupAction fShowIntelliHintsPopupAction = new ShowIntelliHintsPopupAction();

        public void customize(JPopupMenu popup)
        {
            // Rebuilt on each customization, so removeAll prevents items from piling up.
            popup.removeAll();
            popup.add(new JMenuItem(fShowIntelliHintsPopupAction));
            popup.add(new JMenuItem(fProductFilterAction));
            popup.add(new JMenuItem(fHelpAction));

            // The show-history item is disabled when there are no recent-search hints.
            fShowIntelliHintsPopupAction.setEnabled(!getSearchTextFieldHistory().isEmpty());
        }

        private class ShowIntelliHintsPopupAction extends AbstractAction
        {
            private ShowIntelliHintsPopupAction()
            {
                super(HelpUtils.getLocalizedString("search.menu.show_history"));
                // Displays Down arrow as the item's shortcut.
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
            }

            public void actionPerformed(ActionEvent actionEvent)
            {
                // Empties the field before opening the popup.
                fSearchTextField.setSearchText("");
                fIntelliHints.showHintsPopup();
	    }
        }

        private class ProductFilterAction extends AbstractAction
	{
	    private ProductFilterAction()
	    {
		super(HelpUtils.getLocalizedString("search.menu.filter_by_product") + "...");
	    }

	    public void actionPerformed(ActionEvent evt)
	    {
		// Opens the preferences dialog at the help page, where product filtering is set.
		MLPrefsDialogServices.showPrefsDialog(HelpUtils.getLocalizedString("help.title"));
	    }
	}

	private class HelpAction extends AbstractAction
	{
	    private HelpAction()
	    {
		super(HelpUtils.getLocalizedString("search.menu.help_on_search"));
	    }

	    public void actionPerformed(ActionEvent evt)
	    {
		HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env_csh"), 
		                         "matlab_env_helpsearch_tips", false);
	    }
	}
    }
}
