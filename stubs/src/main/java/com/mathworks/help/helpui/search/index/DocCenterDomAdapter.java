// Stand-in for the maker's help library: reads what the index takes from a documentation page: its fields
// (as the search index stand-in reads them) and the pages it links to, relative to the product's folder.
// Links to web pages are followed only for the web documentation.
package com.mathworks.help.helpui.search.index;

import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.search.SearchField;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocCenterDomAdapter {
    private final boolean fWebDoc;

    public DocCenterDomAdapter(boolean webDoc) {
        fWebDoc = webDoc;
    }

    public Map<SearchField, String> getFields(String product, String relativePath, String html) {
        DocSearchEngine.Page page = new DocSearchEngine.Page(new File(relativePath), product, relativePath, html);
        Map<SearchField, String> fields = new LinkedHashMap<SearchField, String>();
        for (DocSearchField field : DocSearchField.values()) {
            fields.put(field, page.field(field));
        }
        return fields;
    }

    public List<String> getLinks(String relativePath, String html) {
        List<String> links = new ArrayList<String>();
        Matcher m = Pattern.compile("(?i)href\\s*=\\s*\"([^\"#?]+)").matcher(html);
        while (m.find()) {
            String link = m.group(1);
            if (link.matches("(?i)https?:.*")) {
                if (fWebDoc) {
                    links.add(link);
                }
            } else if (!link.contains(":")) {
                String resolved = URI.create("x:/" + relativePath).resolve(link.replace(" ", "%20")).getPath().substring(1);
                if (!links.contains(resolved)) {
                    links.add(resolved);
                }
            }
        }
        return links;
    }
}
