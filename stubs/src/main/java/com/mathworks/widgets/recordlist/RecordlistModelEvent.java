// Stand-in for the maker's record list: tells a record model's views that its records changed.
package com.mathworks.widgets.recordlist;

public class RecordlistModelEvent {
}
