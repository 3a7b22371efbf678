// Stand-in for the maker's browser library: a page's status text changed.
package com.mathworks.html;

public class StatusTextChangedEvent extends java.util.EventObject {
    private final String fText;

    public StatusTextChangedEvent(Object source, String text) {
        super(source);
        fText = text;
    }

    public String getStatusText() {
        return fText;
    }
}
