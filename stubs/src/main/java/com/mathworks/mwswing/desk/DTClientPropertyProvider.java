// Stand-in for the docking desktop's client property holder: a client whose properties (DTClientProperty keys)
// the desktop and its listeners can set, such as VETO_CLOSE to refuse a close.
package com.mathworks.mwswing.desk;

public interface DTClientPropertyProvider {
    void putClientProperty(Object key, Object value);

    Object getClientProperty(Object key);
}
