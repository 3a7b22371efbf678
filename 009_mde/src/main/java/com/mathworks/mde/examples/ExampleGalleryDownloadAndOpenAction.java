package com.mathworks.mde.examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.examples.login.UserLoginCredentialsManager;

import java.util.Map;

/**
 * 
 * The subclass performing multiple MATLAB commands to download & open the example to the user on desktop
 *
 */
public class ExampleGalleryDownloadAndOpenAction implements ExampleGalleryAction {
	private final Map<String, String> fEventData;
	
	public ExampleGalleryDownloadAndOpenAction(Map<String, String> eventData){
		fEventData = eventData;
	}
	
	@Override
	public void execute() {
		if(UserLoginCredentialsManager.getsUserLoginCredentials() != null){
			Matlab.whenMatlabReady(new Runnable() {
				@Override
				public void run() {
					String command = "internal.examples.downloadandopen('"  + escape(fEventData.get("id")) + "', '" + escape(fEventData.get("url")) +"', '" + escape(fEventData.get("mainfile")) + "')";
					ExampleGalleryUtils.doMatlabEval(command);
				}
			});
		}
	}

	// Doubles single quotes so the value stays inside a MATLAB string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
