/*
 * Gives each group an identity that lives in fOriginal, the instance the public constructor points
 * at itself. Copies made by the package-private constructor take over that same original. So an
 * original, its copies and copies of copies are all equal and hash alike, while each copy's name
 * can differ. Renames fire "name" to the instance's own listeners.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.WritableEntityInstance;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A named file group of a project's file set. A copy made for a file-set snapshot is equal to the
 * group it copies and keeps the name it had when copied.
 */
public final class EntityInstance implements WritableEntityInstance {
    public static final String NAME_PROPERTY = "name";

    private final EntityDefinition fDefinition;
    /**
     * Points to itself for a group made by the public constructor; copies take their source's
     * original, so chains of copies still point at the first.
     */
    private final EntityInstance fOriginal;
    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    private String fName;

    public EntityInstance(EntityDefinition definition) {
        fDefinition = definition;
        fOriginal = this;
    }

    /**
     * A copy gets its own property support, so listeners on the source hear nothing of the copy's
     * renames.
     */
    EntityInstance(EntityInstance original) {
        fDefinition = original.fDefinition;
        fOriginal = original.fOriginal;
        fName = original.fName;
    }

    public EntityDefinition getDefinition() {
        return fDefinition;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        final String oldName = fName;
        fName = name;
        // PropertyChangeSupport sends nothing when the old and new names are equal.
        fPropertySupport.firePropertyChange(NAME_PROPERTY, oldName, name);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EntityInstance && ((EntityInstance) other).fOriginal == fOriginal;
    }

    @Override
    public int hashCode() {
        // The identity hash of the shared original matches equals, which compares originals with
        // ==.
        return System.identityHashCode(fOriginal);
    }

    @Override
    public String toString() {
        return fName;
    }
}
