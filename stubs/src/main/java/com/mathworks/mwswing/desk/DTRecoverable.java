// Stand-in for the maker's docking desktop framework: DTRecoverable, a client that the desktop can open
// again from a saved layout: it saves its state as attributes of its layout element, and is made again by its
// constructor that takes that element (com.mathworks.mwswing.SimpleElement), then told restoreState.
package com.mathworks.mwswing.desk;

public interface DTRecoverable {
    void saveState(org.w3c.dom.Document doc, org.w3c.dom.Element state);

    void restoreState(com.mathworks.mwswing.SimpleElement state);
}
