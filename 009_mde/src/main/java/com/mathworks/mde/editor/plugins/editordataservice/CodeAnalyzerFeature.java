/*
 * Runs the Code Analyzer over the document text and broadcasts its messages, extended help texts
 * keyed by message tag, and the document state. Analysis reruns on three triggers: a text change,
 * a file path change that also reselects the content type, and a change of the active Code
 * Analyzer configuration. The content type switches to an embedded-outputs configuration for
 * live-script files and the default otherwise. Each message becomes a plain map with zero-based
 * line and start column. dispose removes all three listeners.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mlwidgets.text.mcode.MatlabDocUtils;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.Document.DocumentListener;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.widgets.text.mcode.CodeAnalyzerUtilities;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLint.AutoFixChange;
import com.mathworks.widgets.text.mcode.MLint.CodeAnalyzerContentType;
import com.mathworks.widgets.text.mcode.MLint.DefaultCodeAnalyzerContentType;
import com.mathworks.widgets.text.mcode.MLint.Message;
import com.mathworks.widgets.text.mcode.MLint.MessageDefinition;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

public class CodeAnalyzerFeature extends EditorFeature {

    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * the constructor registers them.
     */
    private final Document.DocumentListener fDocumentChangeListener = createDocumentChangeListener();
    private final Document.FilepathListener fFilepathChangeListener = createFilepathChangeListener();
    private final ChangeListener fMLintConfigListener = createMLintConfigChangeListener();
    /**
     * Not final: the file path listener replaces it before re-running analysis.
     */
    private CodeAnalyzerContentType fMessageType;

    /**
     * Registers listeners and picks the content type but sends no data; the first broadcast waits
     * for one of the three triggers.
     */
    public CodeAnalyzerFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        fDocument = document;
        fDocument.addDocumentChangeListener(fDocumentChangeListener);
        fDocument.addFilepathChangeListener(fFilepathChangeListener);
        fMessageType = getMessageTypeFromDocumentContent();
        MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);
    }

    public void updateMessages() {
        final String mlText = fDocument.getText();
        final int version = fDocument.getState();
        final String filePath = fDocument.getFilename();
        final boolean isRealFileBased = getIsRealFileBased();
        // Empty defaults are what gets sent when the text is empty or message conversion throws.
        List<Map<String, Object>> messages = Collections.emptyList();
        Map<String, String> extendedHelpMessages = Collections.emptyMap();
        Map<String, Object> messageData = new HashMap<String, Object>();
        if (!mlText.isEmpty()) {
            try {
                // Documents without a location are analyzed with a null path.
                String pathname = isRealFileBased ? filePath : null;
                List<MLint.Message> normalMessages = getCodeAnalyzerMessages(mlText, pathname);
                messages = createCodeAnalyzerMessages(normalMessages);
                extendedHelpMessages = createExtendedHelpMessageMap(normalMessages);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        messageData.put("messages", messages);
        messageData.put("extendedHelpMessageMap", extendedHelpMessages);
        // The version travels inside the payload under "documentState" rather than as a separate
        // argument.
        messageData.put("documentState", version);
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), messageData);
    }

    private boolean getIsRealFileBased() {
        // A document counts as file based only when its location string is non-empty.
        return fDocument.getLocation().isEmpty() == false;
    }

    private CodeAnalyzerContentType getMessageTypeFromDocumentContent() {
        String filePath = fDocument.getFilepath();
        boolean isRealFileBased = getIsRealFileBased();
        CodeAnalyzerContentType messageType;
        // Embedded outputs are chosen for a file-based path with the live-script extension that is
        // not a plain-text live script, or for any path with that extension when not file based; a
        // null path always gets the default.
        if (filePath != null && ((isRealFileBased && MlxFileUtils.isMlxExtensionFile(filePath) && !MlxFileUtils.isPlainTextMlx(new File(filePath))) || (!isRealFileBased && MlxFileUtils.isMlxExtensionFile(filePath)))) {
            messageType = new EmbeddedOutputConfiguration();
        } else {
            messageType = new DefaultCodeAnalyzerContentType();
        }
        return messageType;
    }

    /**
     * Analyzes with the active configuration and current content type, hands the list to
     * modifyMessages, then returns that same list.
     */
    public List<Message> getCodeAnalyzerMessages(String mlText, String filePath) throws BadLocationException {
        final List<Message> messages = MLint.getMessagesUsingMainThread(mlText, filePath, MLintPrefsUtils.getActiveConfiguration(), fMessageType);
        CodeAnalyzerUtilities.modifyMessages(mlText, messages);
        return messages;
    }

    private static class EmbeddedOutputConfiguration extends DefaultCodeAnalyzerContentType  {
        EmbeddedOutputConfiguration() {
            // Same as the default content type but constructed with a true flag and the
            // "embeddedOutputs" name.
            super(true, "embeddedOutputs");
        }
    }

    private DocumentListener createDocumentChangeListener() {
        return new DocumentListener() {
            @Override
            public void changed() {
                updateMessages();
            }
        };
    }

    private Document.FilepathListener createFilepathChangeListener() {
        return new Document.FilepathListener() {
            @Override
            public void changed() {
                // The type is reselected first so the rerun uses the type matching the new path.
                fMessageType = getMessageTypeFromDocumentContent();
                updateMessages();
            }
        };
    }

    private ChangeListener createMLintConfigChangeListener() {
        return new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                updateMessages();
            }
        };
    }

    private static List<Map<String, Object>> createCodeAnalyzerMessages(List<Message> messages) throws BadLocationException {
        List<Map<String, Object>> messageList = new ArrayList<Map<String, Object>>();
        for (Message message : messages) {
                messageList.add(createCodeAnalyzerMessage(message.getMessage(),
                        message.getSeverity(),
                        message.getLineNumber() - 1,
                        message.getStartColumn() - 1,
                        message.getEndColumn(),
                        message.hasAutoFix() ? message.getAutoFixMessage() : null,
                        message.hasAutoFix() ? message.getAutoFixChanges() : null,
                        message.getTag()));
        }
        return messageList;
    }

    /**
     * One entry per distinct tag, the first occurrence wins; tags with no definition or no
     * extended help are left out.
     */
    private static Map<String, String> createExtendedHelpMessageMap(List<Message> messages) {
        Map<String, String> extendedHelpMessageMap = new HashMap<String, String>();
        for(Message message : messages) {
            String tag = message.getTag();
            MessageDefinition messageDefinition = MLint.getMessageDefinition(tag);
            if(!extendedHelpMessageMap.containsKey(tag) && messageDefinition != null && MatlabDocUtils.hasExtendedHelp(messageDefinition)) {
                String extendedHelpMessage = MatlabDocUtils.getExtendedHelp(messageDefinition);
                extendedHelpMessageMap.put(tag, extendedHelpMessage);
            }
        }
        return extendedHelpMessageMap;
    }

    /**
     * Builds the flat map each message is sent as, with one key per argument.
     */
    private static Map<String, Object> createCodeAnalyzerMessage(String message,
                                                                 int severity,
                                                                 int lineNumber,
                                                                 int startColumn,
                                                                 int endColumn,
                                                                 String autoFixMessage,
                                                                 List<AutoFixChange> autoFixChanges,
                                                                 String messageTag) {
        final Map<String, Object> codeAnalyzerMessage = new HashMap<String, Object>();
        codeAnalyzerMessage.put("message", message);
        codeAnalyzerMessage.put("severity", severity);
        codeAnalyzerMessage.put("lineNumber", lineNumber);
        codeAnalyzerMessage.put("startColumn", startColumn);
        codeAnalyzerMessage.put("endColumn", endColumn);
        codeAnalyzerMessage.put("autoFixMessage", autoFixMessage);
        codeAnalyzerMessage.put("autoFixChanges", autoFixChanges);
        codeAnalyzerMessage.put("messageTag", messageTag);
        return codeAnalyzerMessage;
    }

    /**
     * This ID tags every broadcast from updateMessages.
     */
    @Override
    public String getFeatureId() {
        return "matlab.code.codeanalyzer";
    }

    /**
     * Stops all three triggers; the feature no longer updates after this.
     */
    public void dispose() {
        fDocument.removeDocumentChangeListener(fDocumentChangeListener);
        fDocument.removeFilepathChangeListener(fFilepathChangeListener);
        MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);
    }
}
