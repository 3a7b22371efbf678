/*
 * Sends URL-change events through a BrowserManager whose HistoryListener writes them into a
 * History, then checks that each address is held only once. A second test adds one address twice
 * directly and checks that removePage leaves nothing.
 */
package com.melralix;

import static org.junit.Assert.assertEquals;

import com.melralix.event.BrowserEvent;
import com.melralix.event.HistoryListener;
import com.melralix.event.internal.BrowserManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The history page: the addresses that a canvas's URL changes visit, each listed once. */
public class HistoryTest {

    @Test
    public void urlChangesListTheVisitedAddressesOnce() {
        History history = new History();
        BrowserManager manager = new BrowserManager();
        manager.addListener(new HistoryListener(history));

        // Three events with one address repeated should give two entries. The set comparison
        // ignores the order in which History keeps them.
        for (String url : new String[] {"http://127.0.0.1/b.html", "http://127.0.0.1/a.html", "http://127.0.0.1/b.html"}) {
            BrowserEvent event = new BrowserEvent(this);
            event.setURL(url);
            manager.propogate(manager.new URLChange(), event);
        }

        assertEquals(2, history.length());
        Set<String> urls = new HashSet<String>();
        for (int i = 0; i < history.length(); i++) {
            urls.add(history.getPageAt(i).getURL());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("http://127.0.0.1/a.html", "http://127.0.0.1/b.html")), urls);
        // toString should yield one line per entry.
        assertEquals(2, history.toString().split("\n").length);
    }

    @Test
    public void removingAPageRemovesEachEntryForIt() {
        History history = new History();
        // The same address is added twice, and removePage must leave none of its entries.
        history.addPage("http://127.0.0.1/a.html", false);
        history.addPage("http://127.0.0.1/a.html", false);
        history.removePage("http://127.0.0.1/a.html");
        assertEquals(0, history.length());
    }
}
