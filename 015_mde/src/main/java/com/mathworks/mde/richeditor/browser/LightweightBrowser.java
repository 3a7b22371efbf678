package com.mathworks.mde.richeditor.browser;

import com.mathworks.html.Url;

import java.awt.Component;

/**
 * Interface for a lightweight browser (no navigation, load only at creation and
 * can not navigate, no menu that bubbles up to higher parents) that can be used
 * within GUI.
 * 
 */
public interface LightweightBrowser
{
    
	/**
	 * Get the Java component representing the browsr
	 */
	public Component getComponent();
	/**
	 * Executes the JavaScript against the browser's main frame.
	 * @param javaScriptCode
	 */
	public void executeScript(final String javaScriptCode);
	/**
	 * Load the given HTML string and activate browser creation.
	 * @param htmlString
	 */
	void load(String htmlString);

	/**
	 * Load the given URL and activate browser creation.
	 * @param url
	 */
	void load(Url url);
	/**
	 * Dispose of this browser instance.
	 */
	void dispose();
}
