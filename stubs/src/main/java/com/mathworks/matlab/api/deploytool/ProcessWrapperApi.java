// Stand-in for the maker's deployment-tool API: where the tool registers its process wrapper, and
// the split of a command line into its words (double quotes keep spaces in a word).
package com.mathworks.matlab.api.deploytool;

import java.util.ArrayList;
import java.util.List;

public final class ProcessWrapperApi {
    private static volatile Class<? extends ProcessWrapper> sImplementation;

    private ProcessWrapperApi() {
    }

    public static void setImplementationClass(Class<? extends ProcessWrapper> implementation) {
        sImplementation = implementation;
    }

    public static String[] parse(String commandLine) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words.toArray(new String[words.size()]);
    }
}
