package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.editor.EditorVariableHighlightingStatusInfoProvider;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorStatusBar;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.variables.VariableStatusBarUtils;

import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Feature to provide EditorDataService support for MCode variable highlighting
 * in the status bar.
 * 
 */
public class VariableHighlightStatusBarFeature extends EditorFeature {
    
    static {
        // Runs once when the class loads, so the provider is installed before any handler below
        // calls VariableStatusBarUtils.statusCanBeChanged.
        VariableStatusBarUtils.setStatusInfoProvider(new EditorVariableHighlightingStatusInfoProvider());
    }
    
    /**
     * The last text set for the status bar
     */
    private String fLastStatusMessage = "";

    /**
     * Constructs an instance of this EditorFeature and registers its
     * response handler with the provided broadcast.
     * @param broadcast the broadcast on which to register the feature
     * response handler.
     */
    public VariableHighlightStatusBarFeature(
            EditorDataServiceBroadcast broadcast) {
        super();
        EditorFeature.FeatureResponse featureResponse = 
                createFeatureResponse();
        // The handler is registered under getFeatureId(); messages carrying any other feature id
        // never reach it.
        broadcast.registerFeatureResponseHandler(
                getFeatureId(), featureResponse);
    }

    /**
     * Returns an EditorFeature.FeatureResponse that replaces the status text
     * with the statusBarText field of the supplied object
     * @return the response handler for this feature
     */
    private EditorFeature.FeatureResponse createFeatureResponse() {
        return new EditorFeature.FeatureResponse() {

            @Override
            public Map<String,Object> handle(
                    final Map<String, Object> val) {
                // Both keys are required, because a missing value makes toString() throw a
                // NullPointerException.
                String editorId = val.get("editorId").toString();
                String statusText = val.get("statusBarText").toString();
                final LiveEditorClient client = LiveEditorApplication.findLiveEditorClient(editorId);
                // No live editor client matches the id, so the message is dropped.
                if (client == null) {
                    return null;
                }
                final LiveEditorStatusBar statusBar = client.getStatusBar();
                final String docText = statusBar.getText();
                // The decision rests on the bar's current text and the last text this feature set;
                // when it is refused, fLastStatusMessage keeps its old value.
                if (!VariableStatusBarUtils.statusCanBeChanged(docText, fLastStatusMessage)) {
                    return null;
                }
                // The field is updated before the Runnable is queued, and run() reads it when it
                // executes, so if a newer message arrives first the bar shows the newest text.
                fLastStatusMessage = statusText;
                if (!fLastStatusMessage.equals(docText)) {
                    // Swing components are updated on the event dispatch thread; the equality
                    // check above skips a redundant update.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            statusBar.setText(fLastStatusMessage);
                        }
                    });
                }
                // The handler never returns a response payload.
                return null;
            }
        };
    }

    @Override
    public String getFeatureId() {
        // The sender must use this exact id for its messages to reach the handler.
        return "matlab.variablehighlight.statusbar";
    }
}
