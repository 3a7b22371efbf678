// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a kind of comparison.
package com.mathworks.comparisons.register;

public interface ComparisonType {
    String getName();
}
