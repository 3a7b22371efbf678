// Stand-in for the maker's docking desktop framework: DTGroupEvent, a document group closed.
package com.mathworks.mwswing.desk;

import java.util.EventObject;

public class DTGroupEvent extends EventObject {
    public DTGroupEvent(Object source) {
        super(source);
    }
}
