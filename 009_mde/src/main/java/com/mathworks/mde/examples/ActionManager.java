package com.mathworks.mde.examples;

import java.util.Map;

/**
 * 
 * The purpose of this class is to instantiate a subclass of ExampleGalleryAction depending of the type of interactions from web browser. 
 *
 */
final class ActionManager{
	private final ExampleGalleryPage fExampleGalleryPage;
	private final ExampleGalleryEventListener fExampleGalleryEventListener;

	ActionManager(ExampleGalleryPage exampleGalleryPage) {
		fExampleGalleryPage = exampleGalleryPage;
		fExampleGalleryEventListener = new ExampleGalleryEventListener() {
			@Override
			public void eventFired(ExampleGalleryEvent exampleGalleryEvent) {
			    	ExampleGalleryEventType exampleGalleryEventType = exampleGalleryEvent.getExampleGalleryEventType();
			    	Map<String, String> data = exampleGalleryEvent.getData();
			    	ExampleGalleryAction exampleGalleryAction = exampleGalleryEventType.getAction(fExampleGalleryPage, data);
			    	exampleGalleryAction.execute();
			}
		};
		fExampleGalleryPage.addEventListener(fExampleGalleryEventListener);
	}

	void dispose(){
		fExampleGalleryPage.removeEventListener(fExampleGalleryEventListener);
	}
}
