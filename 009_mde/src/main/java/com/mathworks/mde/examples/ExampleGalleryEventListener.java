package com.mathworks.mde.examples;

/**
 * The interface to listen user actions on the Example Gallery web browser 
 *
 */
public interface ExampleGalleryEventListener{
	void eventFired(ExampleGalleryEvent exampleGalleryEvent);
}
