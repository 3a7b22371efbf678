// Stand-in for the maker's HTML widgets: no HTML component of the kinds asked for could be made.
package com.mathworks.mlwidgets.html;

public class HtmlComponentCreationException extends Exception {
    public HtmlComponentCreationException(String message) {
        super(message);
    }
}
