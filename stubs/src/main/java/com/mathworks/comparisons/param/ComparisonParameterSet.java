// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the parameter values of one comparison.
package com.mathworks.comparisons.param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ComparisonParameterSet {
    private final Map<ComparisonParameter<?>, Object> fValues = new LinkedHashMap<ComparisonParameter<?>, Object>();

    public boolean hasParameter(ComparisonParameter<?> parameter) {
        return fValues.containsKey(parameter);
    }

    public <T> void setValue(ComparisonParameter<T> parameter, T value) {
        fValues.put(parameter, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(ComparisonParameter<T> parameter) {
        return (T) fValues.get(parameter);
    }

    public Collection<ComparisonParameter<?>> getParameters() {
        return new ArrayList<ComparisonParameter<?>>(fValues.keySet());
    }
}
