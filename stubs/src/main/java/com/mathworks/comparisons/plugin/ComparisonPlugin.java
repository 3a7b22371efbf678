// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a plug-in's components.
package com.mathworks.comparisons.plugin;

import java.util.List;

public interface ComparisonPlugin {
    enum Component {
        COMPARISONTYPE
    }

    List<Object> getComponentImplementations(Component component);
}
