package com.mathworks.mde.editor.plugins.editordataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataService;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The editor data features that the providers register answer on their document's channels, with the engine's
 * answers (code analyzer, parse tree, which, completions) played here.
 */
public class EditorDataServiceTest {
    private final MessageService fService = MessageServiceFactory.getMessageService();

    /** The messages that the channel will carry. */
    private BlockingQueue<Object> listen(String channel) {
        BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
        fService.subscribe(channel, message -> queue.add(message.getData()));
        return queue;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> next(BlockingQueue<Object> queue) throws Exception {
        Object message = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message", message);
        return (Map<String, Object>) message;
    }

    private Map<String, Object> request(Document doc, String featureId, Object... keysAndValues) throws Exception {
        BlockingQueue<Object> answers = listen(EditorDataServiceBroadcast.channel(doc, "response/", featureId));
        Map<String, Object> request = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        fService.publish(EditorDataServiceBroadcast.channel(doc, "request/", featureId), request);
        return next(answers);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void featuresAnswerOnTheirChannels() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        File myfun = File.createTempFile("myfun", ".m");
        Files.write(myfun.toPath(), "function y = myfun(a, b)\ny = a + b;\n".getBytes(StandardCharsets.UTF_8));
        Matlab.setScript(call -> {
            switch (call.command) {
                case "mlint": return "L 1 (C 1-5): NOPRT: Terminate statement with semicolon to suppress output.\n";
                case "mtree": return "EQUALS 1 3\n  ID 1 1 VARIABLE 1 x\n  EXPR 1 5 1\nEQUALS 2 3\n  ID 2 1 VARIABLE 2 y\n  ID 2 5 VARIABLE 1 x\n";
                case "which": return call.args.get(0).equals("myfun") ? myfun.getPath() : "";
                case "getJSONCompletions": return "{\"finalCompletions\":[\"plot\"]}";
                default: return null;
            }
        });
        try {
            Document doc = new Document("doc1", "/tmp/work/script.m", "");
            BlockingQueue<Object> analysis = listen(EditorDataServiceBroadcast.channel(doc, "", "matlab.code.codeanalyzer"));
            BlockingQueue<Object> variables = listen(EditorDataServiceBroadcast.channel(doc, "", "matlab.code.variables"));
            BlockingQueue<Object> busy = listen("/editor/busy-idle-state-change");
            assertEquals(5, EditorDataService.open(doc).size());

            doc.setText("x = 1\ny = x");
            Map<String, Object> data = (Map<String, Object>) next(analysis).get("data");
            Map<String, Object> message = ((List<Map<String, Object>>) data.get("messages")).get(0);
            assertEquals("NOPRT", message.get("messageTag"));
            assertEquals(0, message.get("lineNumber"));
            assertEquals(0, message.get("startColumn"));
            assertEquals(5, message.get("endColumn"));
            Map<String, Object> highlights = next(variables);
            assertEquals(1, highlights.get("documentState"));
            Map<String, Object> byName = (Map<String, Object>) highlights.get("data");
            assertEquals(2, ((List<List<Object>>) byName.get("x")).get(0).size());
            assertEquals(1, ((List<List<Object>>) byName.get("y")).get(0).size());

            assertEquals("y = myfun(a, b)", request(doc, "code.functionhints", "content", "z = myfun(3, ").get("functionHintsResults"));
            assertFalse("code that calls nothing has no hints",
                        request(doc, "code.functionhints", "content", "z = 3").containsKey("functionHintsResults"));

            Map<String, Object> completions = request(doc, "matlab.code.tabcompletion", "document", "pl", "cursor", 2.0, "requestId", "r1");
            assertEquals("{\"finalCompletions\":[\"plot\"]}", completions.get("results"));
            assertEquals("r1", completions.get("requestId"));

            MatlabBusyIdleStateManager.getInstance().stateChanged(new MLExecutionEvent(this, 0, 10));
            assertEquals(Boolean.TRUE, next(busy).get("isBusy"));
            MatlabBusyIdleStateManager.getInstance().stateChanged(new MLExecutionEvent(this, 0, -1));
            assertEquals(Boolean.FALSE, next(busy).get("isBusy"));

            MatlabExecutionService execution = new MatlabExecutionService();
            Matlab.clearCalls();
            fService.publish("/editor/executionservice/executionEval", "disp(1)");
            Matlab.waitForEngine();
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("disp(1)"));
            execution.dispose();
            EditorDataService.close(doc);
        } finally {
            Matlab.setScript(null);
        }
    }
}
