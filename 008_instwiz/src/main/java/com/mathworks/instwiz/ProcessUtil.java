/*
 * Starts MATLAB as a child process, choosing the command line by platform and using the install
 * root as the working directory. The started Process is kept for getProcess. A failure is passed
 * to the wizard's exception handler, and the process field stays as it was, which is null if
 * nothing ever started.
 */
package com.mathworks.instwiz;

import com.mathworks.util.PlatformInfo;

import java.io.File;

/**
 * Utility used to launch MATLAB from an installation root.
 *
 */
public class ProcessUtil {
	
	private Process process;

    public void startMatlab(final String installroot, final InstWizard wizard) {

        try {
        	String[] command;
            if (PlatformInfo.isWindows()) {
            	command = getWindowsCommand(installroot);
            } else if (PlatformInfo.isMacintosh()) {
            	command = getMacCommand(installroot);
            } else {
            	command = getLinuxCommand(installroot);
            }
            final ProcessBuilder pb = new ProcessBuilder(command);
            pb.directory(new File(installroot));
            // Replaces any previously stored process with the new one.
            process = pb.start();
        } catch (Throwable t) {
            wizard.exception(t, false);
        }
    }

    static String[] getWindowsCommand(final String installroot){
    	final String matlabRootExe = installroot + File.separator +
        "bin" + File.separator + "matlab.exe";
		// The startup-directory argument contains "$documents" as literal text. ProcessBuilder
		// does not expand variables, so the executable receives it unchanged.
		return new String[] {matlabRootExe, "-sd", "$documents" + File.separator +
				"MATLAB"};
    }
    
    static String[] getMacCommand(final String installroot) {
    	// On macOS, the install root is passed to the open command instead of a MATLAB executable.
    	return new String[] {"open", installroot};
    }
    
    static String[] getLinuxCommand(final String installroot){
    	final String matlabFnm = installroot + File.separator +
        "bin" + File.separator + "matlab";
    	// On platforms other than Windows and macOS, the matlab script in bin is run with the
    	// -desktop flag.
    	return new String[] {matlabFnm, "-desktop"};
    }
    
    public Process getProcess(){
    	return process;
    }
}
