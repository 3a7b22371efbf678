/*
 * Publishes Code Analyzer messages for one editor document to the broadcast under the id
 * "matlab.code.codeanalyzer". The constructor attaches a change listener, so every document change
 * reruns updateMessages. That method reads the text and state, asks MLint for messages, turns each
 * message into a string-keyed map, collects extended help per message tag, and sends both
 * collections tagged with the state. The content type handed to MLint is chosen once, at
 * construction, from the document id: .mlx ids get the embedded-output type unless they name a
 * real file holding plain-text mlx. dispose detaches the listener.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mlwidgets.text.mcode.MatlabDocUtils;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.widgets.text.mcode.CodeAnalyzerUtilities;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

/**
 * 
 * This class is intended to create a CodeAnalyzerFeature that
 * can be attached to the EditorDataService framework.
 * 
 */

public class CodeAnalyzerFeature extends EditorFeature {

    private final Document fDocument;
    private final Document.DocumentListener fDocumentChangeListener;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    /**
     * True only when the document id named an existing file at construction; it decides whether
     * the id goes to MLint as a file name and how .mlx ids are classified.
     */
    private boolean isRealFileBased;
    /**
     * Fixed at construction; every later analysis of this document uses the same content type.
     */
    private MLint.CodeAnalyzerContentType fMessageType;

    public CodeAnalyzerFeature(final EditorDataServiceBroadcast broadcast,
            final Document document) {
        fDocumentChangeListener = createDocumentChangeListener();
        isRealFileBased = false;
        fEditorDataServiceBroadcast = broadcast;
        fDocument = document;
        // Must run before the content type is chosen, because getMessageTypeFromDocumentContent
        // reads this field; left at false, an existing plain-text .mlx file would get the
        // embedded-output type.
        isRealFileBased = isRealFileBased(fDocument.getUniqueId());
        fDocument.addDocumentChangeListener(fDocumentChangeListener);
        fMessageType = getMessageTypeFromDocumentContent(fDocument);
    }

    public void updateMessages() {
        final String matlabCode = fDocument.getText();
        // Text and state are read together, so the published messages carry the state of the text
        // they were computed from.
        final int documentState = fDocument.getState();

        List<Map<String, Object>> messages = Collections.emptyList();
        Map<String, String> extendedHelpMessages = Collections.emptyMap();
        
        //arg for getting Code Analyzer messages - null if document is not real file backed
        String realFileName = null;
        
        final Map<String, Object> map = new HashMap<String, Object>();
        // Empty text skips analysis but still broadcasts empty collections, which replaces any
        // earlier messages for this document.
        if(!matlabCode.isEmpty()){
            try {
                realFileName = isRealFileBased ? fDocument.getUniqueId() : null;
                List<MLint.Message> coreMessages = getCodeAnalyzerMessages(matlabCode, realFileName);
                messages = createCodeAnalyzerMessages(coreMessages);
                extendedHelpMessages = createExtendedHelpMessageMap(coreMessages);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        
        map.put("messages", messages);
        map.put("extendedHelpMessageMap", extendedHelpMessages);
 
        // Clients receive two keys: "messages" with one map per message, and
        // "extendedHelpMessageMap" keyed by message tag.
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), map, documentState);
        
    }

    /**
     * A null id is never a file; any other id is treated as a path and counts only if something
     * exists there now.
     */
    private static boolean isRealFileBased(final String documentID) {
        if (documentID == null) {
            return false;
        }

        return new File(documentID).exists();
    }

    private MLint.CodeAnalyzerContentType getMessageTypeFromDocumentContent(
            final Document document) {

        final String documentID = document.getUniqueId();
        // The embedded-output type applies to an .mlx id that is either not a real file, or a real
        // file whose content is not plain-text mlx. For example, an existing binary a.mlx or a
        // nonexistent b.mlx gets it, while an existing plain-text c.mlx or any .m id gets the
        // default type.
        if (documentID != null
                && ((isRealFileBased && MlxFileUtils.isMlxExtensionFile(documentID) && !MlxFileUtils
                        .isPlainTextMlx(new File(documentID))) || (!isRealFileBased && MlxFileUtils
                        .isMlxExtensionFile(documentID)))) {
            return new EmbeddedOutputConfiguration();
        } else {
            return new MLint.DefaultCodeAnalyzerContentType();
        }
    }

