// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): one side of a comparison, which answers for its properties.
package com.mathworks.comparisons.source;

public interface ComparisonSource {
    boolean hasProperty(ComparisonSourceProperty<?> property);

    <T> T getPropertyValue(ComparisonSourceProperty<T> property, ComparisonSourcePropertyInfo... info);

    void refresh();

    void dispose();

    boolean isOutOfSync();

    void sync();
}
