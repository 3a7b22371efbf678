/*
 * Persists a grouping table's layout (sort column and direction, group column and mode, expanded
 * groups, visible columns, column order and sizes) in eight preference entries and applies it
 * again later. install calls restore first, then attaches listeners to the grouping model, its
 * sizing events and the column model, so that each change calls save. save returns at once until
 * restore has finished its work. It keeps the last values it saw in fields and writes the
 * preferences only when one of them differs.
 */
package com.mathworks.mde.explorer.widgets.doctable;

import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.mde.explorer.widgets.grouptable.Group;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingMode;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableColumn;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableModel;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableSizingListener;
import com.mathworks.util.Predicate;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Handles saving and restoring a table's sorting, grouping, visible columns, etc. across MATLAB
 * sessions.
 * 
 */
public class PersistentTableState<T> {

    /**
     * Each preference holds one part of the table state; restore reads all of them and save writes
     * all of them together.
     */
    private final ExplorerPrefs fGroupColumnPreference;
    private final ExplorerPrefs fGroupModePreference;
    private final ExplorerPrefs fSortColumnPreference;
    private final ExplorerPrefs fSortDescendingPreference;
    private final ExplorerPrefs fOpenGroupsPreference;
    private final ExplorerPrefs fVisibleColumnsPreference;
    private final ExplorerPrefs fColumnOrderPreference;
    private final ExplorerPrefs fColumnSizesPreference;

    /**
     * Snapshot of the values from the previous save call, used only to decide whether anything has
     * changed.
     */
    private GroupingTableColumn<T> fLastSortColumn;
    private GroupingTableColumn<T> fLastGroupColumn;
    private GroupingMode<T> fLastMode;
    private String[] fLastVisibleColumns = new String[0];
    private String[] fLastOpenGroups = new String[0];
    private String[] fLastColumnOrder = new String[0];
    private String[] fLastColumnSizes = new String[0];
    private boolean fLastDescending;
    /**
     * Stays false until the end of restore's Runnable; until then save ignores every call.
     */
    private boolean fRestoreComplete;

    public PersistentTableState(ExplorerPrefs argGroupColumn,
                                ExplorerPrefs argGroupMode,
                                ExplorerPrefs argSortColumn,
                                ExplorerPrefs argSortDescending,
                                ExplorerPrefs argOpenGroups,
                                ExplorerPrefs argVisibleColumns,
                                ExplorerPrefs argColumnOrder,
                                ExplorerPrefs argColumnSizes) {

        fColumnSizesPreference = argColumnSizes;
        fGroupColumnPreference = argGroupColumn;
        fSortColumnPreference = argSortColumn;
        fSortDescendingPreference = argSortDescending;
        fOpenGroupsPreference = argOpenGroups;
        fVisibleColumnsPreference = argVisibleColumns;
        fGroupModePreference = argGroupMode;
        fColumnOrderPreference = argColumnOrder;
    }

