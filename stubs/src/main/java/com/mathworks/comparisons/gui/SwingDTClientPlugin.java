// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a
// comparison whose report the comparison tool shows in its window.
package com.mathworks.comparisons.gui;

import com.mathworks.comparisons.compare.Comparison;

public interface SwingDTClientPlugin extends Comparison {
}
