package com.mathworks.widgets.text;

/**
 * Kit for plain text: no colouring.
 */
public class PlainKit extends MWKit {
    public String getContentType() {
        return "text/plain";
    }
}
