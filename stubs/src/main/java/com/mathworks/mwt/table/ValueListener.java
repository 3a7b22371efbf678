// Stand-in for the maker's older toolkit: told when the user changes the value of a table cell.
package com.mathworks.mwt.table;

import java.util.EventListener;

public interface ValueListener extends EventListener {
    void valueChanged(ValueEvent e);
}
