// Stand-in for the maker's browser library: the usual names of the basic HTML actions.
package com.mathworks.html;

public class DefaultHtmlActionLabels implements BasicHtmlActions.BasicHtmlActionLabels {
    @Override
    public String getLabel(StandardHtmlActionId id) {
        switch (id) {
            case GO_BACK:
                return "Back";
            case GO_FORWARD:
                return "Forward";
            case RELOAD:
                return "Refresh";
            case HOME:
                return "Home";
            case PRINT:
                return "Print...";
            case SAVE_AS:
                return "Save As...";
            case VIEW_SOURCE:
                return "Page Source";
            case COPY:
                return "Copy";
            default:
                return "Find...";
        }
    }
}
