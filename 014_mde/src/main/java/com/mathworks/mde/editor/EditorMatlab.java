package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;

/** Interface through which the editor talks to MATLAB. */
public interface EditorMatlab {
    /**
     * Returns the com.mathworks.jmi.Matlab instance of this MatlabProxy.
     */
    public Matlab getMatlab();

    /**
     * Evaluates the string command passed in and used the observer passed in for
     * console output.
     *
     * @param command Command to execute.
     * @param queueInfo Queuing flags such as queue at end, queue silent etc.
     */
    public void evalConsoleOutput(String command,
                                  CompletionObserver observer, int queueInfo);

    /**
     * Evaluates the string command passed in and used the observer passed in for
     * console output.
     *
     * @param command Command to execute.
     */
    public void evalConsoleOutput(String command, CompletionObserver observer);

    /**
     * Executes the function functionName with argument array args.
     * @param functionName Function Name.
     * @param args MATLAB variables.
     * @param queueInfo Queuing flags such as queue at end, queue silent etc.
     * @param observer Callback.
     */
    public void fevalConsoleOutput(String functionName, Object[] args, int queueInfo,
                                   CompletionObserver observer);
    /**
     * Evaluates the string command passed in and used the observer passed in.
     *
     * @param command Command to execute.
     * @param queueInfo Queuing flags such as queue at end, queue silent etc.
     */
    public void eval(String command, CompletionObserver observer, int queueInfo);

    /**
     * Evaluates the string command passed in and used the listener passed in
     * to signal completion.
     *
     * @param command Command to execute.
     */
    public void eval(String command, MatlabListener listener);

    /**
     * Evaluates the string command passed in and used the observer passed in.
     *
     * @param command Command to execute.
     */
    public void eval(String command, CompletionObserver observer);

    /**
     * Evaluates the string command passed in.
     *
     * @param command Command to execute.
     */
    public void evalConsoleOutput(String command);

    /**
     * Evaluates the function and passes the array of arguments into them.
     * The listener receives information about when the function completed and
     * the return value.
     *
     * @param functionName Name of the MATLAB function or m-file to call.
     * @param argument Array of arguments passed to the function.
     * @param queueInfo Queuing flags such as queue at end, queue silent etc.
     * @param listener MatlabListener used to signal completion and capture
     * the result of the evaluation.
     */
    public void feval(String functionName, Object []argument,
                      int queueInfo, MatlabListener listener);
}
