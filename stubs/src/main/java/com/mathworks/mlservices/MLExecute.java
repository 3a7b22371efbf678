// Stand-in for the maker's desktop service registry: MLExecute, what runs commands for the desktop
// (the Command Window registers one).
package com.mathworks.mlservices;

public interface MLExecute {
    void executeCommand(String command);

    void consoleEval(String command);

    void notifyDesktopComplete();

    void addMLExecutionListener(MLExecutionListener listener);

    void removeMLExecutionListener(MLExecutionListener listener);
}
