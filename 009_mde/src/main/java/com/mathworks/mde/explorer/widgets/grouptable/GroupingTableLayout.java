package com.mathworks.mde.explorer.widgets.grouptable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class used to lay out columns in JTable.
 */
public class GroupingTableLayout<T> {

  private final List<GroupingTableColumn<T>> fVisibleColumnsInOrder = new Vector<GroupingTableColumn<T>>();
  /**
   * Sizes are keyed by column equality, i.e. by key. Adding the same column twice lists it twice
   * in the order but keeps one size, the last one given, and the total counts it once.
   */
  private final Map<GroupingTableColumn<T>, Integer> fSizes = new HashMap<GroupingTableColumn<T>, Integer>();

  /**
   * @param column the column to add to the layout
   * @param size the size that this column will be
   */
  public void addColumn(GroupingTableColumn<T> column, int size) {
    fVisibleColumnsInOrder.add(column);
    fSizes.put(column, size);
  }

  /**
   * @param column a GroupingTableColumn
   * @return its index into its layout.
   */
  public int indexOf(GroupingTableColumn<T> column) {
    //noinspection SuspiciousMethodCalls
    return fVisibleColumnsInOrder.indexOf(column);
  }

  /**
   * @return the ordering of columns shown from left to right.
   */
  public List<GroupingTableColumn<T>> getVisibleColumnsInOrder() {
    return new Vector<GroupingTableColumn<T>>(fVisibleColumnsInOrder);
  }

  /**
   * @param column the column in question
   * @return size, in pixels, of column, or -1 if column does not exist.
   */
  public int getSize(GroupingTableColumn<T> column) {
    // Checked against the order list first, so an unknown column gives -1 instead of unboxing a
    // missing map value.
    if (!fVisibleColumnsInOrder.contains(column)) return -1;
    return fSizes.get(column);
  }

  /**
   * @param column the column in questions
   * @return the fraction of the total size this column takes in the entire table.
   */
  public double getSizePercent(GroupingTableColumn<T> column) {
    // A column of size 30 in a total of 120 gives 0.25. A missing column gives a negative
    // fraction, and a total of 0 gives NaN or infinity.
    return getSize(column) / (double) getTotalSize();
  }

  /**
   * @return the sum of all sizes, in pixels.
   */
  public int getTotalSize() {
    int total = 0;
    for (Integer size : fSizes.values()) {
      total += size;
    }
    return total;
  }

  /**
   * @param column first column
   * @return the prior column to <code>column</code>, or null if not possible.
   */
  public GroupingTableColumn<T> getPriorColumn(GroupingTableColumn<T> column) {
    GroupingTableColumn<T> prior;
    int index = fVisibleColumnsInOrder.indexOf(column);
    // Both the first column (index 0) and an absent column (index -1) have no prior column.
    if (index <= 0) {
      return null;
    } else {
      prior = fVisibleColumnsInOrder.get(index - 1);
    }
    return prior;
  }

  /**
   * @param column first column
   * @return the next column from column, or null if not possible.
   */
  public GroupingTableColumn<T> getNextColumn(GroupingTableColumn<T> column) {
    GroupingTableColumn<T> subsequent;
    int index = fVisibleColumnsInOrder.indexOf(column);
    // The last column and an absent column both have no next column.
    if (index < 0 || index >= fVisibleColumnsInOrder.size() - 1) {
      return null;
    } else {
      subsequent = fVisibleColumnsInOrder.get(index + 1);
    }
    return subsequent;
  }
}
