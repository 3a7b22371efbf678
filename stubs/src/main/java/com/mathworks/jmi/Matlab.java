// Stand-in for the numeric engine's Java interface. The engine is not here: this records every command and
// call it receives (read them with calls()), runs the completion observers, listeners and ready/idle tasks
// that its callers wait for on its own engine thread, and answers empty. It computes nothing.
package com.mathworks.jmi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
            return kind + ": " + command + (args.isEmpty() ? "" : " " + args);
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

    /** What a test or an example plays for the engine's scripts: the answer to one request, or null for none. */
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
        if (callback instanceof CompletionObserver) {
            onEngineThread(() -> ((CompletionObserver) callback).completed(0, null));
        } else if (callback instanceof MatlabListener) {
            onEngineThread(() -> ((MatlabListener) callback).matlabEvent(new MatlabEvent(Matlab.class, 0, null)));
        }
        Script script = sScript;
        return script == null ? null : script.answer(call);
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
