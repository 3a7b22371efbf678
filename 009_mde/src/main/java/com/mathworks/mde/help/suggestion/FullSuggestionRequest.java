/*
 * Builds a Swing list model of documentation suggestions for one search string. A
 * FullSuggestionFinder supplies page suggestions grouped by information type plus word
 * suggestions, and ToolstripSuggestionUtils turns both into toolstrip list items. The
 * four-argument constructor creates the finder from an index set, categories and result limit,
 * while the two-argument constructor takes a ready finder. getModel runs the page query before the
 * word query and puts page items ahead of word items.
 */
package com.mathworks.mde.help.suggestion;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.FullSuggestionFinder;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchSuggestions;
import com.mathworks.toolstrip.components.popups.ListItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;

public class FullSuggestionRequest implements SuggestionRequest {

  /**
   * Kept apart from the finder because buildModel passes it on for the facet search links of
   * "more" items.
   */
  private final String fSearchText;
  private final FullSuggestionFinder fSuggestionFinder;

  public FullSuggestionRequest(final DocumentationSuggestionProvider indexSet,
                               final Collection<InformationType> categories,
                               final String searchString,
                               final int maxResults) {
    // The same search string is stored here and also given to the new finder, so the model's links
    // match the query the finder ran.
    this(searchString, createSuggestionFinder(indexSet, categories, searchString, maxResults));
  }

  public FullSuggestionRequest(final String searchText, final FullSuggestionFinder suggestionFinder) {
    fSearchText = searchText;
    fSuggestionFinder = suggestionFinder;
  }

  private static FullSuggestionFinder createSuggestionFinder(final DocumentationSuggestionProvider indexSet,
                                                             final Collection<InformationType> categories,
                                                             final String searchString,
                                                             final int maxResults) {
      return new FullSuggestionFinder(indexSet, categories, searchString, maxResults);
  }

  public Map<InformationType, SearchResults<PageSuggestion>> getPageSuggestions() throws SearchException {
      return fSuggestionFinder.getPageSuggestions();
  }

  public SearchSuggestions getWordSuggestions() throws SearchException {
      return fSuggestionFinder.getWordSuggestions();
  }

  @Override
  public DefaultListModel getModel() throws SearchException {
    // A SearchException from either query propagates to the caller and no partial model is
    // returned.
    Map<InformationType, SearchResults<PageSuggestion>> pageSuggestions = getPageSuggestions();
    SearchSuggestions wordSuggestions = getWordSuggestions();

    return buildModel(fSearchText, pageSuggestions, wordSuggestions);
  }

  /**
   * Public and given its inputs explicitly, so a model can be built from results gathered
   * elsewhere without running the finder.
   */
  public DefaultListModel buildModel(final String searchText,
                                     Map<InformationType, SearchResults<PageSuggestion>> pageSuggestions,
                                     SearchSuggestions wordSuggestions) {

    final DefaultListModel model = new DefaultListModel();
    List<ListItem> pageSuggestionList = ToolstripSuggestionUtils.getPageSuggestionList(pageSuggestions, searchText);
    List<ListItem> wordSuggestionList = ToolstripSuggestionUtils.getWordSuggestionList(wordSuggestions);

    // Page items always come before word items; if both lists are empty the returned model is
    // empty.
    for (ListItem item : pageSuggestionList) {
      model.addElement(item);
    }
    for (ListItem item : wordSuggestionList) {
      model.addElement(item);
     }

    return model;
  }
}
