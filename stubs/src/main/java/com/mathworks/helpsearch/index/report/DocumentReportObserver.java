// Stand-in for the maker's documentation search library: follows one page through a crawl: whether the crawl
// reached it, whether it was indexed, and which pages link to it.
package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.search.SearchField;

import java.util.ArrayList;
import java.util.List;

public class DocumentReportObserver implements IndexerObserver<SearchField> {
    private final String fRelativePath;
    private final List<String> fLinkingPages = new ArrayList<String>();
    private DocumentTracker<SearchField> fTracker;

    public DocumentReportObserver(String relativePath) {
        fRelativePath = relativePath;
    }

    public void indexingStarted() {
    }

    public void startDocument(DocumentTracker<SearchField> documentTracker) {
    }

    public void parsedDocument(DocumentTracker<SearchField> documentTracker) {
    }

    public void createdIndexDocument(DocumentTracker<SearchField> documentTracker) {
    }

    public void endDocument(DocumentTracker<SearchField> documentTracker) {
        String path = documentTracker.getDocumentationDocument().getRelativePath();
        if (path.equals(fRelativePath)) {
            fTracker = documentTracker;
        } else if (documentTracker.getDocumentationDocument().getLinks().contains(fRelativePath)) {
            fLinkingPages.add(path);
        }
    }

    public void indexingFinished() {
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder("<html>\n<body>\n<h1>Crawl to Page: ").append(SingleDocumentReport.escape(fRelativePath)).append("</h1>\n<div>");
        if (fTracker == null) {
            sb.append("The crawl did not reach the page.");
        } else if (fTracker.getIndexDocuments().isEmpty()) {
            sb.append("The page was not indexed: ").append(SingleDocumentReport.escape(fTracker.getFailureMessage()));
        } else {
            sb.append("The page was indexed.");
        }
        sb.append("</div>\n<h2>Pages linking to it (").append(fLinkingPages.size()).append(")</h2>\n<ul>\n");
        for (String page : fLinkingPages) {
            sb.append("<li>").append(SingleDocumentReport.escape(page)).append("</li>\n");
        }
        return sb.append("</ul>\n</body>\n</html>").toString();
    }
}
