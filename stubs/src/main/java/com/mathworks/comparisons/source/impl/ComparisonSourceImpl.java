// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a source whose properties are its own getters:
// the property named N is answered by its method getN, public or not.
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.ComparisonSourceType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ComparisonSourceImpl implements ComparisonSource {
    protected ComparisonSourceImpl(ComparisonSourceType type) {
    }

    private Method getter(ComparisonSourceProperty<?> property) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("get" + property.getName());
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public boolean hasProperty(ComparisonSourceProperty<?> property) {
        return getter(property) != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(ComparisonSourceProperty<T> property, ComparisonSourcePropertyInfo... info) {
        Method getter = getter(property);
        if (getter == null) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " has no property " + property.getName());
        }
        try {
            return (T) getter.invoke(this);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void refresh() {
    }

    public void dispose() {
    }

    public boolean isOutOfSync() {
        return false;
    }

    public void sync() {
    }
}
