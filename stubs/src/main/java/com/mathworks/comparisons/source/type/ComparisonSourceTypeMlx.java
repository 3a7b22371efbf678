// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a live script's source.
package com.mathworks.comparisons.source.type;

import com.mathworks.comparisons.source.ComparisonSourceType;

public class ComparisonSourceTypeMlx extends ComparisonSourceType {
}
