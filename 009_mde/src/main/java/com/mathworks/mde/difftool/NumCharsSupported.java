package com.mathworks.mde.difftool;

/**
 * A comparison whose report is laid out in lines of a given number of characters.
 */
public interface NumCharsSupported {
    void setNumChars(int numChars);
}
