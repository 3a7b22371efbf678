/*
 * Opens a URL in an external browser. On Windows it launches the rundll32 URL handler with the
 * quoted URL. On other platforms it tries each command in a fixed list with the URL appended,
 * stopping at the first that starts. If none starts, it shows an error dialog built from the app's
 * resource bundle.
 */
package com.mathworks.instwiz;

import com.mathworks.util.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class BrowserControl {
	
	private InstWizard app = null;
    
    /**
     * Each entry is a command prefix, and the URL becomes its last argument, so {"open", "-a",
     * "safari"} runs open -a safari followed by the URL.
     */
    private static final String[][] BROWSER_COMMANDS = {
    	{"firefox"}, {"mozilla"}, {"netscape"},
		{"open", "-a", "firefox"}, {"open", "-a", "safari"},
		{"opera"}, {"konquerer"}};
	
	public BrowserControl(InstWizard app) {
		this.app = app;
	}
	
	public void displayURL (String url) {
		
		if (PlatformInfo.isWindows ()) {
			String[] command = {
				"rundll32", "url.dll,FileProtocolHandler","\"" + url + "\""};		
			ProcessBuilder builder = new ProcessBuilder (command);
			try {
				builder.start ();
			} catch (Throwable ignore) {
				// A Windows launch failure is passed to the app's exception handler, not to the
				// error dialog.
				app.exception(ignore, false);
			}
		} else {
			for (String[] cmd : BROWSER_COMMANDS) {
				List<String> cmdList = new ArrayList<String>();
				for (String part : cmd)  {
					cmdList.add(part);
				}
				
				cmdList.add(url); // Append the URL
				
				ProcessBuilder builder = new ProcessBuilder(cmdList);
				try {
					builder.start();
					// A successful start only means the process launched; returning skips the
					// remaining candidates and the error dialog.
					return; //Stop trying;
				} catch (Throwable ignore) {
					// Try the next browser.
				}
			}
			
			// Reached the end of list with no browser found.
			final WIResourceBundle res = app.getResources();
			final String error_title = res.getString("browser.error.title");
			final String error_message = res.getString("browser.error.msg");
			
			WIOptionPane.show(app, error_message, error_title, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);				
			
		}
		
	
	}

}
