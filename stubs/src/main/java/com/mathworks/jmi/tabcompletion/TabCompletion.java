// Stand-in for the maker's engine interface TabCompletion: the completions of code at a cursor, which
// the engine works out and gives as JSON text.
package com.mathworks.jmi.tabcompletion;

import java.util.concurrent.Future;

public interface TabCompletion {
    void setMaxResultsBeforeWarning(int maxResults);

    Future<String> getJSONCompletions(String code, int cursor);
}
