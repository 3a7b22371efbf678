/*
 * Turns search results into toolstrip popup list items, one section per kind of suggestion. Each
 * non-empty section starts with a localized header. Page items carry the page summary, the doc set
 * display name as shortcut key, an icon for functions, and a click action that opens the page's
 * URL. Word items open a Doc Center search for the word. A page section whose full count exceeds
 * the included results ends with a "more" item that opens a facet search.
 */
package com.mathworks.mde.help.suggestion;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchSuggestions;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ToolstripSuggestionUtils {

    public static List<ListItem> getWordSuggestionList(final SearchSuggestions wordSuggestions) {
        final List<ListItem> suggestionList = new ArrayList<ListItem>();

        // With a zero total, the returned list is empty and has no header.
        if (wordSuggestions.getTotal() > 0) {
            suggestionList.add(ListItem.newHeader(HelpUtils.getLocalizedString("doccenter.words.suggestions"), ListStyle.TEXT_ONLY));
            for (SearchHighlight sugg : wordSuggestions.getSuggestions()) {
                // The original text is used as both the label and the search term of the word's
                // item.
                String name = sugg.getOriginalText();
                ListItem listItem = createWordSuggestionListItem(name);
                suggestionList.add(listItem);
            }
        }

        return suggestionList;
    }

    public static List<ListItem> getPageSuggestionList(final Map<InformationType, SearchResults<PageSuggestion>> pageSuggestions,
                                                       final String searchText) {
        final List<ListItem> suggestionList = new ArrayList<ListItem>();
        // Sections appear in the map's iteration order.
        for (Map.Entry<InformationType, SearchResults<PageSuggestion>> suggestionsEntry : pageSuggestions.entrySet()) {
            // Items for one type are added only after all of them have been built, so an exception
            // drops that whole type while the other types are still listed.
            try {
                List<ListItem> typeSuggestions = getListItemsForInfoType(searchText, suggestionsEntry.getKey(), suggestionsEntry.getValue());
                suggestionList.addAll(typeSuggestions);
            } catch (Exception ignore) {}
        }
        return suggestionList;
    }

    private static List<ListItem> getListItemsForInfoType(final String searchText,
                                                          final InformationType informationType,
                                                          final SearchResults<PageSuggestion> suggestions) {

        final List<ListItem> suggestionList = new LinkedList<ListItem>();

        // The check uses the full result count, so no header is added for a type that has no
        // matches.
        if (suggestions.getFullResultCount() > 0) {
            // The header's resource key is the facet ID appended to "doccenter.pages.".
            suggestionList.add(ListItem.newHeader(HelpUtils.getLocalizedString("doccenter.pages." + informationType.getFacetId()), ListStyle.SINGLE_LINE_DESCRIPTION));
            for (PageSuggestion sugg : suggestions) {
                ListItem listItem = createPageSuggestionListItem(sugg, informationType);
                suggestionList.add(listItem);
            }

            // For example, a full count of 25 with 10 included gives 15, so the "more" item is
            // added; when all results are included the value is 0 and it is not.
            int moreAvailable = suggestions.getFullResultCount() - suggestions.getNumIncluded();
            if (moreAvailable > 0) {
                ListItem listItem = ListItem.newItem("MorePageSuggestions", HelpUtils.getLocalizedString("doccenter.pages.moresuggestions"));
                listItem.getAttributes().setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
                // The link searches the same text limited to this information type.
                listItem.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE, new SuggestionClickAction(DocCenterUtils.buildDocCenterFacetSearchUrl(searchText, informationType)));
                suggestionList.add(listItem);
            }
        }

        return suggestionList;
    }

    private static ListItem createPageSuggestionListItem(final PageSuggestion suggestion,
                                                         final InformationType informationType) {
        ImageIcon icon = getListIcon(informationType);
        // The item ID is the title with a "PageSuggestion." prefix, and the summary is shown as
        // the description.
        ListItem listItem = ListItem.newItem("PageSuggestion." + suggestion.getTitle(), suggestion.getTitle(), suggestion.getSummary(), icon);
        // The item returned by setAttribute is kept and used from here on.
        listItem = listItem.setAttribute(ListItem.SHORTCUT_KEY, suggestion.getDocSetItem().getDisplayName());

        // The target URL is built from the configured doc root, using the suggestion's doc set
        // item and page path.
        String address = DocCenterDocConfig.getInstance().getDocRoot().buildDocSetItemUrl(suggestion.getDocSetItem(), suggestion.getPath()).toString();
        listItem.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE, new SuggestionClickAction(address));
        return listItem;
    }

    private static ListItem createWordSuggestionListItem(final String word) {
        ListItem listItem = ListItem.newItem("WordSuggestion." + word, word);
        listItem.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE , new SuggestionClickAction(DocCenterUtils.buildDocCenterSearchUrl(word)));
        return listItem;
    }

    /**
     * Only FUNCTIONS maps to an icon; every other type returns null, so its items are created with
     * a null icon.
     */
    private static ImageIcon getListIcon(InformationType informationType) {
        switch (informationType) {
            case FUNCTIONS:
                return ProvisionalIcon.BROWSE_FUNCTIONS.getIcon();
        }
        return null;
    }

}
