package com.mathworks.mde.examples;

/**
 * 
 * The interface for subclasses performing multiple commands from MATLAB.
 *
 */
public interface ExampleGalleryAction {
	void execute();
}
