// Stand-in for the report generator's message window: each message goes to standard error with its priority.
package com.mathworks.toolbox.rptgencore;

public class GenerationDisplayClient {
    public static void staticAddMessage(String message, int priority) {
        System.err.println("[" + priority + "] " + message);
    }
}
