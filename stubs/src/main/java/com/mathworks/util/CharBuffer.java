// Stand-in for the maker's utility library CharBuffer: a growable character buffer.
package com.mathworks.util;

public class CharBuffer {
    private final StringBuilder fText = new StringBuilder();

    public void append(char[] chars) {
        fText.append(chars);
    }

    /** Replaces the characters from start to end with count characters of the array from offset. */
    public void replace(int start, int end, char[] chars, int offset, int count) {
        fText.replace(start, end, new String(chars, offset, count));
    }

    public void ensureCapacity(int capacity) {
        fText.ensureCapacity(capacity);
    }

    /** Cuts the buffer to size characters, or fills it up to size with zero characters. */
    public void setSize(int size, boolean keep) {
        fText.setLength(size);
    }

    /** The characters, exactly as many as the buffer holds. */
    public char[] getRawBuf() {
        return fText.toString().toCharArray();
    }
}
