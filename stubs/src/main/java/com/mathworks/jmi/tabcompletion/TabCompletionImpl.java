// Stand-in for the maker's engine interface TabCompletionImpl: asks the engine (its getJSONCompletions,
// with the code, the cursor and the result limit) on the engine's thread; the engine stand-in answers
// nothing, which gives empty text.
package com.mathworks.jmi.tabcompletion;

import com.mathworks.jmi.Matlab;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class TabCompletionImpl implements TabCompletion {
    private int fMaxResults;

    public void setMaxResultsBeforeWarning(int maxResults) {
        fMaxResults = maxResults;
    }

    public Future<String> getJSONCompletions(final String code, final int cursor) {
        final CompletableFuture<String> result = new CompletableFuture<String>();
        Matlab.whenMatlabReady(() -> {
            try {
                Object answer = Matlab.mtFeval("getJSONCompletions", new Object[] {code, cursor, fMaxResults}, 1);
                result.complete(answer == null ? "" : answer.toString());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }
}
