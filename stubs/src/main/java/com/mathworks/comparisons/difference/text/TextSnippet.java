// Stand-in for the maker's comparison library: a run of lines of one side of a text comparison.
package com.mathworks.comparisons.difference.text;

public class TextSnippet {
    private final int[] fPosition;

    public TextSnippet(int firstLine, int lineCount) {
        fPosition = new int[] {firstLine, lineCount};
    }

    /** Where the run stands in its text: its first line (counting from 0) and its number of lines. */
    public int[] getPosition() {
        return fPosition.clone();
    }
}
