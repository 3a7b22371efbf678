// Stand-in for the maker's deployment-tool API: a command that runs an outside program.
package com.mathworks.matlab.api.deploytool;

public interface ProcessWrapper {
    void execute();

    void cancel();
}
