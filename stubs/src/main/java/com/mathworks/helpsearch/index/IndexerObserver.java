// Stand-in for the maker's documentation search library: hears how the indexer goes through the pages of a
// product's documentation.
package com.mathworks.helpsearch.index;

public interface IndexerObserver<T> {
    void indexingStarted();

    void startDocument(DocumentTracker<T> documentTracker);

    void parsedDocument(DocumentTracker<T> documentTracker);

    void createdIndexDocument(DocumentTracker<T> documentTracker);

    void endDocument(DocumentTracker<T> documentTracker);

    void indexingFinished();
}
