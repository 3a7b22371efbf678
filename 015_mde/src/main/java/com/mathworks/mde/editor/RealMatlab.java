/*
 * Implements EditorMatlab by forwarding to one Matlab instance shared by every RealMatlab object,
 * and to static MatlabPath calls for file-system change, toolbox rehash, breakpoint clearing and
 * function clearing. Each eval and feval overload passes its arguments straight through, so
 * completion, listener and exception-handler behaviour is whatever the Matlab class provides. Only
 * callFSChange changes its input before forwarding.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;

import java.io.File;

class RealMatlab implements EditorMatlab {
    /**
     * Created once when the class loads; getMatlab returns this same instance to every caller.
     */
    private static final Matlab MATLAB = new Matlab();
	
	public Matlab getMatlab() {
        return MATLAB;
    }
	
	public void evalConsoleOutput(String command, CompletionObserver observer, int exceptionHandler) {
		MATLAB.evalConsoleOutput(command, observer, exceptionHandler);
	}

	public void evalConsoleOutput(String command, CompletionObserver observer) {
		MATLAB.evalConsoleOutput(command, observer);
	}

	public void fevalConsoleOutput(String function, Object[] arguments, int exceptionHandler, CompletionObserver observer) {
		MATLAB.fevalConsoleOutput(function, arguments, exceptionHandler, observer);
	}

	public void eval(String command, CompletionObserver observer, int exceptionHandler) {
		MATLAB.eval(command, observer, exceptionHandler);
	}

	public void eval(String command, MatlabListener listener) {
		MATLAB.eval(command, listener);
	}

	public void eval(String command, CompletionObserver observer) {
		MATLAB.eval(command, observer);
	}

	public void evalConsoleOutput(String command) {
		MATLAB.evalConsoleOutput(command);
	}

	public void feval(String function, Object[] arguments, CompletionObserver observer) {
		MATLAB.feval(function, arguments, observer);
	}

	public void feval(String function, Object[] arguments, int exceptionHandler, MatlabListener listener) {
		MATLAB.feval(function, arguments, exceptionHandler, listener);
	}

	public void feval(String function, Object[] arguments, int exceptionHandler, CompletionObserver observer) {
		MATLAB.feval(function, arguments, exceptionHandler, observer);
	}

	public void callFSChange(String path) {
		// The given path string is first passed through
		// MFilePathUtil.accountForPFilesAndMakeAbsolute, and the result's toFile is what
		// MatlabPath is told about.
		MatlabPath.callFSChange(MFilePathUtil.accountForPFilesAndMakeAbsolute(new File(path)).toFile());
	}

	public void callRehashToolboxIfToolboxFile(File path) {
        MatlabPath.callRehashToolboxIfToolboxFile(path);
	}

	public void clearBreakpointsInMatlab(File localPath) {
		MatlabPath.dbclearFunction(localPath);		
	}

	public void callClear(File function) {
		MatlabPath.clearFunction(function);		
	}

}
