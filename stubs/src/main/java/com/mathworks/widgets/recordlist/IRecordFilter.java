// Stand-in for the maker's record list filter: accepts or rejects the value of one column of a record.
package com.mathworks.widgets.recordlist;

public interface IRecordFilter {
    boolean accept(Object value);
}
