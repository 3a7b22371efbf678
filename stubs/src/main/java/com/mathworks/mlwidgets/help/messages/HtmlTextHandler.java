// Stand-in for the maker's help widgets: keeps HTML texts that a help page asks for by their number.
package com.mathworks.mlwidgets.help.messages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HtmlTextHandler {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, String> TEXTS = new ConcurrentHashMap<Integer, String>();

    /** Keeps the text; its number. */
    public static int registerText(String html) {
        int id = NEXT_ID.incrementAndGet();
        TEXTS.put(id, html);
        return id;
    }
}
