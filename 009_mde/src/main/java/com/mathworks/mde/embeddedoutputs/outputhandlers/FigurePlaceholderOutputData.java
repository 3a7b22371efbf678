package com.mathworks.mde.embeddedoutputs.outputhandlers;

/**
 * The Data Model for storing information about the display of a figure (which
 * hasn't been rendered yet) in an output area.
 * 
 */
public final class FigurePlaceholderOutputData {
    public final String figurePlaceHolderId;

    /**
     * 
     * @param figurePlaceHolderId The id of the figure placeholder.
     */
    public FigurePlaceholderOutputData(String figurePlaceHolderId) {
        this.figurePlaceHolderId = figurePlaceHolderId;
    }
}
