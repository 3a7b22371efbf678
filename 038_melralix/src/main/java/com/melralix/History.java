package com.melralix;

import com.melralix.event.internal.EventListenerManager;

import java.util.Vector;

/**
 * The Web Renderer Springs History object works in conjuction with HistoryPage objects
 * to provide a History of all of the web pages that have been visited by the
 * IBrowserCanvas.
 * <p>
 * For information on how to accessing History objects see the getHistory()
 * method in the IBrowserCanvas interface.
 * 
 * @see IBrowserCanvas
 * 
 */
public class History {
    private Vector pages = new Vector();

    
    /**
     * Adds a web page to this History, replacing any existing entry for the
     * same URL.
     * 
     * @param page
     *            The URL String of the web page to be added
     */
    public void addPage(String page) {
        this.removePage(page);
        HistoryPage p = new HistoryPage(page);
        if (p != null) {
            pages.add(p);
            sort();
        }
    }
    
    /**
     * Adds a web page to this History. If prepend is true then any existing
     * entry for the same URL is removed first; otherwise the page is added
     * alongside existing entries.
     * 
     * @param page The URL String of the web page to be added
     * @param prepend Whether to remove existing entries for the same URL first
     */
    public void addPage(String page, boolean prepend) {
        if (prepend) {
            this.removePage(page);
            HistoryPage p = new HistoryPage(page);
            if (p == null) {
                return;
            }

            pages.add(p);
            this.sort();
            if (ScrollBarInfo.a == 0) {
                return;
            }
        }
        
        HistoryPage p = new HistoryPage(page);
        if (p != null) {
            pages.add(p);
            this.sort();
        }
    }
    
    /**
     * Removes a web page from the History.
     * 
     * @param page
     *            The web page to be removed.
     */
    public void removePage(String page) {
        for (int i = 0; i < pages.size(); i++) {
            if (((HistoryPage) pages.get(i)).isSame(new HistoryPage(page))) {
                pages.remove(i--);
            }
        }
    }
    
    /**
     * Clears the History.
     */
    public void clear() {
        pages = new Vector();
    }
    
    /**
     * @return A String contianing a newline seperated list of all of the web
     * pages in the History.
     */
    public String toString() {
        String result = new String();
        for (int i = 0; i < pages.size(); i++) {
            result = new StringBuffer(String.valueOf(result)).append(((HistoryPage) pages.get(i)).toString()).toString();
        }
        return result;
    }
    
    /**
     * Orders the pages by URL and then newest first, keeping the URL order
     * among pages of the same age.
     */
    protected void sort() {
        Vector stubs = new Vector();
        Vector aliases = new Vector();

        if (ScrollBarInfo.a != 0) {
            EventListenerManager.toggle = !EventListenerManager.toggle;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (stubs.isEmpty()) {
                stubs.add(pages.get(i));
            } else {
                boolean looper = false;
                for (int e = 0; (e < stubs.size()) && !looper; e++) {
                    if (((HistoryPage) stubs.get(e)).getURL().compareTo(((HistoryPage) pages.get(i)).getURL()) > 0) {
                        stubs.insertElementAt(pages.get(i), e);
                        looper = true;
                    }
                }
                if (!looper) {
                    stubs.add(pages.get(i));
                }
            }
        }
        for (int i = 0; i < stubs.size(); i++) {
            boolean looper = false;
            if (aliases.isEmpty()) {
                aliases.add(stubs.get(i));
            } else {
                for (int e = 0; (e < aliases.size()) && !looper; e++) {
                    if(((HistoryPage) stubs.get(i)).isNewer((HistoryPage) aliases.get(e))){
                        aliases.insertElementAt(stubs.get(i), e);
                        looper = true;
                    }
                }
                if (!looper) {
                    aliases.add(stubs.get(i));
                }
            }
        }
        pages = new Vector(aliases);
    }
    
    /**
     * This method determines the number of items in the history.
     * @return Returns the number of items in the history.
     */
    public int length(){
        return this.pages.size();
    }
    
    /**
     * Retrieves an item in the history based on index.
     * @param index The index of the item in the history.
     * @return The item at the provided index.
     */
    public HistoryPage getPageAt(int index){
        return (HistoryPage)this.pages.get(index);
    }
}
