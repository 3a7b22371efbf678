/*
 * Keeps one process-wide, synchronized table from message IDs to display strings. addComponent
 * asks MATLAB for a component's entries and merges them in, and getString looks IDs up, falling
 * back to the ID itself when an entry is missing.
 */
package com.mathworks.toolbox.shared.controllib.messagesystem;

import com.mathworks.jmi.Matlab;

import java.util.Hashtable;

public class MessageDataBase {
	private static Hashtable<String,String> registry = new Hashtable<String,String>();

	public static synchronized String getString(String M_ID) {
		String string = registry.get(M_ID);
		if ((string!=null))
			return string;
		else {
//Check if matlab available
			if (Matlab.isMatlabAvailable()) {
				System.out.println("Error. String " + M_ID + " not found.");
				return M_ID;
			} else {
				System.out.println("Using MessageID from " + M_ID);
				// Keeps the text after the last colon, so "Controllib:plots:strTitle" gives
				// "strTitle"; with no colon, lastIndexOf is -1, the substring starts at 0 and the
				// whole ID is returned.
				return M_ID.substring(M_ID.lastIndexOf(":")+1);
			}
		}
	}


	public static synchronized void addComponent(String componentName) {
		if (!registry.containsKey(componentName)) {
			try {
				CustomResource customResource;
				customResource = (CustomResource)
					Matlab.mtFeval("ctrlMsgUtils.getMessageData",
						new Object[] {componentName},1);
				Object[][] object = customResource.getContents();
				for(int loop=0;loop<object.length;loop++) {
					registry.put((String)object[loop][0],(String)object[loop][1]);
				}
						    }
			catch (UnsatisfiedLinkError ule) {System.out.println("Error: " +
				 ule.getMessage());}
			catch (Exception e) {System.out.println("Error: " + e.getMessage());}
		}
	}

	public static synchronized void clear() {
		registry.clear();
	}

	public static synchronized Hashtable getTable() {
		return registry;
	}

}
