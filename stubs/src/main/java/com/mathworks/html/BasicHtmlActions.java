// Stand-in for the maker's browser library: the basic HTML actions; its labels say what each is called.
package com.mathworks.html;

public class BasicHtmlActions {
    public interface BasicHtmlActionLabels {
        String getLabel(StandardHtmlActionId id);
    }
}
