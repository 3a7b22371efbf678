package com.mathworks.toolbox.simulink.aboutdlg;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

public class AboutSimulinkDialog {

    /**
     * Fetched once at class load; every call to showTheDialog reuses this same instance.
     */
    private static Matlab fMatlab = Simulink.getSimulinkInstance();

    public static void showTheDialog() {
	// The observer ignores the result, so a failure of the MATLAB command is not reported here.
	fMatlab.evalConsoleOutput("daabout('Simulink');", 
				  new CompletionObserver() {
				      
				      /*
				       * This method is called when the MATLAB function 
				       * completes execution. Nothing needs to be done
				       * with the result here.
				       */ 
				      public void completed(int i, Object obj)
				      {
				      }
				  }
				  );
    }

	public static void main(String[] args) {
	showTheDialog();
    }
}
