// Stand-in for the engine's name suggestions (for a misspelt name): asks the engine, whose answer (none unless a
// test plays it) is the suggestion. Called on the engine's thread.
package com.mathworks.jmi.typocorrection;

public final class NameSuggestionAPI {
    private NameSuggestionAPI() {
    }

    public static String getNameSuggestion(String identifier) {
        try {
            Object answer = com.mathworks.jmi.Matlab.mtFeval("getNameSuggestion", new Object[] {identifier}, 1);
            return answer == null ? null : answer.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
