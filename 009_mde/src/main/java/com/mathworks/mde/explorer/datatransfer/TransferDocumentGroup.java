/*
 * Pairs the documents being transferred with the list they came from, which may be null when only
 * files were available. The documents are copied on entry and again on every getDocuments call, so
 * callers never share the stored list.
 */
package com.mathworks.mde.explorer.datatransfer;

import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;

import java.util.List;
import java.util.Vector;

public class TransferDocumentGroup
{
    private final List<Document> fDocuments;
    private final DocumentList fSourceList;

    public TransferDocumentGroup(DocumentList iSourceList, List<Document> iDocuments)
    {
        fSourceList = iSourceList;

        // Keep a shallow copy of the list.
        fDocuments = new Vector<Document>(iDocuments);
    }

    public List<Document> getDocuments()
    {
        return new Vector<Document>(fDocuments);
    }

    public DocumentList getSourceList()
    {
        return fSourceList;
    }
}
