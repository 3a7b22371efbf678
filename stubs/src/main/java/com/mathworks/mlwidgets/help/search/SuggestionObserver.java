// Stand-in for the maker's help search: told the words of the documentation that begin as the text typed.
package com.mathworks.mlwidgets.help.search;

import java.util.Collection;

public interface SuggestionObserver {
    void suggestionsFound(String text, Collection<String> suggestions);
}
