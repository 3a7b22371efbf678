package com.mathworks.mde.explorer.widgets.grouptable;

/**
 * Editor capabilities of a {@link GroupingTable}.
 */
public interface GroupingTableEditor<T> {

  /**
   * Determines whether a cell is editable
   * @param item the item in question
   * @return whether the item is editable
   */
  boolean isEditable(T item);

  /**
   * Checks that the value is valid
   * @param item the item in question
   * @param newValue the possible new value for the item
   * @return validation of cell for the entry
   */
  String validateEdit(T item, String newValue);

  /**
   * Sets an edit on the model, on the item, to the value, and, if successful,
   * returns a new T with the value.
   * @param item item in question
   * @param newValue the new value for it
   * @return new item updated with newValue
   */
  T edit(T item, String newValue);

  /**
   * @param table table to forward
   * @return a new closeable editor from <code>table</code>
   */
  CloseableEditor createCellEditor(GroupingTable<T> table);

}
