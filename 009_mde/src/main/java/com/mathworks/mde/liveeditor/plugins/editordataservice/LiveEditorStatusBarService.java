/*
 * Keeps a live editor client's status bar showing the cursor position and the function around it,
 * under feature id "rtc.statusbar". Each document change schedules work on the Swing event thread
 * that rebuilds a plain BaseDocument copy of the text and the MTree parse. Client requests update
 * the cursor info and then the status text from that copy and tree. Until the first change has
 * built the copy, requests are not applied and the response asks the client to resend. The handler
 * and the event-thread task share client, fDocument and fTree.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.mde.editor.plugins.editordataservice.EDSDocumentUtils;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

class LiveEditorStatusBarService extends EditorFeature {

    LiveEditorStatusBarService(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        fEDSDocument = document;
        fEDSDocument.addDocumentChangeListener(fDocumentChangeListener);
        registerResponseHandler();
    }

    @Override
    public String getFeatureId() {
        return "rtc.statusbar";
    }

    private void registerResponseHandler() {
        FeatureResponse fResponseHandler = new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> data) {
                Map<String, Object> response = new HashMap<>();
                try {
                    // Any exception, a missing "editorId" included, is rethrown as
                    // IllegalStateException, so no response map is returned.
                    client = LiveEditorApplication.findLiveEditorClient(data.get(EDITOR_ID).toString());
                    if (client != null && fDocument != null) {
                        // get cursor location from client
                        client.getStatusBar().updateCursorPositionInfo(data);
                        // update the functions info
                        client.getStatusBar().setStatusBarTextToFunction(fTree, fDocument);
                    }
                } catch (Exception exception) {
                    throw new IllegalStateException(exception);
                }
                // The flag depends only on fDocument: with no copy built yet, resendRequest is
                // true even when the client was found; once built, it is false even for an unknown
                // editor id.
                if (fDocument == null) {
                    response.put("resendRequest", true);
                } else {
                    response.put("resendRequest", false);
                }
                return response;
            }
        };

        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), fResponseHandler);
    }

    private Document.DocumentListener createDocumentChangeListener() {
       return new Document.DocumentListener() {
            @Override
            public void changed() {
                // Deferred to the Swing event thread. If no request has set client yet, the copy
                // is still rebuilt but no status text is refreshed.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateMTree();
                            if (client != null && client.getStatusBar() != null) {
                                client.getStatusBar().setStatusBarTextToFunction(fTree, fDocument);
                            }
                        } catch (Exception e) {
                            // Failures are printed rather than thrown, so later document changes
                            // still trigger rebuilds.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    private void updateMTree() throws BadLocationException {
        // The BaseDocument below is created for the DefaultMKit kit class.
        Class<?> kitClass = new DefaultMKit().getClass();

        String text = fEDSDocument.getText();

        // A fresh document is built on every change, and the whole text is inserted at offset 0,
        // so the copy always matches the full current text.
        fDocument = new BaseDocument(kitClass, false);
        fDocument.insertString(0, text, null);

        // The tree comes from EDSDocumentUtils, whose cached entry for this document dispose
        // removes.
        fTree = EDSDocumentUtils.getMTree(fEDSDocument);
    }

    public void dispose() {
        // Clears this document's entry from the EDSDocumentUtils cache used by updateMTree.
        EDSDocumentUtils.removeFromCache(fEDSDocument);
    }

    private LiveEditorClient client;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final Document fEDSDocument;
    /**
     * Initialized before the constructor body runs, so the constructor can register it.
     */
    private final Document.DocumentListener fDocumentChangeListener = createDocumentChangeListener();
    private BaseDocument fDocument;
    private MTree fTree;
    private static final String EDITOR_ID = "editorId";
}
