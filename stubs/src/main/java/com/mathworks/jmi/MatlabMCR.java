// Stand-in for the numeric engine's Java interface: MatlabMCR, the engine connection of the Command Window.
// Like Matlab it records each request (see Matlab.calls()), runs the completion callbacks on the engine
// thread with an empty result, and computes nothing. Output that the engine prints reaches the Command
// Window as a message posted to the looper given here: sendConsoleOutput and sendConsoleStatus do that for
// a caller that plays the engine's part.
package com.mathworks.jmi;

import com.mathworks.services.message.MWLooper;
import com.mathworks.services.message.MWMessage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MatlabMCR {
    private static final List<MWLooper> sLoopers = new CopyOnWriteArrayList<MWLooper>();

    public MatlabMCR(MWLooper looper) {
        sLoopers.add(looper);
    }

    public MatlabMCR() {
    }

    /** Runs a command for the Command Window; the observer gets the reply message (console output family 5, status 0) with no output. */
    public void evalStreamOutput(String command, final CompletionObserver observer, final MWMessage reply) {
        Matlab.record("evalStreamOutput", command, null, null);
        reply.addInteger("familyid", 5);
        reply.addInteger("status", 0);
        Matlab.whenMatlabReady(() -> observer.completed(0, reply));
    }

    public void evalConsoleOutput(String command) {
        Matlab.record("evalConsoleOutput", command, null, null);
    }

    /** The listener is called once the engine has run the command; the engine is then idle and shows its prompt. */
    public void eval(String command, MatlabListener listener) {
        Matlab.record("eval", command, null, listener);
        Matlab.whenMatlabReady(() -> sendConsoleOutput(""));
    }

    /** A key typed while the engine waits for one (pause, more). */
    public void eval(char key) {
        Matlab.record("key", String.valueOf(key), null, null);
    }

    public void interrupt() {
        Matlab.record("interrupt", "", null, null);
    }

    public void setWindowSize(int columns, int rows) {
        Matlab.record("setWindowSize", "", new Object[] {columns, rows}, null);
    }

    public void whenMatlabReady(Runnable task) {
        Matlab.whenMatlabReady(task);
    }

    /** Tab completion: recorded; the engine stand-in knows no names, so there are none unless a test plays them. */
    public String[] mtFindAllTabCompletions(String text) {
        Object answer = Matlab.record("mtFindAllTabCompletions", text, null, null);
        return answer instanceof String[] ? (String[]) answer : new String[0];
    }

    public String mtFormTabCompletion(int index) {
        Object answer = Matlab.record("mtFormTabCompletion", "", new Object[] {index}, null);
        return answer instanceof String ? (String) answer : "";
    }

    /** Posts console output to the Command Window the way the engine does: a family 5 message. */
    public static void sendConsoleOutput(String text) {
        for (MWLooper looper : sLoopers) {
            MWMessage msg = new MWMessage(-8);
            LeesCharBuffer buffer = new LeesCharBuffer(text.length(), 0);
            buffer.append(text);
            msg.addInteger("familyid", 5);
            msg.addInteger("status", 0);
            msg.addObject("result", buffer);
            looper.post(msg);
        }
    }
    public void evalConsoleOutput(String command, CompletionObserver observer) {
        Matlab.record("evalConsoleOutput", command, null, observer);
    }
    /** Recorded; the observer then gets status 0 and the engine's console output, which is empty here. */
    public void eval(String command, final CompletionObserver observer) {
        Matlab.record("eval", command, null, null);
        Matlab.whenMatlabReady(() -> observer.completed(0, ""));
    }

    public void evalNoOutput(String command) {
        Matlab.record("evalNoOutput", command, null, null);
    }

    /** Recorded; the observer gets the answer that a test or an example plays (null by default). */
    public void feval(String function, Object[] args, int nargout, CompletionObserver observer) {
        Matlab.record("feval", function, args, observer);
    }

    /** Records the interest in engine events; the engine acknowledges it to the observer (a message with event id -8), as it does
     *  before it reports any such event. The events themselves come only from a test that plays the engine (the call's callback). */
    public Object registerInterest(int family, int mask, final CompletionObserver observer) {
        Object interest = new Matlab().registerInterest(family, mask, observer);
        Matlab.whenMatlabReady(() -> {
            MWMessage acknowledgement = new MWMessage(-8);
            acknowledgement.addInteger("eventid", -8);
            observer.completed(0, acknowledgement);
        });
        return interest;
    }

    public void unregisterInterest(Object interest) {
        new Matlab().unregisterInterest(interest);
    }

    /** Posts a console status message the way the engine does (for example -1 after clc, -2 after home). */
    public static void sendConsoleStatus(int status) {
        for (MWLooper looper : sLoopers) {
            MWMessage msg = new MWMessage(-8);
            msg.addInteger("familyid", 5);
            msg.addInteger("status", status);
            msg.addObject("result", new LeesCharBuffer(0, 0));
            looper.post(msg);
        }
    }
}
