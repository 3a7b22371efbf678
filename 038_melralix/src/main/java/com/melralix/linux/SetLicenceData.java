/*
 * Control task that passes a user name and key straight to the native registration call. It needs
 * no canvas pointer and finishes on the first run.
 */
package com.melralix.linux;

public class SetLicenceData extends ControlTask {

	public SetLicenceData( MozillaBrowserCanvas canvas, String username1, String key1) {
		super( canvas);
		username = username1;
		key = key1;		
	}
	
	public boolean task( TaskContext t ) {
		NativeMozillaLibrary.setRegistration( username, key);
		return false;
	}
	
	String username;
	
	String key;
}
