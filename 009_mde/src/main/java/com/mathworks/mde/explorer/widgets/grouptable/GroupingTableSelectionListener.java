package com.mathworks.mde.explorer.widgets.grouptable;

import java.util.List;

/**
 * Client listener to the {@link GroupingTable}.
 */
public interface GroupingTableSelectionListener<T> {

  /**
   * Invoked whenever list selection is changed.
   * @param items selected items or an empty list.
   */
  public void valueChanged(List<T> items);
}
