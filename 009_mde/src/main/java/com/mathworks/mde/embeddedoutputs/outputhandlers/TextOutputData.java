package com.mathworks.mde.embeddedoutputs.outputhandlers;

/**
 * 
 * The Data Model for storing information about the display of text in output
 * area
 * 
 */
public final class TextOutputData {
    public final String text;
    public final TruncationInfo truncationInfo;

    /**
     * 
     * @param text
     *            The text to display
     */
    public TextOutputData(String text) {
    	this(text, null);
    }
    
    /**
     * 
     * @param text
     *            The text to display
     * @param truncationInfo
     *            Whether or not we should display a line about truncation or a
     *            link about truncation
     */
    public TextOutputData(String text, TruncationInfo truncationInfo) {
        this.text = text;
        this.truncationInfo = truncationInfo;
    }
    
}
