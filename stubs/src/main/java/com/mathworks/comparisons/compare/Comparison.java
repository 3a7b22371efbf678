// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a
// comparison of sources, whose report is an HTML page.
package com.mathworks.comparisons.compare;

public interface Comparison {
    String getReport() throws Exception;
}
