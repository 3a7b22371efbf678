/*
 * Publishes feature data, under the id matlab.debug.executionarrow, listing which document lines
 * are top-of-stack, in-stack or exiting-stack. The constructor creates a
 * MatlabExecutionDisplayAdapter for the file named by the document's unique id and pushes an
 * initial update. It then recomputes the data whenever the adapter asks for a repaint or the
 * document changes. dispose detaches both listeners and disposes the adapter.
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

/**
 *
 * EditorFeature that updates featureData with the appropriate execution
 * arrow values when the Document is created and whenever it changes.
 *
 */
public class ExecutionArrowFeature extends EditorFeature
{

    private String fFileName = "";
    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private ExecutionDisplayAdapter.RepaintListener fRepaintListener;
    private MatlabExecutionDisplayAdapter fDisplayAdaptor;
    /**
     * Created during field initialization, before the constructor body runs. This works because
     * changed() reads fDisplayAdaptor only when it fires, by which time the adapter has been set.
     */
    private final Document.DocumentListener fDocumentChangeListener = createDocumentChangeListener();

    public ExecutionArrowFeature(EditorDataServiceBroadcast broadcast, Document document)
    {
        fEditorDataServiceBroadcast = broadcast;
        fDocument = document;
        // The adapter is created and the first update is published before the document listener is
        // registered.
        initializeExecutionArrowListener(fDocument);
        fDocument.addDocumentChangeListener(fDocumentChangeListener);
    }

    /**
     * Rescans every line of the document as it is now, so added or removed lines are reflected
     * after each change.
     */
    void updateExecutionArrowData(MatlabExecutionDisplayAdapter displayAdaptor)
    {
        Map<String, Object> executionArrowData = getExecutionArrowData(displayAdaptor, fDocument.getNumberOfLines());
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), executionArrowData);
    }

    public static Map<String, Object> getExecutionArrowData(MatlabExecutionDisplayAdapter displayAdaptor, int numberOfLines)
    {
        final List<Integer> topOfStack = new ArrayList<Integer>();
        final List<Integer> inStack = new ArrayList<Integer>();
        final List<Integer> exitingStack = new ArrayList<Integer>();
        for (int oneBasedLine = 1; oneBasedLine <= numberOfLines; oneBasedLine++) {
            Collection<LineDebugState> state = displayAdaptor.getLineDebugState(oneBasedLine);
            int zeroBasedLine = oneBasedLine - 1;
            if (state.contains(LineDebugState.TOP_OF_STACK)) {
                topOfStack.add(zeroBasedLine);
            }
            if (state.contains(LineDebugState.IN_STACK)) {
                inStack.add(zeroBasedLine);
            }
            if (state.contains(LineDebugState.EXITING_STACK)) {
                exitingStack.add(zeroBasedLine);
            }
        }

        Map<String, Object> executionArrowData = new HashMap<String, Object>();
        executionArrowData.put(LineDebugState.TOP_OF_STACK.toString(), topOfStack);
        executionArrowData.put(LineDebugState.IN_STACK.toString(), inStack);
        executionArrowData.put(LineDebugState.EXITING_STACK.toString(), exitingStack);
        return executionArrowData;
    }

    public void initializeExecutionArrowListener(Document document)
    {
        // The document's unique id is used as the file path for the adapter.
        fFileName = document.getUniqueId();
        initializeExecutionAdaptor();

    }

    private void initializeExecutionAdaptor()
    {
        fDisplayAdaptor = new MatlabExecutionDisplayAdapter(new File(fFileName));
        fRepaintListener = createRepaintListener(fDisplayAdaptor);
        fDisplayAdaptor.addListener(fRepaintListener);
        // Publishes the arrow data immediately so that it exists before any repaint or change
        // event arrives.
        updateExecutionArrowData(fDisplayAdaptor);
    }

    /**
     * The listener keeps the adapter it was given, so it reports for that adapter even if the
     * field is reassigned.
     */
    private ExecutionDisplayAdapter.RepaintListener createRepaintListener(final MatlabExecutionDisplayAdapter displayAdapter) {
        return new ExecutionDisplayAdapter.RepaintListener() {
            public void repaintNeeded() {
                updateExecutionArrowData(displayAdapter);
            }
        };
    }


    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener(){
            public void changed() {
                updateExecutionArrowData(fDisplayAdaptor);
            }
        };
    }

    @Override
    public String getFeatureId()
    {
        return "matlab.debug.executionarrow";
    }

    public void dispose()
    {
        // Both the listener removal and the adapter disposal are skipped when no adapter was
        // created.
        if (fDisplayAdaptor != null) {
            fDisplayAdaptor.removeListener(fRepaintListener);
            fDisplayAdaptor.dispose();
        }
        fDocument.removeDocumentChangeListener(fDocumentChangeListener);
    }

}
