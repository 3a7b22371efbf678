/*
 * EditorMatlab implementation that passes every call unchanged to one Matlab instance shared by
 * all RealMatlab objects. EditorUtils creates it only when Matlab.isMatlabAvailable() is true, so
 * other code reaches MATLAB through the EditorMatlab interface, and EditorUtils holds null instead
 * when no MATLAB is available.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;

public class RealMatlab implements EditorMatlab {
    /**
     * Created when the class is loaded; because it is static, every RealMatlab and every getMatlab
     * caller uses this same instance.
     */
    private static final Matlab MATLAB = new Matlab();

    public Matlab getMatlab() {
	return MATLAB;
    }

    public void evalConsoleOutput(String command,
				  CompletionObserver obs, 
				  int callbackOptions) {
        MATLAB.evalConsoleOutput(command, obs, callbackOptions);
    }
 
    public void evalConsoleOutput(String command, CompletionObserver obs) {
        MATLAB.evalConsoleOutput(command, obs);
    }
  
    public void fevalConsoleOutput(String command,
				   Object [] arguments, 
				   int argsOut,
				   CompletionObserver obs) {
	MATLAB.fevalConsoleOutput(command, arguments, argsOut, obs);
    }

    public void eval(String command, CompletionObserver obs, int sw) { 
	MATLAB.eval(command, obs, sw);
    }
    
    public void eval(String command, MatlabListener obs) {
	MATLAB.eval(command, obs);
    }
  
    public void eval(String s, CompletionObserver observer) {
	MATLAB.eval(s, observer);
    }

    public void evalConsoleOutput(String s) {
	MATLAB.evalConsoleOutput(s);
    }

    public void feval(String name, Object[] arguments, int nOut, MatlabListener obs) {
	MATLAB.feval(name, arguments, nOut, obs);
    }
}
