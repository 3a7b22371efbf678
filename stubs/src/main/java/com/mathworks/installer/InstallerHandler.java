// Stand-in for the installer library's message handler: told of problems while the installed list is read.
package com.mathworks.installer;

public interface InstallerHandler {
    void error(String message, Exception cause);
}
