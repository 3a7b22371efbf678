/*
 * Caches one parsed MTree per Document, together with the document state it was parsed at, in
 * WeakHashMaps, so entries can drop once a Document is otherwise unreferenced. getMTree reparses
 * only when no tree is cached or the state has changed. removeFromCache drops the tree, so the
 * next request reparses.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Utilities class related to Document objects provided by EditorDataService
 */
public class EDSDocumentUtils {

    private static final Map<Document, MTree> CACHED_DOCUMENT_MAP = new WeakHashMap<>();
    private static final Map<Document, Integer> CURRENT_DOCUMENT_STATE_MAP = new WeakHashMap<>();

    private static synchronized void updateCachedTreeMap(Document document) {

        MTree tree = MTree.parse(document.getText());

        CACHED_DOCUMENT_MAP.put(document, tree);
        CURRENT_DOCUMENT_STATE_MAP.put(document, document.getState());
    }

    public static synchronized MTree getMTree(Document callerDocument) {

        // Example: a tree cached at state 7 is reused while getState() returns 7; after an edit
        // makes it 8, the text is reparsed and 8 is stored.
        if (!CACHED_DOCUMENT_MAP.containsKey(callerDocument) ||
            (callerDocument.getState() != CURRENT_DOCUMENT_STATE_MAP.get(callerDocument))) {

            updateCachedTreeMap(callerDocument);
        }

        return CACHED_DOCUMENT_MAP.get(callerDocument);
    }

    public static synchronized void removeFromCache(Document callerDocument) {

        if (CACHED_DOCUMENT_MAP.containsKey(callerDocument)) {
            CACHED_DOCUMENT_MAP.remove(callerDocument);
        }
    }
}
