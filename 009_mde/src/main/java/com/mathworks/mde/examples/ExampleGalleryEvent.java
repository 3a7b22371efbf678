package com.mathworks.mde.examples;

import java.util.Locale;
import java.util.Map;

/**
 * 
 * This class captures the action performed by example gallery user on the web browser. 
 *
 */
public class ExampleGalleryEvent {
	private static final String EVENT_NAME_PROPERTY = "eventName";
	private final Map<String, String> fEventData;
	
	ExampleGalleryEvent(Map<String, String> eventData){
		fEventData = eventData;
	}
	
	public Map<String, String> getData(){
		return fEventData;
	}
	
	public ExampleGalleryEventType getExampleGalleryEventType(){
		return ExampleGalleryEventType.valueOf(fEventData.get(EVENT_NAME_PROPERTY).toUpperCase(Locale.ROOT));
	}
}
