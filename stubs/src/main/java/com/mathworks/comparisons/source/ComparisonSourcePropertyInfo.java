// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a qualifier of a property request.
package com.mathworks.comparisons.source;

public interface ComparisonSourcePropertyInfo {
}
