// Stand-in for the maker's record filter factory: combines filters.
package com.mathworks.widgets.recordlist;

public class RecordFilterFactory {
    public static IRecordFilter getOrFilter(IRecordFilter first, IRecordFilter second) {
        return value -> first.accept(value) || second.accept(value);
    }
}
