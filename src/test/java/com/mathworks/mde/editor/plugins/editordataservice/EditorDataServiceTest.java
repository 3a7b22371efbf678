/*
 * Tests the editor data service over the page-side message service. Each test opens a Document
 * with EditorDataService and subscribes to feature channels built by
 * EditorDataServiceBroadcast.channel. It then either changes the text and waits for the pushed
 * message, or publishes a request map and waits for the answer on the matching response channel.
 * Engine calls get canned answers per command through Matlab.setScript, recorded calls show what
 * was sent, and every test clears the script in finally. Some tests also check that closing a
 * document stops further pushes.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.Node;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.services.Prefs;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataService;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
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
    /**
     * A single service instance, used both to publish requests and to subscribe to the features'
     * messages.
     */
    private final MessageService fService = MessageServiceFactory.getPageSide();

    /** The messages that the channel will carry. */
    private BlockingQueue<Object> listen(String channel) {
        BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
        // Each message's data is added to the queue as it arrives; the queue is the only link
        // between the handler and the test.
        fService.subscribe(channel, message -> queue.add(message.getData()));
        return queue;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> next(BlockingQueue<Object> queue) throws Exception {
        // Waits at most 10 seconds, then fails with "no message" instead of blocking forever.
        Object message = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message", message);
        return (Map<String, Object>) message;
    }

    private Map<String, Object> request(Document doc, String featureId, Object... keysAndValues) throws Exception {
        // Subscribes to the response channel before publishing, so an answer that comes back at
        // once is not missed.
        BlockingQueue<Object> answers = listen(EditorDataServiceBroadcast.channel(doc, "response/", featureId));
        Map<String, Object> request = new HashMap<String, Object>();
        // The arguments alternate between key and value; an odd count throws
        // ArrayIndexOutOfBoundsException.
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
        // Canned answers per command: one analyzer line, a parse-tree dump, a which that resolves
        // only myfun, and a completions JSON. Every other command gets null.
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
            // open returns one entry per registered feature, and 19 are expected.
            assertEquals(19, EditorDataService.open(doc).size());

            // Setting the text pushes analysis and variable messages without any request.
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

            // which resolves myfun to its file, and the hint is that file's declaration after
            // "function ": "y = myfun(a, b)".
            assertEquals("y = myfun(a, b)", request(doc, "code.functionhints", "content", "z = myfun(3, ").get("functionHintsResults"));
            assertFalse("code that calls nothing has no hints",
                        request(doc, "code.functionhints", "content", "z = 3").containsKey("functionHintsResults"));

            Map<String, Object> completions = request(doc, "matlab.code.tabcompletion", "document", "pl", "cursor", 2.0, "requestId", "r1");
            // The completions JSON comes back as a string, unparsed, and the request id is echoed.
            assertEquals("{\"finalCompletions\":[\"plot\"]}", completions.get("results"));
            assertEquals("r1", completions.get("requestId"));

            // An execution event with 10 as its last argument is reported as busy on the busy-idle
            // channel, and one with -1 as idle.
            MatlabBusyIdleStateManager.getInstance().stateChanged(new MLExecutionEvent(this, 0, 10));
            assertEquals(Boolean.TRUE, next(busy).get("isBusy"));
            MatlabBusyIdleStateManager.getInstance().stateChanged(new MLExecutionEvent(this, 0, -1));
            assertEquals(Boolean.FALSE, next(busy).get("isBusy"));

            // The service is created before the eval channel is published to, and disposed after
            // the call has been recorded.
            MatlabExecutionService execution = new MatlabExecutionService();
            Matlab.clearCalls();
            fService.publish("/editor/executionservice/executionEval", "disp(1)");
            Matlab.waitForEngine();
            // Drains events queued by the engine's handling before the recorded calls are read.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("disp(1)"));
            execution.dispose();
            EditorDataService.close(doc);
            doc.setText("z = 2");
            // Waits for any event that could still have pushed highlights for the changed text, so
            // that an empty queue shows that none was sent.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue("a closed document's highlights are no longer sent", variables.isEmpty());
        } finally {
            Matlab.setScript(null);
        }
    }

    /** The later features: parse tree, functions and file type follow the text; data tips, coding metadata, name
     *  suggestions, step-in and breakpoint-free evaluation answer requests with what the engine answers. */
    @Test
    @SuppressWarnings("unchecked")
    public void laterFeaturesAnswerOnTheirChannels() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // The dump declares myfun with output y and inputs a and b. datatipinfo is matched by
        // prefix because its command text carries the variable.
        Matlab.setScript(call -> {
            switch (call.command) {
                case "mtree": return "FUNCTION 1 1 myfun\n  ARGUMENTS 1 10\n    ID 1 10 VARIABLE 1 y\n    EQUALS 1 12\n"
                                   + "      ID 1 14 FUNCTION 2 myfun\n      ID 1 20 VARIABLE 3 a\n      ID 1 23 VARIABLE 4 b\n";
                case "getMetaData": return "{\"hint\":\"plot\"}";
                case "getNameSuggestion": return "plot";
                default: return call.command.startsWith("eval('datatipinfo") ? "x: 1x1 double\r\n" : null;
            }
        });
        // The data-tip preference is saved here and restored in finally, because the test switches
        // it.
        boolean dataTips = Prefs.getBooleanPref("EditorEnableDataTips", false);
        try {
            Document doc = new Document("doc2", "/tmp/work/myfun.m", "");
            BlockingQueue<Object> tree = listen(EditorDataServiceBroadcast.channel(doc, "", "matlab.code.mtree"));
            BlockingQueue<Object> functions = listen(EditorDataServiceBroadcast.channel(doc, "", "matlab.code.functions"));
            BlockingQueue<Object> fileType = listen(EditorDataServiceBroadcast.channel(doc, "", "matlab.code.filetype"));
            EditorDataService.open(doc);
            doc.setText("function y = myfun(a, b)\ny = a + b;\n");

            // The parse tree arrives as Node objects: the first is the function declaration, and
            // its first child is the variable y.
            List<Object> nodes = (List<Object>) ((Map<String, Object>) next(tree).get("data")).get("nodes");
            assertEquals("FunctionDeclarationNode", ((Node) nodes.get(0)).type);
            assertEquals("VariableNode", ((Node) nodes.get(0)).children.get(0).type);
            Map<String, Object> functionsData = (Map<String, Object>) next(functions).get("data");
            MatlabFunctionInfo myfun = ((List<MatlabFunctionInfo>) functionsData.get("functionsInfo")).get(0);
            assertEquals("myfun", myfun.name);
            assertEquals(Arrays.asList("a", "b"), myfun.inputArguments);
            assertEquals(Arrays.asList("y"), myfun.outputArguments);
            assertTrue("the first function of a function file is its main one", myfun.isTopLevelFunction);
            Map<String, Object> type = (Map<String, Object>) next(fileType).get("data");
            assertEquals("FunctionFile", type.get("fileType"));
            assertEquals(Boolean.FALSE, type.get("isFileTypeSupported"));

            Prefs.setBooleanPref("EditorEnableDataTips", false);
            assertFalse("data tips off: no answer", request(doc, "matlab.datatip", "variablename", "x").containsKey("result"));
            Prefs.setBooleanPref("EditorEnableDataTips", true);
            // The engine's "x: 1x1 double\r\n" comes back as "x: 1x1 double ", with the line end
            // turned into one trailing space.
            assertEquals("x: 1x1 double ", request(doc, "matlab.datatip", "variablename", "x", "requestId", "d1").get("result"));
            assertEquals("{\"hint\":\"plot\"}", request(doc, "matlab.code.codingui", "uri", "u", "document", "pl", "cursor", 2.0,
                                                      "requestId", "c1").get("results"));
            assertEquals("plot", request(doc, "matlab.code.typocorrectionservice", "identifier", "plto").get("suggestion"));

            Matlab.clearCalls();
            // No answer is awaited for step-in; its effect shows up as a builtin feval call
            // carrying the unique id 3.0.
            fService.publish(EditorDataServiceBroadcast.channel(doc, "request/", "code.stepinanywhere"), new HashMap<String, Object>(
                Collections.singletonMap("uniqueId", 3.0)));
            // The answer is awaited before code is published on the channel named after uniqueId
            // u1, which orders the two steps.
            request(doc, "matlab.debug.breakpointlesseval", "uniqueId", "u1");
            fService.publish("/debug/breakpointlessEval/u1", Collections.singletonMap("code", "x = 1"));
            Matlab.waitForEngine();
            assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("feval: builtin [_DbstepInCharacterPosition, 3.0]"));
            assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("eval: x = 1"));
            EditorDataService.close(doc);
            doc.setText("function z = myfun(a)\nz = a;\n");
            // Closing stops the parse tree following the text, so the change above pushes nothing.
            assertTrue("a closed document's parse tree is no longer sent", tree.isEmpty());
        } finally {
            Prefs.setBooleanPref("EditorEnableDataTips", dataTips);
            Matlab.setScript(null);
        }
    }

    /** The step-in query lists the calls of the evaluated code that resolve to a code file, and passes over built-ins. */
    @Test
    @SuppressWarnings("unchecked")
    public void stepInQueryListsTheCallsToStepInto() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File fun = File.createTempFile("stepfun", ".m");
        // The function's name is the temporary file name without .m; the live script beside it
        // calls that function and sin.
        String name = fun.getName().replace(".m", "");
        File script = new File(fun.getParentFile(), name + "_script.mlx");
        script.deleteOnExit();
        // Two code sections: "y = <name>(1);" and "z = sin(2);".
        MlxFileUtils.write(script, OpcUtils.createPackage(Arrays.asList(new String[] {OpcUtils.CODE, "y = " + name + "(1);"},
                                                                        new String[] {OpcUtils.CODE, "z = sin(2);"})));
        Matlab.setScript(call -> {
            switch (call.command) {
                // Position 5 falls just after "y = ", which is four characters. With a name of n
                // characters, n + 14 lands on sin in the second section.
                case "builtin": return new double[] {5, name.length() + 14}; // the tokens (from 1) of the two calls
                // which resolves only the function's name to its file; every other name is
                // reported as built-in.
                case "which": return call.args.get(0).equals(name) ? fun.getPath() : "built-in (/toolbox/sin)";
                default: return null;
            }
        });
        try {
            Document doc = new Document("doc3", script.getPath(), "");
            EditorDataService.open(doc);
            // The cache request stores the script's code under editor id e3, which the query below
            // then reads back.
            request(doc, "matlab.code.evaluationtextcache", "id", "e3", "filePath", script.getPath());
            List<Object> calls = (List<Object>) request(doc, "code.stepinanywhere.query", "editorId", "e3").get("stepInInformation");
            assertEquals("the built-in sin is passed over", 1, calls.size());
            assertEquals(name, field(calls.get(0), "functionIdentifier"));
            assertEquals(0, field(calls.get(0), "line"));
            assertEquals(4, field(calls.get(0), "column"));
            assertEquals(5, field(calls.get(0), "uniqueId"));
            assertTrue("an editor that has evaluated nothing",
                       ((List<Object>) request(doc, "code.stepinanywhere.query", "editorId", "none").get("stepInInformation")).isEmpty());
            EditorDataService.close(doc);
        } finally {
            Matlab.setScript(null);
        }
    }

    private static Object field(Object result, String name) throws Exception {
        // Reads a public field by name from whatever object the answer holds.
        java.lang.reflect.Field field = result.getClass().getField(name);
        field.setAccessible(true);
        return field.get(result);
    }

    /** A live app is initialized and gives its code with the differences from the old code; an unknown operation gets no answer. */
    @Test
    @SuppressWarnings("unchecked")
    public void liveAppsAnswerInitializeAndGetData() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        Matlab.setScript(call -> {
            switch (call.command) {
                case "matlab.internal.editor.LiveAppManager.initialize":
                    // initialize returns the app name and a list of figures, each given as a
                    // channel and the vector {10, 20, 640, 480}.
                    return new Object[] {"app", new Object[] {new Object[] {"/liveapp/fig1", new double[] {10, 20, 640, 480}}}};
                case "matlab.internal.editor.LiveAppManager.getData": return new Object[] {"x = 1;\ny = 3;\n", "out", "summary"};
                default: return null;
            }
        });
        try {
            Document doc = new Document("doc4", "/tmp/work/app.mlx", "");
            EditorDataService.open(doc);
            Map<String, Object> init = (Map<String, Object>) request(doc, "matlab.code.codingui.liveapps", "operation", "initialize",
                                                                     "editorId", "e4", "appId", "a1", "appPath", "/apps/a1").get("result");
            assertEquals("/liveapp/fig1", ((Map<String, Object>) init.get("figureData")).get("channel"));
            // The third and fourth entries of the vector come back as width 640.0 and height
            // 480.0.
            assertEquals(640.0, ((Map<String, Object>) init.get("clientData")).get("width"));
            assertEquals(480.0, ((Map<String, Object>) init.get("clientData")).get("height"));

            Map<String, Object> data = (Map<String, Object>) request(doc, "matlab.code.codingui.liveapps", "operation", "getData",
                                                                     "appId", "a1", "oldCode", "x = 1;\ny = 2;").get("result");
            // The trailing line break of the engine's code is dropped.
            assertEquals("x = 1;\ny = 3;", data.get("code"));
            List<Map<String, Object>> difference = (List<Map<String, Object>>) data.get("difference");
            assertEquals("only the second line differs", 1, difference.size());
            assertEquals("DIFFERENT", difference.get(0).get("operation").toString());
            // Compared with the old "x = 1;\ny = 2;", the only entry is DIFFERENT, with right
            // position {1, 1}.
            assertTrue(Arrays.equals(new int[] {1, 1}, (int[]) difference.get(0).get("rightPosition")));
            // getData was sent the editor id e4, which was given only to initialize, together with
            // app id a1.
            assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("getData [e4, a1]"));

            BlockingQueue<Object> answers = listen(EditorDataServiceBroadcast.channel(doc, "response/", "matlab.code.codingui.liveapps"));
            Matlab.clearCalls();
            fService.publish(EditorDataServiceBroadcast.channel(doc, "request/", "matlab.code.codingui.liveapps"),
                             new HashMap<String, Object>(Collections.singletonMap("operation", "resize")));
            // resize is not an operation the feature handles, so neither an answer nor an engine
            // call follows.
            assertTrue("an unknown operation gets no answer", answers.isEmpty());
            assertTrue(Matlab.calls().toString(), Matlab.calls().isEmpty());
            EditorDataService.close(doc);
        } finally {
            Matlab.setScript(null);
        }
    }
}
