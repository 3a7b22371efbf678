package com.mathworks.mde.embeddedoutputs.outputhandlers;

/**
 * The Data Model for storing information about an error in a command window
 */
public final class ErrorOutputData {

    public final String text;
    public final double stackLineNumber;
    public final String identifier;
    public final String errorType;

    /**
     * 
     * @param data the error text
     * @param errorType the error type
     * @param stackLineNumber the line number of the error in the stack
     * @param identifier the error identifier
     */
    public ErrorOutputData(String data, String errorType, double stackLineNumber, String identifier) {
        this.text = data;
        this.errorType = errorType;
        this.stackLineNumber = stackLineNumber;
        this.identifier = identifier;
    }

}
