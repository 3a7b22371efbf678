// Stand-in for the maker's help library: a help topic that cannot be found (its message says why).
package com.mathworks.help.helpui;

public class HelpTopicException extends Exception {
    public HelpTopicException(String message) {
        super(message);
    }
}
