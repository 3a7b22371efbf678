package com.mathworks.mde.difftool;

/**
 * A report whose page is given whole: a message, or a report made elsewhere.
 */
class HTMLTextDiffReport extends DiffReport {
    private final String fHtml;
    private final String fTitle;

    HTMLTextDiffReport(String html, String title) {
        super("htmlTextDiffReport");
        fHtml = html;
        fTitle = title;
    }

    @Override
    protected void updateDiffReport() {
        showHTML(fHtml);
    }

    @Override
    public String getTitle() {
        return fTitle;
    }

    @Override
    public String getShortTitle() {
        return fTitle;
    }

    @Override
    protected void swapLeftToRight() {
        // The page is fixed: it has no sides to swap.
    }
}