    /**
     * restore runs before any listener is added, so the changes restore makes are not routed to
     * save by these listeners.
     */
    public void install(final GroupingTable<T> argTable) {
        // Restore the settings and register listeners to persist settings
        // whenever something changes.
        restore(argTable);

        argTable.getGroupingModel().addSizingListener(new GroupingTableSizingListener<T>() {
            public void columnSizeChanged(GroupingTableColumn<T> aColumn, int aOldSize, int aNewSize) {
                save(argTable);
            }
        });

        argTable.getGroupingModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent aEvent) {
                save(argTable);
            }
        });

        // All five column model events call save, including margin and selection changes; save's
        // comparison means those write nothing unless a saved value actually differs.
        argTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                save(argTable);
            }

            public void columnRemoved(TableColumnModelEvent e) {
                save(argTable);
            }

            public void columnMoved(TableColumnModelEvent e) {
                save(argTable);
            }

            public void columnMarginChanged(ChangeEvent e) {
                save(argTable);
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
                save(argTable);
            }
        });
    }

    /**
     * Restores the sorting, grouping, and visible columns to what they were
     * last saved to.
     */
    public void restore(final GroupingTable<T> argTable) {
        // Every restore step runs inside the Runnable handed to runAndSetup, in a fixed order:
        // order, sizes, sort, grouping, expanded groups, visibility.
        argTable.getGroupingModel().runAndSetup(new Runnable() {
            public void run() {
                String sortColumn = fSortColumnPreference.getString();
                String groupColumn = fGroupColumnPreference.getString();
                String groupMode = fGroupModePreference.getString();
                boolean descending = fSortDescendingPreference.getBoolean();
                final String[] openGroups = fOpenGroupsPreference.getStringList();
                String[] visibleColumns = fVisibleColumnsPreference.getStringList();
                String[] columnOrder = fColumnOrderPreference.getStringList();
                String[] columnSizes = fColumnSizesPreference.getStringList();

                GroupingTableModel model = argTable.getGroupingModel();

                if (columnOrder != null && columnOrder.length > 0) {
                    model.reorderColumns(columnOrder);
                }

                // Sizes are paired with columns by index, so they are applied only when both lists
                // have the same length, as save always writes them. Example: order {"name","size"}
                // with sizes {"200","80"} gives name 200 and size 80.
                if (columnOrder != null && columnSizes != null && columnSizes.length == columnOrder.length) {
                    for (int i = 0; i < columnOrder.length; i++) {
                        try {
                            //Restore the column's size by setting its 
                            //last known size
                            GroupingTableColumn<T> column = model.getColumnByKey(columnOrder[i]);
                            if (column != null) {
                                // A size entry that is not an integer throws
                                // NumberFormatException, which is caught, so that column keeps its
                                // current size and the loop goes on.
                                int size = Integer.parseInt(columnSizes[i]);
                                model.setLastKnownSize(column, size);
                            }
                        } catch (NumberFormatException nfe) {}
                    }
                }

                // sort is called once to make col the sort column when it is not already, and once
                // more when the saved direction was descending. An empty or unknown key leaves
                // sorting untouched.
                if (sortColumn.length() > 0 && model.getColumnByKey(sortColumn) != null) {
                    GroupingTableColumn<T> col = model.getColumnByKey(sortColumn);
                    if (!col.equals(model.getSortColumn())) {
                        model.sort(col);
                    }
                    if (descending) {
                        model.sort(col);
                    }
                }
                // Grouping is restored only when both the column key and the mode key resolve;
                // otherwise the table stays ungrouped.
                if (groupColumn.length() > 0 && model.getColumnByKey(groupColumn) != null) {
                    if (groupMode != null) {
                        GroupingTableColumn<T> group = model.getColumnByKey(groupColumn);
                        GroupingMode<T> mode = group.getGroupingModeByKey(groupMode);
                        if (mode != null) {
                            model.group(group, mode);
                            // Whenever a grouped state was saved this array holds at least the
                            // leading marker, so the branch runs even when no group was expanded,
                            // and the table ends fully collapsed. Keys with no matching group,
                            // such as the marker, are skipped by the null check.
                            if (openGroups.length > 0) {
                                model.collapseAll(); // Make sure we're not in
                                                     // a bad state.
                                for (String key : openGroups) {
                                    Group<T> g = model.getGroupByKey(key);
                                    if (g != null) {
                                        model.toggle(g);
                                    }
                                }
                                // Groups whose key is in the saved list are expanded by default.
                                // openGroups is final so this anonymous class can read it.
                                model.setDefaultGroupVisibility(new Predicate<Group<T>>() {
                                    public boolean accept(Group<T> aToTest) {
                                        return Arrays.asList(openGroups).contains(aToTest.getKey());
                                    }
                                });
                            }
                        }
                    }
                }

                // An empty list leaves visibility as it is; otherwise each column is shown exactly
                // when its key appears in the list.
                if (visibleColumns.length > 0) {
                    for (GroupingTableColumn<T> col : (List<GroupingTableColumn<T>>) model.getAllColumns()) {
                        if (Arrays.asList(visibleColumns).contains(col.getKey())) {
                            model.show(col);
                        } else {
                            model.hide(col);
                        }
                    }
                }

                // Set last, so save starts writing only after every restored value is in place.
                fRestoreComplete = true;
            }
        });
    }

    /**
     * Saves the current grouping, sorting, and visible columns.
     */
    public void save(GroupingTable<T> argTable) {
        if (!fRestoreComplete) {
            // Do not save anything until after restore because we don't want
            // to accidentally overwrite the settings with the temporary
            // defaults.
            return;
        }

        GroupingTableModel model = argTable.getGroupingModel();
        GroupingTableColumn<T> groupColumn = model.getGroupColumn();
        GroupingTableColumn<T> sortColumn = model.getSortColumn();
        GroupingMode<T> groupMode = model.getGroupMode();
        // Descending is true only when a sort column exists and the table's sort direction equals
        // 1; with no sort column it is false.
        boolean descending = (sortColumn != null ? argTable.getSortDirection() == 1 : false);
        String[] visibleColumns = columnsToKeys(model.getVisibleColumns());
        String[] openGroups = new String[0];

        // Expanded groups are recorded only while the table is grouped; ungrouped, an empty array
        // is saved, which restore does not act on.
        if (groupColumn != null) {
            openGroups = groupsToKeys(model.getExpandedGroups());
        }

        // Order and sizes come from the same getAllColumns list, so index i in both arrays refers
        // to the same column, as restore expects.
        List<GroupingTableColumn<T>> allColumns = model.getAllColumns();
        String[] columnOrder = new String[allColumns.size()];
        for (int i = 0; i < columnOrder.length; i++) {
            GroupingTableColumn<T> col = allColumns.get(i);
            columnOrder[i] = col.getKey();
        }

        String[] columnSizes = new String[allColumns.size()];
        for (int i = 0; i < columnSizes.length; i++) {
            GroupingTableColumn<T> col = allColumns.get(i);
            // Sizes are stored as decimal strings because the preference holds a string list;
            // restore reads them back with Integer.parseInt.
            columnSizes[i] = "" + model.getLastKnownSize(col);
        }

        // Columns and mode are compared by reference with !=, and the arrays by content with
        // Arrays.equals; if any of the eight differs, all eight preferences are rewritten.
        if (groupColumn != fLastGroupColumn
                || sortColumn != fLastSortColumn
                || descending != fLastDescending
                || groupMode != fLastMode
                || !Arrays.equals(fLastOpenGroups, openGroups)
                || !Arrays.equals(fLastVisibleColumns, visibleColumns)
                || !Arrays.equals(fLastColumnOrder, columnOrder)
                || !Arrays.equals(fLastColumnSizes, columnSizes)) {

            fGroupColumnPreference.setString(groupColumn != null ? groupColumn.getKey() : ""); //$NON-NLS-1$
            fGroupModePreference.setString(groupMode != null ? groupMode.getKey() : ""); //$NON-NLS-1$
            fSortColumnPreference.setString(sortColumn != null ? sortColumn.getKey() : ""); //$NON-NLS-1$
            fSortDescendingPreference.setBoolean(descending);
            fVisibleColumnsPreference.setStringList(visibleColumns);
            fOpenGroupsPreference.setStringList(openGroups);
            fColumnOrderPreference.setStringList(columnOrder);
            fColumnSizesPreference.setStringList(columnSizes);
        }

        // The snapshot is updated on every call past the restore check, whether or not anything
        // was written.
        fLastGroupColumn = groupColumn;
        fLastSortColumn = sortColumn;
        fLastDescending = descending;
        fLastOpenGroups = openGroups;
        fLastVisibleColumns = visibleColumns;
        fLastMode = groupMode;
        fLastColumnOrder = columnOrder;
        fLastColumnSizes = columnSizes;
    }

    /**
     * Converts Groups to a String[] array.
     */
    private static String[] groupsToKeys(List<Group> aGroups) {
        // The array is one longer than the list: slot 0 holds the marker and slots 1 to n hold the
        // keys in iterator order. Example: expanded groups A and B give {":", "A", "B"}.
        String[] result = new String[aGroups.size() + 1];
        Iterator<Group> groups = aGroups.iterator();

        for (int i = 1; i < result.length; i++) {
            result[i] = groups.next().getKey();
        }
        // The marker makes a grouped table with nothing expanded save a non-empty list, so restore
        // can tell it apart from a table that was not grouped.
        result[0] = ":"; // Leading marker entry //$NON-NLS-1$
        return result;
    }

    /**
     * Converts columns to a String[] array of their keys.
     */
    private String[] columnsToKeys(List<GroupingTableColumn<T>> aColumns) {
        // Keys are taken in the list's order with no marker, one entry per column; restore checks
        // membership only, so the order is not used there.
        String[] result = new String[aColumns.size()];
        Iterator<GroupingTableColumn<T>> columns = aColumns.iterator();

        for (int i = 0; i < result.length; i++) {
            result[i] = columns.next().getKey();
        }
        return result;
    }

}
