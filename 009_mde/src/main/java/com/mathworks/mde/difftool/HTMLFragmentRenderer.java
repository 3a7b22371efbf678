package com.mathworks.mde.difftool;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Wraps a fragment of a report in a page of its own.
 */
final class HTMLFragmentRenderer {
    private HTMLFragmentRenderer() {
    }

    static void showFragment(String fragment, String title, FileComparisonListener listener) {
        listener.showHTML("<html><head><title>" + StringEscapeUtils.escapeHtml(title) + "</title></head><body>"
                + fragment + "</body></html>");
    }
}
