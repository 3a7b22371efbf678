// Stand-in for the maker's docking desktop framework: DTRecoverable, a client that the desktop can open
// again from a saved layout.
package com.mathworks.mwswing.desk;

public interface DTRecoverable {
}
