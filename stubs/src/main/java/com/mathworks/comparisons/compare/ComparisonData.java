// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the
// sources of a comparison, left first, and its parameters.
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.List;

public class ComparisonData {
    private final List<ComparisonSource> fSources;
    private final ComparisonParameterSet fParameters;

    public ComparisonData(List<ComparisonSource> sources, ComparisonParameterSet parameters) {
        fSources = sources;
        fParameters = parameters;
    }

    public List<ComparisonSource> getComparisonSources() {
        return fSources;
    }

    public ComparisonParameterSet getComparisonParameters() {
        return fParameters;
    }
}
