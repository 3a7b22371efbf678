package com.mathworks.mde.examples;

/**
 * 
 * This class represents a message with a type and a body sent to the web browser.
 *
 */
public class ExampleGalleryMessage {
	private final String type;
	private final Object body;
	
	ExampleGalleryMessage(ExampleGalleryMessageType exampleGalleryMessageType, Object myBody){
		type = exampleGalleryMessageType.toString();
		body = myBody;
	}	
}
