/*
 * Drives the Find Files web bridge end to end through the page side of the message service. Each
 * test publishes request maps on the from-JS channel and gathers every reply from the from-Java
 * channel into a synchronized list. It then polls those lists with until for a message of a given
 * type and field value. The JavaScript-view setting is switched on before
 * FindFilesLauncher.launch, and the recorded engine call for the web window is awaited before any
 * request goes out. Replies are read through reflection on their declared fields, so the checks
 * depend on the field names the messages carry.
 */
package com.mathworks.mde.find;

import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.find.matlabonline.FindFilesMLOnlineCommunicator;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLEditorServices;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The web view's side of Find Files, as its page drives it through the message service: find, stop and
 * open-to-line requests on the "from JS" channel, answers on the "from Java" channel (and, in the online
 * edition, on its own channel), chosen by the JavaScript-view setting.
 */
public class FindFilesWebBridgeTest {

    /** What the page reads of a message: one of its fields. */
    private static Object field(Object message, String name) throws Exception {
        // Looks up a field declared on the reply's own class. setAccessible lets private fields be
        // read, and a name the class lacks throws NoSuchFieldException out to the caller.
        Field f = message.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(message);
    }

    /**
     * True when any gathered message has the given type and, unless fieldName is null, holds value
     * in that field. The list is copied first because subscriber callbacks add to it from other
     * threads during iteration. With fieldName null, value is never read, which is why the
     * beginFind and finishFind checks pass null for both; otherwise value must be non-null.
     */
    private static boolean received(List<Object> messages, String type, String fieldName, Object value) throws Exception {
        for (Object m : new ArrayList<Object>(messages)) {
            if (type.equals(field(m, "type")) && (fieldName == null || value.equals(field(m, fieldName)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a find request the way the page sends it: a text search for foo with no file-name
     * pattern, subfolders included and file-type filtering off. lookIn may be a folder, several
     * folders joined by semicolons, or a resource label for editor files.
     */
    private static Map<String, Object> find(String lookIn) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("action", "find");
        m.put("fileName", "");
        m.put("fileText", "foo");
        m.put("lookIn", lookIn);
        m.put("matchWholeWord", false);
        m.put("matchCase", false);
        m.put("includeSubfolders", true);
        m.put("includeFileTypesEnabled", false);
        m.put("includeFileTypes", "");
        return m;
    }

    @Test
    public void handlesPageRequestsAndPublishesResults() throws Exception {
        // Canonicalized so the paths the search reports and the editor lists match paths built
        // here from root, even if the temp folder is reached through a link.
        File root = Files.createTempDirectory("web").toFile().getCanonicalFile();
        Files.write(new File(root, "a.m").toPath(), "x = 1;\ny = foo(x);\n".getBytes());
        MessageService service = MessageServiceFactory.getPageSide();
        List<Object> fromJava = Collections.synchronizedList(new ArrayList<Object>());
        List<Object> toOnline = Collections.synchronizedList(new ArrayList<Object>());
        // Subscribed before launch so no reply is missed; the stored item is the payload object
        // that received reads fields from.
        service.subscribe("/matlab/findFiles/fromJava", m -> fromJava.add(m.getData()));
        service.subscribe("/matlab/findFiles/toMLOnlineFromJava", m -> toOnline.add(m.getData()));

        // Set before launching because this setting picks the web bridge; the assert confirms the
        // stored value reads back.
        JsEnabledSetting.setJsEnabledSettingValue(true);
        assertTrue(JsEnabledSetting.getJsEnabledSettingValue());
        FindFilesLauncher.launch();
        // The engine call that opens the web window shows the launcher took the web path, so
        // requests are only sent after it.
        until(() -> Matlab.calls().toString().contains("matlab.internal.findfiles.FindFilesCef.getInstance.launchCefWindow"));

        service.publish("/matlab/findFiles/fromJs", find(root.getPath()));
        // foo sits only on the second line of a.m, so the reported result line is the string "2".
        // finishFind shows the search completed and did not just report a hit.
        until(() -> received(fromJava, "addToResultsTable", "searchResultLine", "2")
                    && received(fromJava, "finishFind", null, null));

        Map<String, Object> open = new HashMap<String, Object>();
        open.put("action", "openToLine");
        open.put("filePath", new File(root, "a.m").getPath());
        // The line number is sent as a double, as a JavaScript number would arrive; the editor's
        // open-document list then proves the file was opened.
        open.put("lineNumber", 2.0);
        service.publish("/matlab/findFiles/fromJs", open);
        until(() -> Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(new File(root, "a.m").getPath()));

        // Searching the editor's current file is refused when no file is open in it.
        MLEditorServices.closeAll();
        // The lookIn value is the localized label for the editor's current file, read from the
        // handler's own resource bundle so the test follows the label text.
        service.publish("/matlab/findFiles/fromJs", find(FindFilesActionHandler.sRes.getString("filter.EditorCurrentFile")));
        until(() -> received(fromJava, "showError", "errorMessage", FindFilesActionHandler.sRes.getString("error.NoOpenEditorFiles")));

        // A stop message ends a long search (through a large file) and the page is told so.
        File slow = Files.createTempDirectory("slow").toFile();
        // 16 << 20 is 16,777,216 chars, each null char replaced by 'b'. That is large enough that
        // the search is still running when stop arrives, and it contains no foo.
        Files.write(new File(slow, "big.txt").toPath(), new String(new char[16 << 20]).replace('\0', 'b').getBytes());
        // Cleared so the beginFind and cancel label checked next come only from this search.
        fromJava.clear();
        // Published from another thread so this one stays free to send the stop while the search
        // runs.
        new Thread(() -> service.publish("/matlab/findFiles/fromJs", find(slow.getPath()))).start();
        until(() -> received(fromJava, "beginFind", null, null));
        service.publish("/matlab/findFiles/fromJs", Collections.<String, Object>singletonMap("action", "stop"));
        until(() -> received(fromJava, "setSearchLabel", "searchLabelText", FindFilesActionHandler.sRes.getString("msg.FindCancelledByUser")));
        // Waiting for the search thread to end keeps it from overlapping the online search that
        // follows.
        until(() -> !FindFilesController.isThreadInProgress());

        // In the online edition the page talks on channels of its own, which listen once the connector has started.
        FindFilesMLOnlineCommunicator.startListeningForClientStart();
        fromJava.clear();
        // The online request is the same find map, and its results are still checked on the
        // from-Java channel, here by the file name a.m.
        service.publish("/matlab/findFiles/toJavaFromMLOnline", find(root.getPath()));
        until(() -> received(fromJava, "addToResultsTable", "searchResultFileName", "a.m"));
        // With the online property set, the close request is answered on the online channel. The
        // property is cleared afterwards so the rest of the run sees the desktop edition.
        System.setProperty("matlab.online", "true");
        service.publish("/matlab/findFiles/fromJs", Collections.<String, Object>singletonMap("action", "close"));
        until(() -> received(toOnline, "close", null, null));
        System.clearProperty("matlab.online");

        // Unsetting returns the setting to its default, which reads as false.
        JsEnabledSetting.unsetJsEnabledSettingValue();
        assertFalse(JsEnabledSetting.getJsEnabledSettingValue());
    }

    /** Each file with hits counts once, also in a folder reached again; a search by name alone finds the editor's open files. */
    @Test
    public void countsFilesWithHitsAndNamesOpenFiles() throws Exception {
        File root = Files.createTempDirectory("count").toFile().getCanonicalFile();
        File sub = new File(root, "sub");
        sub.mkdir();
        // alpha.m has one line containing foo, and beta.m in sub has none.
        Files.write(new File(root, "alpha.m").toPath(), "y = foo;\n".getBytes());
        Files.write(new File(sub, "beta.m").toPath(), "z = 2;\n".getBytes());
        MessageService service = MessageServiceFactory.getPageSide();
        List<Object> fromJava = Collections.synchronizedList(new ArrayList<Object>());
        service.subscribe("/matlab/findFiles/fromJava", m -> fromJava.add(m.getData()));
        JsEnabledSetting.setJsEnabledSettingValue(true);
        FindFilesLauncher.launch();
        until(() -> Matlab.calls().toString().contains("matlab.internal.findfiles.FindFilesCef.getInstance.launchCefWindow"));

        // Listing sub before root means sub is searched twice, once directly and again as root's
        // subfolder. The label must still report 1 match in 1 file, from alpha.m.
        service.publish("/matlab/findFiles/fromJs", find(sub.getPath() + ";" + root.getPath()));
        until(() -> received(fromJava, "setResultsLabel", "resultsLabelText", "1 matches of \"foo\" in 1 files Including subfolders"));
        until(() -> !FindFilesController.isThreadInProgress());

        // Opened through the controller directly so the name search below has an open editor file
        // to find.
        FindFilesController.openToLine(new File(root, "alpha.m").toPath(), 1);
        until(() -> Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(new File(root, "alpha.m").getPath()));
        // With fileText empty, only names are matched, against the editor's open files, and the
        // label switches to the file-name wording.
        Map<String, Object> named = find(FindFilesActionHandler.sRes.getString("filter.EditorAllOpenFiles"));
        named.put("fileName", "alpha");
        named.put("fileText", "");
        service.publish("/matlab/findFiles/fromJs", named);
        until(() -> received(fromJava, "setResultsLabel", "resultsLabelText", "Found 1 files named \"alpha\" Including subfolders"));
        JsEnabledSetting.unsetJsEnabledSettingValue();
    }
}
