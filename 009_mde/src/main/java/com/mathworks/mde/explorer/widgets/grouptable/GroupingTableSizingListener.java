package com.mathworks.mde.explorer.widgets.grouptable;

/**
 * Listener for column size changes of a {@link GroupingTable}.
 */
public interface GroupingTableSizingListener<T> {

  /**
   * Invoked whenever a GroupingTableColumn is changed.
   * @param column which column changed.
   * @param oldSize  old size of the column.
   * @param newSize new size for the column.
   */
  void columnSizeChanged(GroupingTableColumn<T> column, int oldSize, int newSize);
}
