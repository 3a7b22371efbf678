// Stand-in for the maker's desktop service registry MLExecutionListener.
package com.mathworks.mlservices;

public interface MLExecutionListener extends javax.swing.event.ChangeListener {
}
