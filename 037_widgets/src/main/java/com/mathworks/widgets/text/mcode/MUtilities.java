package com.mathworks.widgets.text.mcode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.BadLocationException;

/**
 * Helpers for M code.
 */
public final class MUtilities {
    private static final String INDENT = "    ";

    private MUtilities() {
    }

    /**
     * Indents M code by its blocks: the lines inside classdef, properties, methods, events,
     * enumeration, function (within a class), if, for, parfor, while, switch and try blocks go one
     * step in; else, elseif, case, otherwise and catch stand at the level of their block. Blank
     * lines stay blank.
     */
    public static String indentText(String text) throws IOException, BadLocationException {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        int depth = 0;
        boolean inClass = false;
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            String word = firstWord(trimmed);
            if (word.equals("end")) {
                depth = Math.max(0, depth - 1);
            }
            boolean middle = word.equals("else") || word.equals("elseif") || word.equals("case")
                    || word.equals("otherwise") || word.equals("catch");
            int level = middle ? Math.max(0, depth - 1) : depth;
            if (trimmed.length() > 0) {
                for (int i = 0; i < level; i++) {
                    result.append(INDENT);
                }
                result.append(trimmed);
            }
            result.append('\n');
            if (word.equals("classdef")) {
                inClass = true;
            }
            if (opensBlock(word, inClass) && !trimmed.matches(".*\\bend\\s*(;|,)?\\s*(%.*)?$")) {
                depth++;
            }
        }
        return result.toString();
    }

    private static String firstWord(String trimmed) {
        int end = 0;
        while (end < trimmed.length() && Character.isLetter(trimmed.charAt(end))) {
            end++;
        }
        return trimmed.substring(0, end);
    }

    private static boolean opensBlock(String word, boolean inClass) {
        switch (word) {
            case "classdef":
            case "properties":
            case "methods":
            case "events":
            case "enumeration":
            case "if":
            case "for":
            case "parfor":
            case "while":
            case "switch":
            case "try":
                return true;
            case "function":
                return inClass;
            default:
                return false;
        }
    }
}
