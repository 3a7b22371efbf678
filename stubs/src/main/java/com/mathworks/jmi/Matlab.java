// Stand-in for the numeric engine's Java interface. The engine is not here: this records every command and
// call it receives (read them with calls()), runs the completion observers, listeners and ready/idle tasks
// that its callers wait for on its own engine thread, and answers empty. It computes nothing.
package com.mathworks.jmi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Matlab {

    /** One request that reached the engine: how it was sent, the command or function, its arguments. */
    public static final class Call {
        /** The observer or listener sent with the request, so that a test can answer for the engine. */
        public Object callback;

        public final String kind;
        public final String command;
        public final List<Object> args;

        Call(String kind, String command, Object[] args) {
            this.kind = kind;
            this.command = command;
            this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            return kind + ": " + command + (args.isEmpty() ? "" : " " + Arrays.deepToString(args.toArray()));
        }
    }

    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());
    private static final ExecutorService ENGINE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "engine stand-in");
        t.setDaemon(true);
        return t;
    });
    private static volatile Thread sEngineThread;

    /** What the engine has received so far, oldest first. */
    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<Call>(CALLS);
        }
    }

    public static void clearCalls() {
        CALLS.clear();
    }

    /** Waits until the engine thread has run everything queued so far. */
    public static void waitForEngine() {
        try {
            ENGINE_THREAD.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void onEngineThread(Runnable task) {
        ENGINE_THREAD.execute(() -> {
            sEngineThread = Thread.currentThread();
            task.run();
        });
    }

    /** What a test or an example plays for the engine's scripts: the answer to one request (its result, also
     *  passed to its callback), or null for none. */
    public interface Script {
        Object answer(Call call);
    }

    private static volatile Script sScript;

    /** Lets a test or an example answer for the engine's scripts; null (the default) leaves every answer empty. */
    public static void setScript(Script script) {
        sScript = script;
    }

    static Object record(String kind, String command, Object[] args, Object callback) {
        Call call = new Call(kind, command, args);
        call.callback = callback;
        CALLS.add(call);
        Script script = sScript;
        Object answer = script == null ? null : script.answer(call);
        if (callback instanceof CompletionObserver) {
            onEngineThread(() -> ((CompletionObserver) callback).completed(0, answer));
        } else if (callback instanceof MatlabListener) {
            onEngineThread(() -> ((MatlabListener) callback).matlabEvent(new MatlabEvent(Matlab.class, 0, answer)));
        }
        List<String> words = kind.startsWith("eval") || kind.equals("mtEval") ? words(command) : null;
        if (words == null) {
            words = new ArrayList<String>();
            words.add(command);
            for (Object arg : call.args) {
                words.add(String.valueOf(arg));
            }
        }
        String name = words.isEmpty() ? "" : words.remove(0);
        if (!words.isEmpty() && WINDOW_COMMANDS.containsKey(name + " " + words.get(0))) {
            name = name + " " + words.remove(0);
        }
        Consumer<List<String>> window = WINDOW_COMMANDS.get(name);
        if (window != null) {
            List<String> windowArgs = words;
            javax.swing.SwingUtilities.invokeLater(() -> window.accept(windowArgs));
        }
        return answer;
    }

    /**
     * Engine commands that only open a desktop window: in the engine each is a script that calls back the
     * desktop service below with the command's arguments (as text, quotes taken off), on the event thread.
     * One line a command; a command that is not here stays a recorded call.
     */
    private static final Map<String, Consumer<List<String>>> WINDOW_COMMANDS = new HashMap<String, Consumer<List<String>>>();
    static {
        WINDOW_COMMANDS.put("preferences", a -> com.mathworks.ide.prefs.PrefsDialog.openPrefsDialog(a.isEmpty() ? null : a.get(0), a.size() > 1 ? Integer.parseInt(a.get(1)) : 0));
        WINDOW_COMMANDS.put("openvar", a -> { if (a.get(0).matches("\\w+")) callDesktop("com.mathworks.mde.array.ArrayEditor", "showEditor", a.get(0)); });
        WINDOW_COMMANDS.put("workspace", a -> com.mathworks.mde.desk.MLDesktop.getInstance().showWorkspaceBrowser());
        WINDOW_COMMANDS.put("profile viewer", a -> com.mathworks.mde.profiler.Profiler.invoke());
        WINDOW_COMMANDS.put("deploytool", a -> { if (a.isEmpty()) com.mathworks.mde.deploytool.NewOrOpenDialog.invoke(); else com.mathworks.mde.deploytool.DeployTool.invoke(inCurrentFolder(a.get(0))); });
        WINDOW_COMMANDS.put("web", a -> { if (a.isEmpty()) com.mathworks.mde.webbrowser.WebBrowser.createBrowser().setHtmlText(""); else if (!a.contains("-browser")) com.mathworks.mde.webbrowser.WebBrowser.createBrowser().setCurrentLocation(a.get(0)); });
        WINDOW_COMMANDS.put("edit", a -> { if (a.isEmpty()) com.mathworks.mlservices.MLEditorServices.newDocument(null); else a.forEach(f -> com.mathworks.mlservices.MLEditorServices.openDocument(inCurrentFolder(f))); });
        WINDOW_COMMANDS.put("opentoline", a -> com.mathworks.mlservices.MLEditorServices.openDocumentToLine(inCurrentFolder(a.get(0)), Integer.parseInt(a.get(1)), true, false));
        WINDOW_COMMANDS.put("helpbrowser", a -> com.mathworks.mlservices.MLHelpServices.invoke());
        WINDOW_COMMANDS.put("doc", a -> { if (a.isEmpty()) com.mathworks.mlservices.MLHelpServices.invoke(); else if (!com.mathworks.mlservices.MLHelpServices.showReferencePage(a.get(0), true)) com.mathworks.mlservices.MLHelpServices.showProductPage(a.get(0)); });
        WINDOW_COMMANDS.put("docsearch", a -> com.mathworks.mlservices.MLHelpServices.docSearch(String.join(" ", a)));
        WINDOW_COMMANDS.put("helpview", a -> { if (a.size() > 2 && a.get(2).equals("CSHelpWindow")) com.mathworks.mlservices.MLHelpServices.cshDisplayTopic(docFile(a.get(0)), a.get(1)); else com.mathworks.mlservices.MLHelpServices.displayTopic(docFile(a.get(0)), a.get(1)); });
        WINDOW_COMMANDS.put("demo", a -> com.mathworks.mlservices.MLHelpServices.showDemos());
        WINDOW_COMMANDS.put("exit", a -> quit());
        WINDOW_COMMANDS.put("quit", a -> quit());
        WINDOW_COMMANDS.put("builtin exit", a -> quit());
        WINDOW_COMMANDS.put("builtin quit", a -> quit());
        WINDOW_COMMANDS.put("uiopen", a -> { java.io.File f = a.isEmpty() ? chooseFile() : new java.io.File(inCurrentFolder(a.get(0))); if (f != null && !f.getName().matches("(?i).*\\.(mat|fig|mdl|slx)")) com.mathworks.mlservices.MLEditorServices.openDocument(f.getPath()); });
        WINDOW_COMMANDS.put("filebrowser", a -> com.mathworks.mde.desk.MLDesktop.getInstance().showFileBrowser());
        WINDOW_COMMANDS.put("uiimport", UiImportScript::open);
        WINDOW_COMMANDS.put("visdiff", a -> { com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl.loadPlugins(); String l = inCurrentFolder(a.get(0)), r = inCurrentFolder(a.get(1)); if (new java.io.File(l).isDirectory()) com.mathworks.mde.difftool.DiffReportGroup.getInstance().showDirectoryDiff(l, r); else com.mathworks.mde.difftool.DiffReportGroup.getInstance().showFileDiff(l, r); });
    }

    private static final List<Runnable> QUIT_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<Runnable>();

    /** Registers a task that the engine runs when it quits, before it closes the desktop. */
    public static void registerQuitListener(Runnable listener) {
        QUIT_LISTENERS.add(listener);
    }

    /**
     * The engine quitting (exit, quit): where a desktop is shown, it first asks the desktop whether it may
     * close (a client that refuses, such as an editor whose save question is cancelled, keeps everything
     * running); then it runs what was registered to run at quit, closes the desktop (which saves the command
     * history), and ends the process.
     */
    private static void quit() {
        com.mathworks.mde.desk.MLDesktop desktop = com.mathworks.mde.desk.MLDesktop.getInstance();
        if (desktop.hasMainFrame() && !desktop.canClose()) {
            return;
        }
        QUIT_LISTENERS.forEach(Runnable::run);
        if (desktop.hasMainFrame()) {
            desktop.close();
        }
        System.exit(0);
    }

    /** A file name as the engine's scripts look it up: one found from the engine's current folder (its path normalised), else the name as typed. */
    private static String inCurrentFolder(String name) {
        java.io.File file = MatlabPath.getCurrentDirectory().toPath().resolve(name).normalize().toFile();
        return file.exists() ? file.getPath() : name;
    }

    /** The file that uiopen's file dialog gives, in the engine's current folder; null where it is cancelled. */
    private static java.io.File chooseFile() {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(MatlabPath.getCWD());
        return chooser.showOpenDialog(null) == javax.swing.JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** A desktop entry point that the engine reaches directly, as it reaches package-level ones too. */
    private static void callDesktop(String className, String method, String arg) {
        try {
            java.lang.reflect.Method m = Class.forName(className).getDeclaredMethod(method, String.class);
            m.setAccessible(true);
            m.invoke(null, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern DOC_FILE = Pattern.compile("fullfile\\(\\s*docroot\\s*,(.*)\\)");

    /** A help map argument as the engine's script reads it: fullfile(docroot, 'a', 'b') is the file a/b under the doc root. */
    private static String docFile(String arg) {
        Matcher m = DOC_FILE.matcher(arg);
        return m.matches() ? com.mathworks.mlservices.MLHelpServices.getDocRoot() + "/" + String.join("/", m.group(1).trim().split("\\s*,\\s*")) : arg;
    }

    private static final Pattern FUNCTION_SYNTAX = Pattern.compile("(\\w+)\\s*\\((.*)\\)");

    /** The name and arguments of a command: in function syntax, name('a', b); in command syntax, name a b. */
    static List<String> words(String command) {
        String text = command.trim().replaceAll("[;\\s]+$", "");
        Matcher m = FUNCTION_SYNTAX.matcher(text);
        List<String> words = new ArrayList<String>();
        if (!m.matches()) {
            words.addAll(Arrays.asList(text.split("\\s+")));
            return words;
        }
        words.add(m.group(1));
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        String args = m.group(2) + ",";
        for (int i = 0; i < args.length(); i++) {
            char c = args.charAt(i);
            if (c == '\'' && quoted && i + 1 < args.length() && args.charAt(i + 1) == '\'') {
                arg.append(c);
                i++;
            } else if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == ')')) {
                depth += c == '(' ? 1 : -1;
                arg.append(c);
            } else if (c == ',' && !quoted && depth == 0) {
                words.add(arg.toString().trim());
                arg.setLength(0);
            } else {
                arg.append(c);
            }
        }
        return words;
    }

    public void eval(String command) {
        record("eval", command, null, null);
    }

    public void eval(String command, CompletionObserver observer) {
        record("eval", command, null, observer);
    }

    public void eval(String command, MatlabListener listener) {
        record("eval", command, null, listener);
    }

    public void eval(String command, CompletionObserver observer, int options) {
        record("eval", command, null, observer);
    }

    /** Asks the engine to stop what it is running (Ctrl-C); recorded. */
    public void interrupt() {
        record("interrupt", "", null, null);
    }

    public void evalConsoleOutput(String command) {
        record("evalConsoleOutput", command, null, null);
    }

    public void evalConsoleOutput(String command, CompletionObserver observer) {
        record("evalConsoleOutput", command, null, observer);
    }

    public void evalConsoleOutput(String command, CompletionObserver observer, int options) {
        record("evalConsoleOutput", command, null, observer);
    }

    public void evalNoOutput(String command) {
        record("evalNoOutput", command, null, null);
    }

    public void evalNoOutput(String command, int options) {
        record("evalNoOutput", command, null, null);
    }

    public void evalNoOutput(String command, CompletionObserver observer) {
        record("evalNoOutput", command, null, observer);
    }

    public void feval(String function, Object[] args) {
        record("feval", function, args, null);
    }

    public void feval(String function, Object[] args, CompletionObserver observer) {
        record("feval", function, args, observer);
    }

    public void feval(String function, Object[] args, int nargout, CompletionObserver observer) {
        record("feval", function, args, observer);
    }

    public void feval(String function, Object[] args, MatlabListener listener) {
        record("feval", function, args, listener);
    }

    public void feval(String function, Object[] args, int nargout, MatlabListener listener) {
        record("feval", function, args, listener);
    }

    public void fevalConsoleOutput(String function, Object[] args) {
        record("fevalConsoleOutput", function, args, null);
    }

    public void fevalConsoleOutput(String function, Object[] args, CompletionObserver observer) {
        record("fevalConsoleOutput", function, args, observer);
    }

    public void fevalConsoleOutput(String function, Object[] args, int nargout, CompletionObserver observer) {
        record("fevalConsoleOutput", function, args, observer);
    }

    public void fevalConsoleOutput(String function, Object[] args, int nargout, MatlabListener listener) {
        record("fevalConsoleOutput", function, args, listener);
    }

    public static Object mtEval(String command) throws Exception {
        return record("mtEval", command, null, null);
    }

    public static Object mtEval(String command, int nargout) throws Exception {
        return record("mtEval", command, null, null);
    }

    public static Object mtFeval(String function, Object[] args, int nargout) throws Exception {
        return record("mtFeval", function, args, null);
    }

    /** A function call that the debugger makes while the engine is stopped at a breakpoint. */
    public static Object mtFevalForDebug(String function, Object[] args, int nargout) throws Exception {
        return record("mtFevalForDebug", function, args, null);
    }

    public static Object mtFevalConsoleOutput(String function, Object[] args, int nargout) throws Exception {
        return record("mtFevalConsoleOutput", function, args, null);
    }

    public static void whenMatlabReady(Runnable task) {
        onEngineThread(task);
    }

    public static void whenMatlabIdle(Runnable task) {
        onEngineThread(task);
    }

    public static boolean isMatlabAvailable() {
        return true;
    }

    public static boolean nativeIsMatlabThread() {
        return Thread.currentThread() == sEngineThread;
    }

    public Matlab() {
    }

    /** An engine interface whose replies come on the looper's thread; here they come on the engine thread. */
    public Matlab(com.mathworks.services.message.MWLooper looper) {
    }

    /** Records that the interest (what registerInterest gave) is given up. */
    public void unregisterInterest(Object interest) {
        record("unregisterInterest", String.valueOf(interest), null, null);
    }

    /** Records the interest in engine events of a family; the observer is kept on the call, never called. */
    public Object registerInterest(int family, int mask, CompletionObserver observer) {
        Call call = new Call("registerInterest", "family " + family, new Object[] {family, mask});
        call.callback = observer;
        CALLS.add(call);
        return call;
    }

    /** The status passed to completion callbacks is the execution status itself; 0 means success. */
    public static int getExecutionStatus(int status) {
        return status;
    }

    /** The engine's installation folder: the system property matlabroot, else the working folder. */
    public static String matlabRoot() {
        return System.getProperty("matlabroot", System.getProperty("user.dir"));
    }

    public static boolean isStudentVersion() {
        return false;
    }

    /** The stand-in runs as the commercial engine (not a student, home or trial one). */
    public static boolean isCommercialMode() {
        return !isStudentVersion();
    }

    /** The other fields of a status (input requester, code block, graphics): always 0 here. */
    public static int getInputRequester(int status) {
        return 0;
    }

    public static int getCodeBlockStatus(int status) {
        return 0;
    }

    public static int getHGStatus(int status) {
        return 0;
    }

    public static boolean isRuntimeVersion() {
        return false;
    }

    public static boolean isSimulinkAvailable() {
        return false;
    }

    public void evalStreamOutput(String command, CompletionObserver observer) {
        record("evalStreamOutput", command, null, observer);
    }
}