    /*
     * Content type used for Live Script documents, passing "embeddedOutputs"
     * to Code Analyzer.
     */

    private static class EmbeddedOutputConfiguration extends MLint.DefaultCodeAnalyzerContentType {

        EmbeddedOutputConfiguration() {
            super(true, "embeddedOutputs");
        }
    }

    /**
     * Runs MLint through the main thread with an empty configuration and this feature's content
     * type, passing a null id for documents without a real file. CodeAnalyzerUtilities then
     * adjusts the list against the code, and that same list is returned.
     */
    public List<MLint.Message> getCodeAnalyzerMessages(final String code, final String id)
            throws BadLocationException {
        List<MLint.Message> messages = MLint.getMessagesUsingMainThread(code, id,
                MLintConfiguration.createEmpty(), fMessageType);
        CodeAnalyzerUtilities.modifyMessages(code, messages);
        return messages;
    }

    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                updateMessages();
            }
        };
    }

    private static List<Map<String, Object>> createCodeAnalyzerMessages(
            final List<MLint.Message> coreMessages) throws BadLocationException {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        Map<String, Object> message = null;

        for (MLint.Message coreMessage : coreMessages) {
            // The auto-fix message and changes are null for messages with no auto-fix.
            message = createCodeAnalyzerMessage(coreMessage.getMessage(),
                    coreMessage.getSeverity(), coreMessage.getLineNumber() - 1,
                    coreMessage.getStartColumn() - 1,
                    coreMessage.getEndColumn(),
                    coreMessage.hasAutoFix() ? coreMessage.getAutoFixMessage() : null,
                    coreMessage.hasAutoFix() ? coreMessage.getAutoFixChanges() : null,
                    coreMessage.getTag());
            messages.add(message);
        }

        return messages;
    }

    /**
     * Keeps one entry per distinct tag and skips tags that have no definition or no extended help.
     * For tags A, A, B where only A has help, the result is {A: help of A}, looked up once.
     */
    private static Map<String, String> createExtendedHelpMessageMap(
            final List<MLint.Message> coreMessages) {
        Map<String, String> extendedHelpMessageMap = new HashMap<String, String>();
        String messageTag;

        for (MLint.Message coreMessage : coreMessages) {
            messageTag = coreMessage.getTag();
            MLint.MessageDefinition messageDefinition = MLint
                    .getMessageDefinition(messageTag);
            if (extendedHelpMessageMap.containsKey(messageTag)
                    || messageDefinition == null
                    || !MatlabDocUtils.hasExtendedHelp(messageDefinition)) {
                continue;
            }
            extendedHelpMessageMap
                    .put(messageTag, MatlabDocUtils.getExtendedHelp(messageDefinition));
        }

        return extendedHelpMessageMap;
    }

    /**
     * Severity and positions are stored as boxed Integers; null auto-fix values are stored as null
     * entries.
     */
    private static Map<String, Object> createCodeAnalyzerMessage(
            final String message, final int severity, final int lineNumber,
            final int startColumn, final int endColumn,
            final String autoFixMessage, final List<MLint.AutoFixChange> autoFixChanges,
            final String messageTag) {
        Map<String, Object> messageMap = new HashMap<String, Object>();
        messageMap.put("message", message);
        messageMap.put("severity", severity);
        messageMap.put("lineNumber", lineNumber);
        messageMap.put("startColumn", startColumn);
        messageMap.put("endColumn", endColumn);
        messageMap.put("autoFixMessage", autoFixMessage);
        messageMap.put("autoFixChanges", autoFixChanges);
        messageMap.put("messageTag", messageTag);

        return messageMap;
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.codeanalyzer";
    }

    @Override
    public void dispose() {
        // After this call, document changes no longer trigger analysis or broadcasts from this
        // feature.
        fDocument.removeDocumentChangeListener(fDocumentChangeListener);
    }

}
