/*
 * Opens a gallery example on the MATLAB side once MATLAB is ready, choosing the command by the
 * event's type entry. For type em it builds a call to internal.examples.open with the escaped id
 * inside single quotes.
 */
package com.mathworks.mde.examples;

import com.mathworks.jmi.Matlab;

import java.util.Map;

public class ExampleGalleryOpenAction implements ExampleGalleryAction {
	private final Map<String, String> fEventData;
	
	public ExampleGalleryOpenAction(Map<String, String> eventData){
		fEventData = eventData;
	}
	
	@Override
	public void execute(){
		if(fEventData.get("type").equals("em")){
			Matlab.whenMatlabReady(new Runnable() {
				@Override
				public void run() {
					ExampleGalleryUtils.doMatlabEval("internal.examples.open('" + escape(fEventData.get("id")) + "')");
				}
			});
		}
		else{
			Matlab.whenMatlabReady(new Runnable() {
				@Override
				public void run() {
					ExampleGalleryUtils.doMatlabEval(fEventData.get("id"));
				}
			});
		}
	}

	// Doubles single quotes so the value stays inside a MATLAB string literal
	private static String escape(String value){
		// For example, it's becomes it''s; a null value stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
