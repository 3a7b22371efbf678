// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): the kind of a source.
package com.mathworks.comparisons.source;

public class ComparisonSourceType {
}
