package com.mathworks.toolbox.shared.controllib.messagesystem;

import java.util.ListResourceBundle;

/**
 * The message strings of one component as the engine hands them over: rows of {ID, text}.
 */
public class CustomResource extends ListResourceBundle {
    private final Object[][] fContents;

    public CustomResource(Object[][] contents) {
        fContents = contents;
    }

    public Object[][] getContents() {
        return fContents;
    }
}
