package com.mathworks.mde.difftool;

/**
 * Receiver for comparison results. Displaying html or text is how a comparison hands back its
 * output.
 */
public interface FileComparisonListener {
	/**
	 * Stores the given comparison data in this listener, so that it
	 * can later be retrieved with getComparisonData().
	 */
    public void setComparisonData(Object data);
	
	/**
	 * Returns any object previously set using the setComparisonData()
	 * method, or null if none exists.
	 */
	public Object getComparisonData(Object key);

	/**
	 * Displays the given html in this FileComparisonListener
	 * @param html the html to display
	 */
	public void showHTML(String html);
	
	/**
	 * Displays the given text in this FileComparisonListener
	 * @param text the text to display
	 */
	public void showText(String text);
}
