/*
 * A Feature that also carries a selected flag and observer registration, so a view can react when
 * the flag changes.
 */
package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.model.Feature;

import java.util.Observer;

public interface SelectableFeature extends Feature {
    void setSelected(boolean selected);

    boolean getSelected();
    
    public boolean canBorrow();
    
    public boolean canReturn();
    
    public void addObserver(Observer observer);
    
    public void deleteObservers(); 
}
