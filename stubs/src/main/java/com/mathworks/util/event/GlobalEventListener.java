// Stand-in for the maker's global events: told of an event by its name.
package com.mathworks.util.event;

public interface GlobalEventListener {
    void actionPerformed(String event);
}
