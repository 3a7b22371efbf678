// Stand-in for the maker's help library: goes through a product's documentation from its first page
// (index.html) along the links between its pages, and makes an index document of each page that has a title,
// telling the observer each step.
package com.mathworks.help.helpui.search.index;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.html.FileUrl;
import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.search.SearchField;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DocCenterProductCrawler {
    private DocCenterProductCrawler() {
    }

    public static void crawl(File docRoot, DocConfig<FileUrl> config, DocProduct product, boolean devEnv,
                             IndexerObserver<SearchField> observer) {
        File folder = new File(docRoot, product.getShortName());
        DocCenterDomAdapter adapter = new DocCenterDomAdapter(devEnv);
        LocaleFileLocator locator = new LocaleFileLocator(config.getDocumentationSet().getLanguage().getLocale());
        Deque<String> toVisit = new ArrayDeque<String>(Collections.singleton(product.getLandingPage()));
        Set<String> seen = new HashSet<String>(toVisit);
        observer.indexingStarted();
        while (!toVisit.isEmpty()) {
            String path = toVisit.poll();
            String html;
            try {
                html = new String(Files.readAllBytes(locator.locate(new File(folder, path)).toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                DocumentTracker<SearchField> tracker = new DocumentTracker<SearchField>(new DocumentationDocument(path, Collections.<String>emptyList()));
                observer.startDocument(tracker);
                tracker.setFailureMessage("The page cannot be read: " + e.getMessage());
                observer.endDocument(tracker);
                continue;
            }
            DocumentTracker<SearchField> tracker = new DocumentTracker<SearchField>(new DocumentationDocument(path, adapter.getLinks(path, html)));
            observer.startDocument(tracker);
            Map<SearchField, String> fields = adapter.getFields(product.getDisplayName(), path, html);
            observer.parsedDocument(tracker);
            if (fields.get(DocSearchField.TITLE).isEmpty()) {
                tracker.setFailureMessage("The page has no title.");
            } else {
                tracker.addIndexDocument(fields);
                observer.createdIndexDocument(tracker);
            }
            observer.endDocument(tracker);
            for (String link : tracker.getDocumentationDocument().getLinks()) {
                if (link.matches("(?i).*\\.html?") && !link.contains(":") && seen.add(link)) {
                    toVisit.add(link);
                }
            }
        }
        observer.indexingFinished();
    }
}
