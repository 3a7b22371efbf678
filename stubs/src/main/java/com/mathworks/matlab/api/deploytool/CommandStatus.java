// Stand-in for the maker's deployment-tool API: what a running command reports to its process.
package com.mathworks.matlab.api.deploytool;

public interface CommandStatus {
    void printOutputLine(String line);

    void printErrorLine(String line);

    void finished();

    void failed(CommandExecutionException exception);

    void canceled();
}
