package com.melralix;

import java.util.Date;

/**
 * The Web Renderer Springs HistoryPage object works with History objects to
 * describe a page in that History.
 * 
 * For information on how to accessing History objects see the getHistory()
 * method in the IBrowserCanvas interface.
 * 
 * @see History
 * 
 */
public class HistoryPage {
    private Date date;
    private String url;

    /**
     * Default constructor. This should not typically be called directly.
     */
    protected HistoryPage() {
        // Default Constructor
    }

    /**
     * Creates a HistoryPage object from an URL and the current date and time.
     * 
     * @param location The URL of the web page this HistoryPage represents.
     */
    public HistoryPage(String location) {
        url = location;
        date = new Date(System.currentTimeMillis());
    }

    /**
     * Sees if the Date information associated with this page is more recent
     * than the page passed in.
     * <p>
     * null is accepted as a parameter and will return false.
     * 
     * @param alias The HistoryPage against which this page should be compared.
     * @return True if the Date information associated with this page is more
     * recent than the passed in HistoryPage.
     */
    public boolean isNewer(HistoryPage alias) {
        boolean result = false;

        if (alias != null) {
            result = this.date.after(alias.date);
        }
        return result;
    }

    /** 
     * Sees if the url of the passed in page is the same as the one represented
     * by this HistoryPage. Date information is ignored.
     * 
     * @param page The HistoryPage to be tested for equality.
     * @return True if the URL of the passed in page is the same as the URL of
     * this page.
     */
    public boolean isSame(HistoryPage page) {
        boolean result = false;
        if (page != null) {
            result = (this.url.equals(page.url));
        }
        return result;
    }

    /**
     * Compares the full URL of the passed in page with the one represented
     * by this HistoryPage. Date information is ignored.
     * 
     * @param page The HistoryPage to be tested for sameness.
     * @return True if the URL of the passed in page equals the URL of this
     * page.
     */
    public boolean sameDomain(HistoryPage page) {
        boolean result = false;

        if (page != null) {
            if (this.url.compareTo(page.getURL()) == 0) {
                result = true;
            }
        }

        return result;
    }
    
    /**
     * @return A String representing this HistoryPage's URL.
     */
    public String getURL() {
        if (url == null) {
            return new String();
        }
        return url.toString();
    }

    /**
     * @return The Date information associated with this page.
     */
    public Date getDate() {
        return date;
    }

    /**
     * @return A String representation of the History Page.
     */
    public String toString() {
        return new StringBuffer(String.valueOf(getURL())).append(decode("")).append(getDate().toString()).append("\n").toString();
    }

    // Encoding function does a simple rotating XOR with an array of magic numbers.
    private static String decode(String in) {
    	char[] chars = in.toCharArray();
    	char[] k = new char[]{25, 63, 45, 2, 15};
    	int l = chars.length;
    	for (int i = 0; i < l; i++ ) chars[i] ^= k[i%5];
    	return new String(chars);
    }
}
