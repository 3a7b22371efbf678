/*
 * Publishes which document lines carry debug execution arrows (top of stack, in stack and exiting
 * stack) to the editor data service under "matlab.debug.executionarrow". At construction it builds
 * a MatlabExecutionDisplayAdapter for the file named by the document's unique id and sends the
 * current data at once. After that it resends whenever the adapter asks for a repaint or the
 * document changes, and each send rescans every line through the adapter. dispose detaches both
 * listeners and disposes the adapter.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.debug.LineDebugState;
import com.mathworks.mde.editor.MatlabExecutionDisplayAdapter;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionArrowFeature extends EditorFeature {
    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    /**
     * The document's unique id, used as the path of the adapter's File.
     */
    private String fFileName = "";
    private ExecutionDisplayAdapter.RepaintListener fRepaintListener;
    private MatlabExecutionDisplayAdapter fDisplayAdaptor;
    /**
     * Built in the field initialiser before the constructor body runs; it reads fDisplayAdaptor
     * only when it fires, and it is registered only after the constructor has set the adapter.
     */
    private final Document.DocumentListener fDocumentChangeListener = createDocumentChangeListener();

    public ExecutionArrowFeature(final EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        fDocument = document;

        initializeExecutionArrowListener(fDocument);
        fDocument.addDocumentChangeListener(fDocumentChangeListener);
    }

    void updateExecutionArrowData(MatlabExecutionDisplayAdapter executionDisplayAdapter){
        // Uses the current line count, so edits that add or remove lines change the range that is
        // scanned.
        Map<String, Object> executionArrowData = getExecutionArrowData(executionDisplayAdapter, fDocument.getNumberOfLines());
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), executionArrowData);
    }

    public static Map<String, Object> getExecutionArrowData(MatlabExecutionDisplayAdapter executionDisplayAdapter, int numberOfLines){
        List<Integer> topOfStack = new ArrayList<>();
        List<Integer> inStack = new ArrayList<>();
        List<Integer> exitingStack = new ArrayList<>();

        for (int i = 1; i <= numberOfLines; i++) {
            Collection<LineDebugState> states = executionDisplayAdapter.getLineDebugState(i);
            // EDS zero-bases the line numbers
            int lineNumber = i - 1;

            if (states.contains(LineDebugState.TOP_OF_STACK)) {
                topOfStack.add(lineNumber);
            }
            if (states.contains(LineDebugState.IN_STACK)) {
                inStack.add(lineNumber);
            }

            if (states.contains(LineDebugState.EXITING_STACK)) {
                exitingStack.add(lineNumber);
            }
        }

        Map<String, Object> data = new HashMap<>();

        data.put(LineDebugState.TOP_OF_STACK.toString(), topOfStack);
        data.put(LineDebugState.IN_STACK.toString(), inStack);
        data.put(LineDebugState.EXITING_STACK.toString(), exitingStack);

        return data;
    }

    public void initializeExecutionArrowListener(Document document) {
        fFileName = document.getUniqueId();
        initializeExecutionAdaptor();
    }

    private void initializeExecutionAdaptor() {
        fDisplayAdaptor = new MatlabExecutionDisplayAdapter(new File(fFileName));
        fRepaintListener = createRepaintListener(fDisplayAdaptor);
        fDisplayAdaptor.addListener(fRepaintListener);
        // Sends the initial state right away so the client does not wait for the first repaint or
        // edit.
        updateExecutionArrowData(fDisplayAdaptor);
    }

    private ExecutionDisplayAdapter.RepaintListener createRepaintListener(final MatlabExecutionDisplayAdapter displayAdapter){
        return new ExecutionDisplayAdapter.RepaintListener() {
            @Override
            public void repaintNeeded() {
                updateExecutionArrowData(displayAdapter);
            }
        };
    }

    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                // Resent on every edit so the lists cover the document's new line count.
                updateExecutionArrowData(fDisplayAdaptor);
            }
        };
    }

    @Override
    public String getFeatureId() {
        return "matlab.debug.executionarrow";
    }

    @Override
    public void dispose() {
        if (fDisplayAdaptor != null){
            // Detaching the repaint listener first stops further updateExecutionArrowData calls
            // from this adapter before it is disposed.
            fDisplayAdaptor.removeListener(fRepaintListener);
            fDisplayAdaptor.dispose();
        }

        // Removed so that later edits to the document no longer trigger sends.
        fDocument.removeDocumentChangeListener(fDocumentChangeListener);
    }
}
