package com.mathworks.mde.explorer.widgets.grouptable;

import com.mathworks.util.Converter;

import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * Handles how the GroupingTableLayout is determined, given groups, current column sizes, etc.
 */
public interface GroupingTableLayoutManager<T> {

  /**
   * Applies a custom layout to the grouping table using the specified arguments.
   * 
   * @param tableWidthInPixels the current width of the table when this method is called
   * @param widthConvertible the Converter that, given the String key of the column, gets the column width
   * @param columnToTableColumn the mapping to grouping columns to JTable ones (for widths)
   * @param visibleItems a list of items visible on the table
   */
  public void layoutColumns(int tableWidthInPixels,
                            Converter<String, Integer> widthConvertible,
                            LinkedHashMap<GroupingTableColumn<T>, TableColumn> columnToTableColumn,
                            List<T> visibleItems);
}
