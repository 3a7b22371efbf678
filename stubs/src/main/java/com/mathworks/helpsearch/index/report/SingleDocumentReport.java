// Stand-in for the maker's documentation search library: what the index takes from one page: its fields and
// the pages it links to, as a page of HTML.
package com.mathworks.helpsearch.index.report;

import com.mathworks.search.SearchField;

import java.util.List;
import java.util.Map;

public class SingleDocumentReport {
    private final String fRelativePath;
    private final Map<SearchField, String> fFields;
    private final List<String> fLinks;

    SingleDocumentReport(String relativePath, Map<SearchField, String> fields, List<String> links) {
        fRelativePath = relativePath;
        fFields = fields;
        fLinks = links;
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder("<html>\n<body>\n<h1>Page Report: ").append(escape(fRelativePath)).append("</h1>\n<table>\n");
        for (Map.Entry<SearchField, String> field : fFields.entrySet()) {
            sb.append("<tr><td><b>").append(field.getKey()).append("</b></td><td>").append(escape(field.getValue())).append("</td></tr>\n");
        }
        sb.append("</table>\n<h2>Links (").append(fLinks.size()).append(")</h2>\n<ul>\n");
        for (String link : fLinks) {
            sb.append("<li>").append(escape(link)).append("</li>\n");
        }
        return sb.append("</ul>\n</body>\n</html>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
