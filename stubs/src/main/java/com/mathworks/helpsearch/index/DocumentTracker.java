// Stand-in for the maker's documentation search library: what became of one page while it was indexed: the
// index documents made of it (each its fields' text), or why none was made.
package com.mathworks.helpsearch.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentTracker<T> {
    private final DocumentationDocument fDocument;
    private final List<Map<T, String>> fIndexDocuments = new ArrayList<Map<T, String>>();
    private String fFailureMessage = "";

    public DocumentTracker(DocumentationDocument document) {
        fDocument = document;
    }

    public DocumentationDocument getDocumentationDocument() {
        return fDocument;
    }

    public List<Map<T, String>> getIndexDocuments() {
        return fIndexDocuments;
    }

    public void addIndexDocument(Map<T, String> fields) {
        fIndexDocuments.add(fields);
    }

    public String getFailureMessage() {
        return fFailureMessage;
    }

    public void setFailureMessage(String message) {
        fFailureMessage = message;
    }
}
