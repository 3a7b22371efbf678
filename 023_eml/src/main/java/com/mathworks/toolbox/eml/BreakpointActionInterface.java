/*
 * Declares the two breakpoint commands an editor view must provide.
 */
package com.mathworks.toolbox.eml;

public interface BreakpointActionInterface {
	void toggleBreakpointForCurrentLine();
	void clearAllBreakpoints();
}
