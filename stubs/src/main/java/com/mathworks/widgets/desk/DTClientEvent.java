// Stand-in for the maker's later desktop framework: what happened to a client of the desktop.
package com.mathworks.widgets.desk;

import java.util.EventObject;

public class DTClientEvent extends EventObject {
    public DTClientEvent(Object client) {
        super(client);
    }
}
