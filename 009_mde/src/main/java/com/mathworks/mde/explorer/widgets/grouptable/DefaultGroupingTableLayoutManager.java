/*
 * Keeps a fixed pixel width per grouping column and applies it during layout. setFixedSize records
 * the width for a column. layoutColumns then pins each recorded column found in the column map by
 * setting both its minimum and maximum width to that value, so the column cannot be resized. This
 * class never changes columns that have no fixed size.
 */
package com.mathworks.mde.explorer.widgets.grouptable;

import com.mathworks.util.Converter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;

public class DefaultGroupingTableLayoutManager<T> implements GroupingTableLayoutManager<T> {

    private final Map<GroupingTableColumn<T>, Integer> fFixedSizes;

    public DefaultGroupingTableLayoutManager() {
        fFixedSizes = new HashMap<GroupingTableColumn<T>, Integer>();
    }

    /**
     * A second call for the same column replaces the earlier size, and the new size takes effect
     * at the next layoutColumns call.
     */
    public void setFixedSize(GroupingTableColumn<T> col, int size) {
        fFixedSizes.put(col, size);
    }

    public void layoutColumns(int w, Converter<String, Integer> measurer, LinkedHashMap<GroupingTableColumn<T>, TableColumn> columnMap, List<T> displayedItems) {
        double variableWidth = 0;
        double defaultWidth = w;
        Map<GroupingTableColumn<T>, Integer> computedWidths = new HashMap<GroupingTableColumn<T>, Integer>();

        for (GroupingTableColumn<T> gtcol : columnMap.keySet()) {
            if (fFixedSizes.containsKey(gtcol)) {
                computedWidths.put(gtcol, fFixedSizes.get(gtcol));
                defaultWidth -= fFixedSizes.get(gtcol);
            } else {
                // just use the current size
                computedWidths.put(gtcol, columnMap.get(gtcol).getWidth());
                variableWidth += computedWidths.get(gtcol);
            }
        }

        for (Map.Entry<GroupingTableColumn<T>, Integer> fixedSizes : fFixedSizes.entrySet()) {
            TableColumn vCol = columnMap.get(fixedSizes.getKey());
            // A fixed size whose column is not in the current column map is skipped.
            if (vCol != null) {
                vCol.setMinWidth(fixedSizes.getValue());
                vCol.setMaxWidth(fixedSizes.getValue());
            }
        }
    }

}
