// Stand-in for the maker's data model: the base of a backing store, telling its property listeners of changes
// (its location, its sync state) and talking to the user through a user-interaction model.
package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.BackingStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class AbstractBackingStore<T> implements BackingStore<T> {
    protected final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

    /** How a store tells the user of a failure. */
    public interface UserInteractionModel {
        void communicateError(String message, String title);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }
}
