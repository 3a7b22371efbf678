package com.mathworks.mde.explorer.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanTableModel;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.table.PlatformDelegatingHeaderRenderer;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <code>GroupingTableModel</code> manages the table's content and grouping.<br>
 * <br>
 * The model defines and manages the table's {@link GroupingTableColumn}s and
 * {@link Group}s.<br>
 * <br>
 * Calls to {@link #getValueAt(int, int)} will pull the column information from
 * the item held in the correct row in the model.<br>
 * <br>
 * The model has methods that consume a
 * {@link GroupingTableTransaction}<T>,comprised of
 * {@link GroupingTableTransaction.Element}s, to modify the model's contents.
 * To change multiple items, the most efficient way is to use a
 * {@link GroupingTableTransaction} and feed it into
 * {@link #bulkChange(GroupingTableTransaction)}.<br>
 */
public final class GroupingTableModel<T> extends TreeTableModel implements SpanTableModel {
    private final List<GroupingTableColumn<T>> fAllColumns;
    private final List<GroupingTableColumn<T>> fVisibleColumns;
    private final List<GroupingTablePair<T>> fPairs;

    // Semaphore used to guard against the jiggery-pokery re-entrancy
    // that is setValueAt
    private final Semaphore fSetValueLock = new Semaphore(1);

    private final List<Group> fVisibleGroups;
    private final List<Group> fHiddenGroups;
    private final Map<GroupingTableColumn<T>, Integer> fLastKnownSizes;
    private final PropertyChangeListener fSizingPropertyListener;
    private final List<GroupingTableSizingListener<T>> fSizingListeners;

    private List<Group<T>> fRootGroups = new Vector<Group<T>>();

    private GroupingTable<T> fTable;
    private ParameterRunnable<T> fRunAfterNextEdit;

    private GroupingTableColumn<T> fGroupColumn;
    private GroupingMode<T> fGroupMode;
    private GroupingTableColumn<T> fSortColumn;
    private Predicate<T> fFilter;
    private boolean fHierarchical;

    private final List<T> fAllItems;
    private final Map<T, Integer> fAllItemMap;
    private final List<Row> fRows;
    private boolean fSortDescending;
    private boolean fDisableSetup;

    private Predicate<Group> fDefaultGroupVisibility;

    /**
     * Creates a new {@link GroupingTableModel} to contain all of your table's
     * data, columns, and groups.
     * 
     * @param argAllColumns The columns the table will eventually contain.
     *            Whether or not they will be displayed is up to the user. This
     *            is used by anything that wishes to reference
     *            {@link GroupingTableColumn}s directly, particularly to call
     *            {@link GroupingTableColumn#getValue(Object)} in order to divine
     *            specific values to display.
     * @param argAllPairs All column pairs that should be available in the
     *            table's model.
     */
    public GroupingTableModel(List<GroupingTableColumn<T>> argAllColumns, List<GroupingTablePair<T>> argAllPairs) {
        fAllColumns = new Vector<GroupingTableColumn<T>>(argAllColumns);
        fVisibleColumns = new Vector<GroupingTableColumn<T>>(fAllColumns);
        fPairs = new Vector<GroupingTablePair<T>>(argAllPairs);
        fVisibleGroups = new Vector<Group>();
        fHiddenGroups = new Vector<Group>();
        fAllItems = new Vector<T>();
        fAllItemMap = new HashMap<T, Integer>();
        fRows = new Vector<Row>();
        fLastKnownSizes = new HashMap<GroupingTableColumn<T>, Integer>();
        fSizingListeners = new Vector<GroupingTableSizingListener<T>>();

        // Every TableColumn created by setupColumnModel carries this listener. It records new
        // widths and forwards them to the sizing listeners.
        fSizingPropertyListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals("width")) { //$NON-NLS-1$
                    final Object id = ((TableColumn) e.getSource()).getIdentifier();

                    // Events without both an old and a new value cannot be recorded or forwarded,
                    // so they are ignored.
                    if (id == null || e.getOldValue() == null || e.getNewValue() == null)
                        return;
                    final GroupingTableColumn<T> c = getColumnByKey(id.toString());
                    if (c != null) {
                        fLastKnownSizes.put(c, (Integer) e.getNewValue());

                        // The loop iterates over a copy, so a listener may add or remove sizing
                        // listeners from inside its callback.
                        for (Iterator<GroupingTableSizingListener<T>> iterator = new Vector<GroupingTableSizingListener<T>>(
                                fSizingListeners).iterator(); iterator.hasNext();) {
                            GroupingTableSizingListener<T> l = iterator.next();

                            l.columnSizeChanged(c, (Integer) e.getOldValue(), (Integer) e.getNewValue());
                        }
                    }
                }
            }
        };

        // The same fRows instance is refilled by generateGroups on each regroup.
        setOriginalRows(fRows);
    }

    /**
     * Installs the model into a new table.
     * 
     * @param argTable The table that is about to have the model installed.
     */
    void install(GroupingTable<T> argTable) {
        // A model can be installed into only one table.
        assert (fTable == null);
        fTable = argTable;

        setupColumnModel();

        fTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {/* Ignored */
            }

            public void columnRemoved(TableColumnModelEvent e) {/* Ignored */
            }

            public void columnMarginChanged(ChangeEvent e) {/* Ignored */
            }

            public void columnSelectionChanged(ListSelectionEvent e) {/* Ignored */
            }

            // If any columns were moved from the JTable's default position,
            // this will shift that column in the
            // fAllColumns list to match the new order.
            public void columnMoved(TableColumnModelEvent e) {
                // Swing's default column model also fires columnMoved when the indices are equal,
                // for example while a header is being dragged. Such events change nothing.
                if (e.getFromIndex() == e.getToIndex())
                    return;
                final GroupingTableColumn<T> column = getColumnByKey((String) fTable.getColumnModel().getColumn(e.getToIndex()).getIdentifier());
                final GroupingTableLayout layout = getLayout();
                GroupingTableColumn<T> prior = layout.getPriorColumn(column);
                GroupingTableColumn<T> next = layout.getNextColumn(column);

                // try to put the column to the just after the prior column
                // if not, try to put the column before the next column
                // if not, keep it where it is
                if (prior != null) {
                    fAllColumns.remove(column);
                    fAllColumns.add(fAllColumns.indexOf(prior) + 1, column);
                } else if (next != null) {
                    fAllColumns.remove(column);
                    fAllColumns.add(fAllColumns.indexOf(next), column);
                }
            }
        });

        fTable.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent argEvent) {
                // Only group rows affect the expanded and hidden sets. Expansion events on item
                // rows are ignored.
                if (argEvent.getPath().getPathCount() > 0 && GroupRow.class.isInstance(argEvent.getPath().getLastPathComponent())) {
                    final GroupRow row = (GroupRow) argEvent.getPath().getLastPathComponent();

                    fVisibleGroups.remove(row.getGroup());

                    if (!fHiddenGroups.contains(row.getGroup()))
                        fHiddenGroups.add(row.getGroup());
                }
            }

            public void treeExpanded(TreeExpansionEvent argEvent) {
                if (argEvent.getPath().getPathCount() > 0 && GroupRow.class.isInstance(argEvent.getPath().getLastPathComponent())) {
                    final GroupRow row = (GroupRow) argEvent.getPath().getLastPathComponent();

                    fHiddenGroups.remove(row.getGroup());

                    if (!fVisibleGroups.contains(row.getGroup()))
                        markAsExplicitlyVisible(row.getGroup());
                }
            }
        });

        fTable.addComponentListener(new ComponentAdapter() {
            // once the table sits inside a desktop client, set up the columns
            // again and stop listening
            public void componentResized(ComponentEvent e) {
                // componentResized fires repeatedly. Once the table has a DTClientBase ancestor,
                // the columns are set up again and the listener removes itself, so this happens
                // only once.
                if (TreeUtils.findAncestorComponent(fTable, DTClientBase.class) != null) {
                    setupColumnModel();
                    fTable.removeComponentListener(this);
                }
            }
        });
    }

    /**
     * The group is marked expanded in both places that decide expansion. generateGroups clears
     * fVisibleGroups and rebuilds it from fHiddenGroups and fDefaultGroupVisibility, so the
     * predicate is widened to keep this group expanded after the next regroup. A null predicate
     * already accepts every group and needs no wrapping. Each call adds one more layer to the
     * predicate chain.
     */
    private void markAsExplicitlyVisible(final Group argGroup) {
        fVisibleGroups.add(argGroup);
        fHiddenGroups.remove(argGroup);

        if (fDefaultGroupVisibility != null) {
            // The old predicate is captured in a final local because the field is reassigned just
            // below. If the new predicate read fDefaultGroupVisibility, it would call itself
            // without end.
            final Predicate oldPredicate = fDefaultGroupVisibility;

            fDefaultGroupVisibility = new Predicate<Group>() {
                public boolean accept(Group argItem) {
                    return argItem.equals(argGroup) || oldPredicate.accept(argItem);
                }
            };
        }
    }

    /**
     * Adds a {@link GroupingTableSizingListener} that will be notified whenever
     * any of the table's columns are resized.
     * 
     * @param argListener Listener to add to the table.
     */
    public void addSizingListener(GroupingTableSizingListener<T> argListener) {
        fSizingListeners.add(argListener);
    }

    /**
     * Removes a {@link GroupingTableSizingListener} and stops it from being
     * notified when any of the table's columns are resized.
     * 
     * @param argListener Listener to remove from the table.
     */
    public void removeSizingListener(GroupingTableSizingListener<T> argListener) {
        fSizingListeners.remove(argListener);
    }

    /**
     * Sets the known size of a column.
     * 
     * @param argColumn Column to have its size set. This column must be a part
     *            of the table's model, otherwise set widths will be
     *            indeterminate.
     * @param argSize Size to record for the column.
     */
    public void setLastKnownSize(GroupingTableColumn<T> argColumn, int argSize) {
        fLastKnownSizes.put(argColumn, argSize);
    }

    /**
     * Retrieves the last known size of a column.
     * 
     * @param argColumn Column to have its last-known-size retrieved.
     * @return Size of the column in question, as set most recently by
     *         {@link #setLastKnownSize(GroupingTableColumn, int)}.
     */
    public int getLastKnownSize(GroupingTableColumn<T> argColumn) {
        // 0 for a column that has no recorded size. setupColumnModel uses this value as the
        // starting width.
        return fLastKnownSizes.containsKey(argColumn) ? fLastKnownSizes.get(argColumn) : 0;
    }

    /**
     * Reorders all of the model's columns that match up with the specified
     * keys.<br>
     * <br>
     * Columns specified by the passed keys will be sorted such that they are
     * silently in the same order as the keys. Columns that do not show up in
     * the specified keys will be left in their relative position.
     * 
     * @param argKeys The keys to use in order to reorder the columns.
     */
    public void reorderColumns(final String[] argKeys) {
        // Only the order of fAllColumns changes here. The table shows the new order at the next
        // setupColumnModel.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final List<GroupingTableColumn<T>> original = new ArrayList<GroupingTableColumn<T>>(fAllColumns);

                Collections.sort(fAllColumns, new Comparator<GroupingTableColumn<T>>() {
                    public int compare(GroupingTableColumn<T> argO1, GroupingTableColumn<T> argO2) {
                        int firstIndex = Arrays.asList(argKeys).indexOf(argO1.getKey());
                        int secondIndex = Arrays.asList(argKeys).indexOf(argO2.getKey());

                        if (firstIndex < 0)
                            firstIndex = original.indexOf(argO1) - original.size();
                        if (secondIndex < 0)
                            secondIndex = original.indexOf(argO2) - original.size();

                        return firstIndex - secondIndex;
                    }
                });
            }
        });
    }

    /**
     * Sets the default visibility of all groups. This effectively sets which
     * groups are "expanded" and which groups are not. Once a group has been
     * explicitly shown or hidden, it will honor the explicit setting and not
     * default.
     * 
     * @param argVisibility Consumer that determines whether or not a group
     *            should be expanded. The provided consumer needs to return
     *            <code>true</code> if the group should be expanded. If the
     *            given group should not be expanded by default, return
     *            <code>false</code>.
     */
    public void setDefaultGroupVisibility(Predicate<Group> argVisibility) {
        // Replacing the predicate also discards the groups that markAsExplicitlyVisible had folded
        // into the previous one.
        fDefaultGroupVisibility = argVisibility;
    }

    /**
     * Sets a block of code to be run after the next edit _only_.
     * 
     * @param argCode Code to be run, parameterized with the post-edit form of
     *            the edited item.
     */
    public void runAfterNextEdit(final ParameterRunnable<T> argCode) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Only one callback is held at a time, so a later call replaces an earlier one
                // that has not yet run.
                fRunAfterNextEdit = argCode;
            }
        });
    }

    /**
     * Retrieves the item in the specified row.
     * 
     * @param argRow Index of the row in question.
     * @return The item in the row, or <code>null</code> if the row holds no
     *         item.
     */
    public T get(int argRow) {
        final Row row = getRowAt(argRow);

        // Group rows yield null. Several methods use get(row) != null to test for an item row.
        if (ItemRow.class.isInstance(row))
            return ((ItemRow<T>) row).getData();
        else
            return null;
    }

    /**
     * Runs a filterpass on the model's contents and re-groups.
     * 
     * @param argPredicate Predicate that will take in an item from the model
     *            and, based on the item's parameters, return <code>true</code>
     *            if the item should be shown, or <code>false</code> if the item
     *            should be hidden.
     */
    public void filter(final Predicate<T> argPredicate) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                // The filter only narrows what generateGroups shows. fAllItems, its order and
                // fAllItemMap are left as they are.
                fFilter = argPredicate;
                generateGroups();
            }
        });
    }

    /**
     * Retrieves the table's current filter.
     * 
     * @return The table's current filter. Will return <code>null</code> if no
     *         filter is set.
     */
    public Predicate<T> getFilter() {
        return fFilter;
    }

    /**
     * Runs an arbitrary block of code and ensures that afterwards,
     * {@link #setupColumnModel()} gets called.
     * 
     * @param argCode Code to be run.
     */
    public void runAndSetup(final Runnable argCode) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // setupColumnModel returns early while fDisableSetup is set. Column changes made
                // inside argCode therefore lead to a single rebuild here.
                fDisableSetup = true;
                argCode.run();
                fDisableSetup = false;
                setupColumnModel();
            }
        });
    }

    void toggle(Row argRow) {
        if (GroupRow.class.isInstance(argRow))
            toggle(((GroupRow) argRow).fGroup);
    }

    /**
     * Toggles a group row's expansion state.
     * 
     * @param argRow View Index to toggle the expansion state of.
     */
    public void toggle(final int argRow) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                // argRow must be a group row. An item row fails the cast.
                GroupRow row = (GroupRow) getRowAt(argRow);

                toggle(row.getGroup());
            }
        });
    }

    /**
     * Toggles a group's expansion state.
     * 
     * @param argGroup Group to toggle.
     */
    public void toggle(final Group argGroup) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                if (!fVisibleGroups.contains(argGroup))
                    markAsExplicitlyVisible(argGroup);
                else {
                    fVisibleGroups.remove(argGroup);
                    fHiddenGroups.add(argGroup);
                }
                generateGroups();
            }
        });
    }

    /**
     * Collapse all visible groups in the model.
     */
    public void collapseAll() {
        runAndPreserveSelection(new Runnable() {
            @Override
            public void run() {
                fVisibleGroups.clear();

                // Clearing fVisibleGroups alone would be undone by the next regroup. The
                // always-false predicate keeps every group collapsed until a group is expanded
                // explicitly, which wraps this predicate.
                fDefaultGroupVisibility = new Predicate<Group>() {
                    public boolean accept(Group item) {
                        return false;
                    }
                };

                generateGroups();
            }
        });
    }

    /**
     * Retrieves the number of columns that are currently going to be shown in
     * the model.
     * 
     * @return Number of columns specified in visible columns.
     */
    public int getVisibleColumnCount() {
        return fVisibleColumns.size();
    }

    /**
     * Checks to see if a given column is currently visible.
     * 
     * @param argColumn Column to check.
     * @return <code>true</code> if the given column is currently visible,
     *         <code>false</code> if the given column wouldn't be considered
     *         visible by this model.
     */
    public boolean isColumnVisible(GroupingTableColumn<T> argColumn) {
        return fVisibleColumns.contains(argColumn);
    }

    /**
     * Retrieves the column at a certain index.
     * 
     * @param argIndex Index of the column in question, based on the underlying
     *            {@link GroupingTableModel}'s column index.
     * @return The column in question.
     */
    public GroupingTableColumn<T> getColumn(int argIndex) {
        return fVisibleColumns.get(argIndex);
    }

    /**
     * Retrieves a UI reference to a {@link Group} using the {@link Group}'s
     * <b>unique</b> key reference.
     * 
     * @param argKey {@link String} containing the {@link Group}'s unique key.
     *            <b>This reference must be unique</b>, as there could be
     *            several incorrect <code>null</code> values returned if the
     *            query does not have a single unique reference.
     * @return The group that matches the provided unique key, or
     *         <code>null</code> if no group can be found.
     */
    public Group getGroupByKey(String argKey) {
        for (Group g : getGroupRows().values()) {
            if (g.getKey().equals(argKey))
                return g;
        }

        return null;
    }

    /**
     * Retrieves a UI reference to a {@link GroupingTableColumn} using the
     * {@link GroupingTableColumn}'s <b>unique</b> key reference.
     * 
     * @param argKey {@link String} containing the
     *            {@link GroupingTableColumn}'s unique key. <b>This reference
     *            must be unique</b>, as there could be several incorrect
     *            <code>null</code> valued returned if the query does not have a
     *            single unique reference.
     * @return The {@link GroupingTableColumn} that matches the provided unique
     *         key, or <code>null</code> if no column can be found.
     */
    public GroupingTableColumn<T> getColumnByKey(String argKey) {
        for (GroupingTableColumn<T> c : getAllColumns()) {
            if (c.getKey().equals(argKey))
                return c;
        }

        return null;
    }

    /**
     * Retrieves all of the model's columns, including both shown and hidden
     * columns.
     * 
     * @return All of the columns in the table's data model.
     */
    public List<GroupingTableColumn<T>> getAllColumns() {
        // This is a copy, so callers cannot change the model's column order.
        return new Vector<GroupingTableColumn<T>>(fAllColumns);
    }

    /**
     * Retrieves all of the columns that are current being visually used in the
     * table, as opposed to hidden columns that are not currently being shown.
     * 
     * @return All of the columns in the table that meet the definition of
     *         "visible".
     */
    public List<GroupingTableColumn<T>> getVisibleColumns() {
        return new Vector<GroupingTableColumn<T>>(fVisibleColumns);
    }

    /**
     * Retrieves a list of all groups that should be expanded.
     * 
     * @return All groups that should be shown expanded.
     */
    public List<Group> getExpandedGroups() {
        return new Vector<Group>(fVisibleGroups);
    }

    /**
     * Retrieves the grouping mode currently being employed by the table.
     * 
     * @return The grouping mode in use, or <code>null</code> if the model is
     *         not set to group.
     */
    public GroupingMode getGroupMode() {
        return fGroupMode;
    }

    /**
     * Retrieves the column that is currently being grouped by.
     * 
     * @return The column that is used as the basis of grouping, or
     *         <code>null</code> if the model is not set to group.
     */
    public GroupingTableColumn<T> getGroupColumn() {
        return fGroupColumn;
    }

    /**
     * Retrieves the index of the column that is currently being sorted by.
     * 
     * @return Index of the column in use as sorted-by, if any. If the model is
     *         not in "sort mode", returns <code>-1</code>.
     */
    public int getSortColumnIndex() {
        // -1 when there is no sort column or the sort column is hidden.
        return fVisibleColumns.indexOf(fSortColumn);
    }

    /**
     * Retrieves the "view index" of the specified column.
     * 
     * @param argColumn Column reference to retrieve the index of.
     * @return Index of the column in the view. Will return <code>-1</code> if
     *         the view cannot find the column specified.
     */
    public int getVisibleColumnIndex(GroupingTableColumn<T> argColumn) {
        return fVisibleColumns.indexOf(argColumn);
    }

    /**
     * Retrieves the column that is currently being sorted by.
     * 
     * @return Column that is currently being sorted. If the model is not in a
     *         sort mode, this will return <code>null</code>.
     */
    public GroupingTableColumn<T> getSortColumn() {
        return fSortColumn;
    }

    /**
     * Checks to see if the row at the index is a header row that represents a
     * group. Returns <code>false</code> if not or the row index is invalid.
     * 
     * @param argRow Row to check.
     * @return <code>true</code> if the row represents a header that contains a
     *         group, <code>false</code> if the row is an item row, or the row
     *         index is invalid.
     */
    public boolean isGroupHeader(int argRow) {
        final Row row = getRowAt(argRow);

        return GroupRow.class.isInstance(row);
    }

    /**
     * Checks to see if the table is currently sorted in a descending order.
     * This sorting order does not matter if the model is not currently being
     * sorted.
     * 
     * @return <code>true</code> if the table is being sorted in a descending
     *         order, <code>false</code> if the table is being sorted in an
     *         ascending order.
     */
    public boolean isSortedDescending() {
        return fSortDescending;
    }

    /**
     * Retrieves all of the current row positions of all current group rows.
     * 
     * @see #isGroupHeader(int)
     * @return A sorted map containing the row index of the current group rows.
     *         For all keys in the mapping, {@link #isGroupHeader(int)} must
     *         return <code>true</code> and {@link #getRowAt(int)} must return
     *         the group in the mapping.
     */
    public Map<Integer, Group> getGroupRows() {
        final Map<Integer, Group> result = new TreeMap<Integer, Group>();

        for (int i = 0; i < getRowCount(); i++) {
            if (isGroupHeader(i))
                result.put(i, ((GroupRow) getRowAt(i)).getGroup());
        }

        return result;
    }

    /**
     * Checks to see if the specified group is currently visible as an expanded
     * group on the table view.
     * 
     * @param argGroup Group to check for visibility.
     * @return <code>true</code> if the specified group is currently set to be
     *         expanded, <code>false</code> otherwise.
     */
    public boolean isGroupVisible(Group argGroup) {
        return fVisibleGroups.contains(argGroup);
    }

    /**
     * Shows a column in addition to the columns that are already visible.
     * 
     * @param argColumn Column to be shown.
     */
    public void show(final GroupingTableColumn<T> argColumn) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                if (fVisibleColumns.contains(argColumn))
                    return;

                final List<GroupingTableColumn<T>> show = new Vector<GroupingTableColumn<T>>();

                show.addAll(fAllColumns);

                // The new list is rebuilt from fAllColumns, so visible columns also fall into
                // fAllColumns order. For example, all [A,B,C,D], visible [D,A], show C gives
                // [A,C,D].
                for (Iterator<GroupingTableColumn<T>> iterator = show.iterator(); iterator.hasNext();) {
                    GroupingTableColumn<T> c = iterator.next();

                    if (c == argColumn || fVisibleColumns.contains(c))
                        continue;

                    iterator.remove();
                }

                fVisibleColumns.clear();
                fVisibleColumns.addAll(show);
                // Model column indices change with fVisibleColumns, so the table columns must be
                // rebuilt.
                setupColumnModel();
            }
        });
    }

    /**
     * Retrieves the layout in use by the table as it pertains to the underlying
     * model.
     * 
     * @return The table's layout, as modeled after this
     *         {@link GroupingTableModel}'s columns. This in turn represents the
     *         exact layout the table is displaying.
     */
    @SuppressWarnings("unchecked")
    public GroupingTableLayout<T> getLayout() {
        final GroupingTableLayout<T> layout = new GroupingTableLayout<T>();

        for (int i = 0; i < fTable.getColumnModel().getColumnCount(); i++) {
            layout.addColumn(getColumnByKey((String) fTable.getColumnModel().getColumn(i).getIdentifier()), fTable.getColumnModel().getColumn(i).getWidth());
        }

        return layout;
    }

    /**
     * Hides a column, leaving the other visible columns in place.
     * 
     * @param argColumn Column to hide.
     */
    @SuppressWarnings("unchecked")
    public void hide(final GroupingTableColumn<T> argColumn) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                List<GroupingTableColumn<T>> show = new Vector<GroupingTableColumn<T>>();

                show.addAll(fAllColumns);

                for (Iterator<GroupingTableColumn<T>> iterator = show.iterator(); iterator.hasNext();) {
                    GroupingTableColumn<T> column = iterator.next();

                    // Hiding a column that is not visible still rebuilds the table columns with
                    // the same set.
                    if (column.equals(argColumn) || !fVisibleColumns.contains(column))
                        iterator.remove();
                }

                fVisibleColumns.clear();
                fVisibleColumns.addAll(show);
                setupColumnModel();
            }
        });
    }

    /**
     * Groups the model by a column and places the items into the categories
     * specified in the grouping mode.
     * 
     * @param argColumn Column to group.
     * @param argMode Grouping mode to dictate arrangement.
     */
    public void group(final GroupingTableColumn<T> argColumn, final GroupingMode<T> argMode) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                fGroupColumn = argColumn;
                fGroupMode = argMode;
                // A new grouping discards all explicit expansion state and the default predicate,
                // so every new group starts expanded.
                fVisibleGroups.clear();
                fHiddenGroups.clear();
                fDefaultGroupVisibility = null;

                // The tree indent is 16 pixels while grouping is active and 0 otherwise.
                fTable.setIndent(argColumn == null || argMode == null ? 0 : 16);

                generateGroups();
            }
        });
    }

    /**
     * Ungroups the model if it has been grouped.
     */
    public void ungroup() {
        group(null, null);
    }

    /**
     * Sorts the model. Will alternate between ascending and descending if
     * called multiple times with the same column.
     * 
     * @param argColumn Column to sort by.
     */
    public void sort(final GroupingTableColumn<T> argColumn) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                // Sorting again by the same column only reverses the list, which relies on
                // fAllItems still being sorted by that column. A new column always starts
                // ascending.
                if ((fSortColumn != null && fSortColumn.equals(argColumn))) {
                    fSortDescending = !fSortDescending;

                    Collections.reverse(fAllItems);
                } else {
                    fSortDescending = false;
                    fSortColumn = argColumn;

                    Collections.sort(fAllItems, fSortColumn.getComparator());
                }

                // fAllItemMap holds list positions, so it must be rebuilt after any reordering of
                // fAllItems.
                generateMap();
                generateGroups();
            }
        });
    }

    /**
     * Maps each item to its position in fAllItems. If equal items occur twice, the later index
     * wins.
     */
    private void generateMap() {
        fAllItemMap.clear();

        int i = 0;

        for (Iterator<T> iterator = fAllItems.iterator(); iterator.hasNext();) {
            fAllItemMap.put(iterator.next(), i++);
        }
    }

    /**
     * Retrieves the view row index of the specified item.
     * 
     * @param argItem Item to search for. Will match on {@link T#equals(Object)}
     * @return The <b>view</b> index of the item. Will return a value less-than
     *         zero if the item could not be found.
     */
    public int rowIndexOf(T argItem) {
        for (int i = 0; i < getRowCount(); i++) {
            // This is a linear scan over the current rows, returning the first row whose item is
            // equal.
            if (ItemRow.class.isInstance(getRowAt(i)) && ((ItemRow<T>) getRowAt(i)).getData().equals(argItem)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Makes a large, bulk, queued up change to the model.
     * 
     * @param argTransaction Large block of changes to the model, in the form of
     *            a list of {@link GroupingTableTransaction.Element}s.
     */
    public void bulkChange(final GroupingTableTransaction<T> argTransaction) {
        runAndPreserveSelection(new Runnable() {
            public void run() {
                boolean resort = false;

                for (GroupingTableTransaction.Element<T> element : argTransaction) {
                    switch (element.getType()) {
                    case ADD:
                        // An ADD of an item already present replaces it. The old entry is dropped
                        // and the new one is appended, with its map value equal to the list size
                        // before the append. For example, with 3 items the new item maps to 3.
                        if (fAllItemMap.containsKey(element.getData())) {
                            fAllItemMap.remove(element.getData());
                            fAllItems.remove(element.getData());
                        }

                        fAllItemMap.put(element.getData(), fAllItems.size());
                        fAllItems.add(element.getData());
                        resort = true;
                        break;
                    case REMOVE:
                        fAllItemMap.remove(element.getData());
                        fAllItems.remove(element.getData());
                        // The map is rebuilt at once because removal shifts every later index, and
                        // a CHANGE later in the same transaction reads those indices.
                        generateMap();

                        resort = true;
                        break;
                    case CHANGE:
                        // Items are matched with equals, and the stored instance is replaced in
                        // place by the new one. An item not already in the map is ignored, not
                        // added. A re-sort is requested only when the comparator says the sort key
                        // changed.
                        Integer oldIndex = fAllItemMap.get(element.getData());

                        if (oldIndex != null) {
                            // The cached index can be out of date after earlier ADD elements in
                            // the same transaction. It is checked against the list and recovered
                            // with indexOf when it no longer points at an equal item.
                            if (oldIndex < 0 || oldIndex >= fAllItems.size() || !fAllItems.get(oldIndex).equals(element.getData()))
                                oldIndex = fAllItems.indexOf(element.getData());

                            if (oldIndex >= 0 && oldIndex < fAllItems.size()) {
                                fAllItemMap.put(element.getData(), oldIndex);

                                T oldItem = fAllItems.get(oldIndex);

                                fAllItems.set(oldIndex, element.getData());

                                if (fSortColumn != null) {
                                    if (fSortColumn.getComparator().compare(oldItem, element.getData()) != 0)
                                        resort = true;
                                }
                            }
                        }
                        break;
                    // resort is not set here, because an empty list needs no sort or map rebuild.
                    case CLEAR:
                        fAllItemMap.clear();
                        fAllItems.clear();
                        break;
                    }
                }

                if (resort) {
                    if (fSortColumn != null) {
                        // The list is always sorted ascending first and then reversed to honour
                        // descending order. The map is rebuilt afterwards because every index may
                        // have moved.
                        Collections.sort(fAllItems, fSortColumn.getComparator());

                        if (fSortDescending)
                            Collections.reverse(fAllItems);
                    }
                    generateMap();
                }

                generateGroups();
            }
        });
    }

    /**
     * Retrieves all items currently selected by the UI.
     * 
     * @return All items represented by the table's selected rows. May return an
     *         empty list, but will never return <code>null</code>.
     */
    public List<T> getSelectedItems() {
        final int[] rows = fTable.getSelectedRows();
        final List<T> items = new LinkedList<T>();

        if (rows == null)
            return new LinkedList<T>();

        for (int i : rows) {
            final Row row = getRowAt(i);

            if (!GroupRow.class.isInstance(row)) {
                items.add(((ItemRow<T>) row).getData());
            }
        }

        return items;
    }

    /**
     * Attempts to set the UI selection to the specified items. Some care will
     * be taken to make sure similar items are selected if at all possible.
     * 
     * @param argSelectedItems List of items that are to be preserved as
     *            selected.
     * @param argOriginalRows Row indices that would be preserved were b0rk to
     *            occur. Will only be used if the proceeding search did not turn
     *            up any rows that match the items.
     */
    public void setSelectedItems(final List<T> argSelectedItems, final int[] argOriginalRows) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                boolean saved = false;

                // The first choice reselects the saved items wherever they now appear, matched
                // with equals.
                for (T item : argSelectedItems) {
                    final int index = rowIndexOf(item);

                    if (index >= 0) {
                        fTable.getSelectionModel().addSelectionInterval(index, index);
                        saved = true;
                    }
                }

                // The second choice is the first previously selected index that is still in range
                // and holds an item row.
                if (!saved && argOriginalRows != null) {
                    for (int i : argOriginalRows) {
                        if (i >= 0 && i < getRowCount() && get(i) != null) {
                            fTable.getSelectionModel().setSelectionInterval(i, i);
                            saved = true;
                            break;
                        }
                    }
                }

                // The last choice is the bottom-most item row. It applies only if something was
                // selected before, so an empty selection stays empty.
                if (!saved && argOriginalRows != null && argOriginalRows.length > 0) {
                    int index = getRowCount() - 1;

                    while (index >= 0 && get(index) == null)
                        index--;

                    if (index >= 0)
                        fTable.getSelectionModel().setSelectionInterval(index, index);
                }
            }
        });
    }

    /**
     * The selection is captured both as row indices and as items before the change, because
     * regrouping and sorting shift row indices. Items are restored by equality, and the indices
     * are only a fallback.
     */
    private void runAndPreserveSelection(final Runnable argCode) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                int[] preserve = fTable.getSelectedRows();
                final List<T> save = getSelectedItems();

                argCode.run();
                setSelectedItems(save, preserve);
            }
        });
    }

    private void generateGroups() {
        List<T> data;

        // With no filter, data is fAllItems itself, and it is only read below.
        if (fFilter == null)
            data = fAllItems;
        else {
            data = new ArrayList<T>();

            for (T i : fAllItems) {
                if (fFilter.accept(i))
                    data.add(i);
            }
        }

        // fRows is the list registered with setOriginalRows in the constructor. It is cleared and
        // refilled in place, never replaced, before refresh() is called.
        fRows.clear();

        if (fGroupColumn == null || fGroupMode == null) {
            for (T item : data) {
                fRows.add(new ItemRow<T>(item));
            }

            fTable.setShowTreeLines(false);
            fHierarchical = false;
            // When ungrouped, the root list is emptied, so getGroup returns null.
            fRootGroups = new Vector<Group<T>>();

            refresh();
        } else {
            fRootGroups = fGroupMode.getRootGroups(data);
            // Expansion is recomputed from scratch on every regroup. A group is expanded only if
            // it is not in fHiddenGroups and the default predicate is null or accepts it.
            fVisibleGroups.clear();

            traverseAllGroups(fRootGroups, new ParameterRunnable<Group<T>>() {
                public void run(Group<T> argParam) {
                    if (!fHiddenGroups.contains(argParam)) {
                        if (fDefaultGroupVisibility == null || fDefaultGroupVisibility.accept(argParam))
                            fVisibleGroups.add(argParam);
                    }
                }
            });

            // The pre-order callback pushes each group's row, so the parent row is on top of the
            // stack when a child group is visited. The post-order callback pops the row and
            // attaches the items, so a group's sub-group rows always come before its item rows.
            final Stack<Row> rowStack = new Stack<Row>();

            fHierarchical = false;

            traverseAllGroups(fRootGroups, new ParameterRunnable<Group<T>>() {
                public void run(Group<T> argParam) {
                    GroupRow row = new GroupRow(argParam);

                    row.setExpanded(fVisibleGroups.contains(argParam));

                    if (argParam.getParentGroup() == null)
                        fRows.add(row);
                    else {
                        // The model counts as hierarchical as soon as any group has a parent
                        // group.
                        fHierarchical = true;
                        ((DefaultExpandableRow) rowStack.peek()).addChild(row);
                    }

                    rowStack.push(row);
                }
            }, new ParameterRunnable<Group<T>>() {
                public void run(Group<T> argParam) {
                    DefaultExpandableRow row = (DefaultExpandableRow) rowStack.pop();

                    for (T item : argParam.getItems()) {
                        row.addChild(new ItemRow<T>(item));
                    }
                }
            });

            refresh();
        }
    }

    /**
     * Checks to see if the model is hierarchical, i.e. whether any of its
     * groups is nested inside another group.
     * 
     * @return <code>true</code> if nested groups are present,
     *         <code>false</code> otherwise.
     */
    public boolean isHierarchical() {
        return fHierarchical;
    }

    private class GroupRow extends DefaultExpandableRow {
        private final Group<T> fGroup;

        GroupRow(Group<T> argGroup) {
            fGroup = argGroup;
        }

        Group<T> getGroup() {
            return fGroup;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            // Only column 0 carries the group. getCellSpanAt spans group rows across every column.
            if (columnIndex == 0)
                return fGroup;
            else
                return null;
        }

        @Override
        public boolean equals(Object argObj) {
            // Equality follows the group, so rows rebuilt by a regroup compare equal to earlier
            // ones.
            return GroupRow.class.isInstance(argObj) && fGroup.equals(((GroupRow) argObj).fGroup);
        }

        @Override
        public int hashCode() {
            return fGroup.hashCode();
        }
    }

    private class ItemRow<I> extends DefaultExpandableRow {
        private final I fItem;

        ItemRow(I argItem) {
            fItem = argItem;
        }

        @SuppressWarnings("unchecked")
        I getData() {
            return fItem;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            // Values are read through the current fVisibleColumns, so they follow show and hide
            // without rebuilding the rows.
            return fVisibleColumns.get(columnIndex).getValue((T) fItem);
        }

        @Override
        public boolean equals(Object argObj) {
            return ItemRow.class.isInstance(argObj) && fItem.equals(((ItemRow<?>) argObj).fItem);
        }

        @Override
        public int hashCode() {
            return fItem.hashCode();
        }

        @Override
        public String toString() {
            return fItem.toString();
        }
    }

    /**
     * The traversal is depth-first, with argBefore called in pre-order and argAfter in post-order.
     */
    private void traverseAllGroups(List<Group<T>> argParentList, ParameterRunnable<Group<T>> argBefore, ParameterRunnable<Group<T>> argAfter) {
        for (Group<T> g : argParentList) {
            if (argBefore != null)
                argBefore.run(g);

            traverseAllGroups(g.getChildGroups(), argBefore, argAfter);

            if (argAfter != null)
                argAfter.run(g);
        }
    }

    private void traverseAllGroups(List<Group<T>> argParentList, ParameterRunnable<Group<T>> argTraverse) {
        for (Group<T> g : argParentList) {
            argTraverse.run(g);

            traverseAllGroups(g.getChildGroups(), argTraverse);
        }
    }

    /**
     * Retrieves the model's {@link Group} that contains the specified value.
     * 
     * @param argValue Value to search for. All groups are searched; if several
     *            contain the value, the last one found is returned.
     * @return A {@link Group} whose items contain the value specified, or
     *         <code>null</code> if no group contains it.
     */
    public Group getGroup(final T argValue) {
        final Holder<Group> result = new Holder<Group>();

        // The traversal is pre-order, so when several groups hold the value the one visited last,
        // possibly a nested group, is returned.
        traverseAllGroups(fRootGroups, new ParameterRunnable<Group<T>>() {
            public void run(Group<T> argParam) {
                if (argParam.getItems().contains(argValue))
                    result.set(argParam);
            }
        });

        return result.get();
    }

    /**
     * Reports the number of columns that the model contains.
     * 
     * @return The number of visible columns configured as using for the table's
     *         data model.
     */
    public int getColumnCount() {
        return fVisibleColumns.size();
    }

    /**
     * Retrieves the specified column's name.
     * 
     * @see javax.swing.table.TableModel#getColumnName(int)
     * 
     * @param columnIndex Column index of which to retrieve the name.
     * @return The name specified for the column.
     */
    public String getColumnName(int columnIndex) {
        return fVisibleColumns.get(columnIndex).getName();
    }

    /**
     * Retrieves the specified column's type class.
     * 
     * @see javax.swing.table.TableModel#getColumnClass(int)
     * 
     * @param columnIndex Column index of which to retrieve the class.
     * @return The class specifying the column's type.
     */
    public Class<?> getColumnClass(int columnIndex) {
        return fVisibleColumns.get(columnIndex).getType();
    }

    /**
     * Validates cell as pertaining to the underlying
     * {@link GroupingTableColumn}'s {@link GroupingTableColumn#getEditor()}
     * 
     * @see #getColumn(int)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     * 
     * @param rowIndex Row index to check for editability.
     * @param columnIndex Column index to check for editability. In the case of
     *            paired columns, if the second column passed creates an
     *            uneditable cell, the first column will be offered the chance
     *            to pass-out. if either are editable, this method will return
     *            <code>true</code>.
     * @return <code>true</code> if the column specified contains a
     *         {@link GroupingTableEditor}, the row in question represents an
     *         item, the column has a pair and any part of the pair is editable.
     *         <code>false</code> if for any reason a column cannot edit the
     *         cell specified.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (rowIndex >= 0 && columnIndex >= 0) {
            GroupingTablePair<T> pair = getPair(columnIndex);

            // A cell is editable if its own column or either column of its pair has an editor, and
            // the row is an item row.
            return (fVisibleColumns.get(columnIndex).getEditor() != null || (pair != null && pair.getFirstColumn().getEditor() != null)
                    || (pair != null && pair.getSecondColumn().getEditor() != null))
                    && get(rowIndex) != null;
        } else {
            return false;
        }
    }

    /**
     * Retrieves the value of the cell at the index.
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     * 
     * @param rowIndex Row index of which to get the value.
     * @param columnIndex Column index of which to get the value.
     * @return Value of the item that would be passed into the owning column's
     *         {@link GroupingTableColumn#getValue(T)} or <code>null</code> if
     *         the model was unable to locate an item at the row specified.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        final Row r = getRowAt(rowIndex);

        if (GroupRow.class.isInstance(r)) {
            return r.getValueAt(columnIndex);
        } else {
            return fVisibleColumns.get(columnIndex).getValue(((ItemRow<T>) r).getData());
        }
    }

    /**
     * Sets the value of the cell at the index. Calls made while a previous
     * edit is still being processed are ignored.
     * 
     * @see #isCellEditable(int, int)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     * 
     * @param aValue Value to set; its string form is passed to the column's
     *            editor.
     * @param rowIndex Row index of which to set the value
     * @param columnIndex Column index that will be modified.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // tryAcquire does not block, so a setValueAt call arriving while an earlier edit still
        // holds the permit is dropped rather than queued. The permit is released only from an
        // invokeLater posted in the finally block. That keeps it held until events already queued
        // have run, including the post-edit runnable below, which is posted first.
        if (fSetValueLock.tryAcquire()) {
            try {
                GroupingTablePair<T> pair = getPair(columnIndex);

                // A pair may have only one editable column. An edit aimed at the column without an
                // editor moves to the neighbouring column in the view, to the right of the first
                // column and to the left of the second.
                if (pair != null) {
                    if (pair.getFirstColumn().getEditor() == null && getColumn(columnIndex).equals(pair.getFirstColumn()))
                        columnIndex = fTable.convertColumnIndexToModel(fTable.convertColumnIndexToView(columnIndex) + 1);
                    else if (pair.getSecondColumn().getEditor() == null && getColumn(columnIndex).equals(pair.getSecondColumn()))
                        columnIndex = fTable.convertColumnIndexToModel(fTable.convertColumnIndexToView(columnIndex) - 1);
                }

                final T item = get(rowIndex);
                // Captured before bulkChange, which removes the old item and re-adds the edited
                // one.
                final int oldIndex = fAllItems.indexOf(item);

                // aValue must not be null, since its string form is passed to the editor. A null
                // result from the editor means no change.
                final T result = fVisibleColumns.get(columnIndex).getEditor().edit(item, aValue.toString());

                if (result == null)
                    return;

                // The edit is applied as REMOVE of the old item plus ADD of the result, so it
                // works even when the two are equal.
                GroupingTableTransaction<T> transaction = new GroupingTableTransaction<T>(fTable);

                transaction.add(GroupingTableTransaction.Type.REMOVE, item);
                transaction.add(GroupingTableTransaction.Type.ADD, result);

                bulkChange(transaction);

                // This runs after bulkChange has finished. The one-shot callback runs first and is
                // then cleared. The edited item is put back at the index the old item had, the
                // active sort is re-applied, and the edited row is selected and scrolled into
                // view.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fRunAfterNextEdit != null) {
                            fRunAfterNextEdit.run(result);
                            fRunAfterNextEdit = null;
                        }

                        final int newIndex = fAllItems.indexOf(result);

                        if (newIndex >= 0) {
                            fAllItems.add(oldIndex, fAllItems.remove(newIndex));

                            if (fSortColumn != null) {
                                Collections.sort(fAllItems, fSortColumn.getComparator());

                                if (fSortDescending)
                                    Collections.reverse(fAllItems);
                            }

                            generateMap();
                            generateGroups();

                            int row = rowIndexOf(result);

                            if (row >= 0) {
                                fTable.getSelectionModel().setSelectionInterval(row, row);

                                Rectangle r = fTable.getCellRect(row, 0, true);

                                if (!fTable.getVisibleRect().contains(r))
                                    fTable.scrollRectToVisible(r);
                            }
                        }
                    }
                });
            } finally {
                // Released through the event queue even when the editor returned null and the
                // method left early. Releasing directly here would reopen the guard before the
                // queued post-edit work has run.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fSetValueLock.release();
                    }
                });
            }
        }
    }

    private void setupColumnModel() {
        if (fDisableSetup)
            return;

        final LinkedHashMap<GroupingTableColumn<T>, TableColumn> tableColumns = new LinkedHashMap<GroupingTableColumn<T>, TableColumn>();

        // Visible columns are laid out in fAllColumns order, which is the user's arrangement. Each
        // TableColumn's model index is its position in fVisibleColumns, and that can differ from
        // this view order.
        final List<GroupingTableColumn<T>> order = new Vector<GroupingTableColumn<T>>(fVisibleColumns);

        Collections.sort(order, new Comparator<GroupingTableColumn<T>>() {
            public int compare(GroupingTableColumn<T> argO1, GroupingTableColumn<T> argO2) {
                return fAllColumns.indexOf(argO1) - fAllColumns.indexOf(argO2);
            }
        });

        for (Iterator<GroupingTableColumn<T>> iterator = order.iterator(); iterator.hasNext();) {
            GroupingTableColumn<T> column = iterator.next();

            TableColumn tableColumn = new TableColumn(fVisibleColumns.indexOf(column));

            // The listener is added before setWidth. TableColumn reports width changes as "width"
            // property events, so the widths set here already reach fLastKnownSizes and the sizing
            // listeners.
            tableColumn.addPropertyChangeListener(fSizingPropertyListener);
            tableColumn.setIdentifier(column.getKey());
            // A column with no recorded size starts at width 0, and the layout manager below may
            // then assign a width.
            tableColumn.setWidth(getLastKnownSize(column));
            tableColumn.setPreferredWidth(tableColumn.getWidth());

            tableColumns.put(column, tableColumn);

            TableCellRenderer renderer = column.getCellRenderer(true);
            // The special header renderer is given a plain BaseRenderer to build on. If it returns
            // null, the sortable renderer is used instead.
            TableCellRenderer header = column.getSpecialHeaderRenderer(new BaseRenderer(column));

            if (renderer != null)
                tableColumn.setCellRenderer(renderer);

            if (header != null)
                tableColumn.setHeaderRenderer(header);
            else
                tableColumn.setHeaderRenderer(new BaseSortableRenderer(column));
        }

        // Existing columns are removed from the front until none remain. Widths of columns that
        // are now hidden are saved so that showing them again restores their width. The sizing
        // listener is detached so removed columns stop reporting.
        while (fTable.getColumnModel().getColumnCount() > 0) {
            TableColumn column = fTable.getColumnModel().getColumn(0);

            if (column.getIdentifier() != null) {
                final GroupingTableColumn<T> g = getColumnByKey(column.getIdentifier().toString());

                if (g != null && !fVisibleColumns.contains(g))
                    fLastKnownSizes.put(g, column.getWidth());
            }

            fTable.getColumnModel().removeColumn(column);

            column.removePropertyChangeListener(fSizingPropertyListener);
        }

        if (fTable.getParent() != null) {
            // Layout runs only once the table has a parent to take the width from. Text is
            // measured in the table font, plus 10 pixels of padding.
            fTable.getLayoutManager().layoutColumns(fTable.getParent().getWidth(), new Converter<String, Integer>() {
                @Override
                public Integer convert(String argParameter) {
                    final Graphics2D g = (Graphics2D) fTable.getGraphics();

                    try {
                        return (int) fTable.getFont().getStringBounds(argParameter, g.getFontRenderContext()).getWidth() + 10;
                    } finally {
                        g.dispose();
                    }
                }
            }, tableColumns, fAllItems);
        }

        // Columns are added in fAllColumns order, so this order becomes the view order. Each
        // column's preferred width is recorded as its last known size.
        for (Map.Entry<GroupingTableColumn<T>, TableColumn> entry : tableColumns.entrySet()) {
            fTable.getColumnModel().addColumn(entry.getValue());
            fLastKnownSizes.put(entry.getKey(), entry.getValue().getPreferredWidth());
        }
    }

    /**
     * Retrieves the {@link CellSpan} for the cell at the index.
     * 
     * @see com.jidesoft.grid.SpanTableModel#getCellSpanAt(int, int)
     * 
     * @param rowIndex Row index of which to retrieve {@link CellSpan}
     * @param columnIndex Column index to check for relevant
     *            {@link GroupingTablePair}
     * @return A {@link CellSpan} that reflects the cell geometry of the
     *         {@link GroupingTablePair} at the row and column indices
     *         specified, giving the column it covers a span of two. If this
     *         pair does not have a match within the model, a {@link CellSpan}
     *         spanning only the one row is returned.
     */
    public CellSpan getCellSpanAt(int rowIndex, int columnIndex) {
        // A group row is one cell that starts at column 0 and spans every visible column.
        if (GroupRow.class.isInstance(getRowAt(rowIndex)))
            return new CellSpan(rowIndex, 0, 1, fVisibleColumns.size());

        GroupingTablePair<T> pair = getPair(columnIndex);

        if (pair != null) {
            if (pair.getFirstColumn().equals(fVisibleColumns.get(columnIndex)))
                return new CellSpan(rowIndex, columnIndex, 1, 2);
            else
                return new CellSpan(rowIndex, columnIndex - 1, 1, 2);
        } else {
            return new CellSpan(rowIndex, columnIndex, 1, 1);
        }
    }

    /**
     * Retrieves the column that belongs to the {@link GroupingTablePair} at the
     * specified index.
     * 
     * @see #getPair(int)
     * 
     * @param columnIndex Column index to check for relevant
     *            {@link GroupingTablePair}
     * @return The other {@link GroupingTableColumn} in the
     *         {@link GroupingTablePair} belonging to the column at the
     *         specified index, if there is a matching pair, or
     *         <code>null</code> if there is no pair.
     */
    public GroupingTableColumn<T> getPairedColumn(int columnIndex) {
        final GroupingTableColumn<T> column = fVisibleColumns.get(columnIndex);
        final GroupingTablePair<T> pair = getPair(columnIndex);

        if (pair == null)
            return null;

        return pair.getFirstColumn().equals(column) ? pair.getSecondColumn() : pair.getFirstColumn();
    }

    /**
     * Retrieves the paired {@link GroupingTableColumn}'s value for the item
     * referenced.
     * 
     * @see #getPair(int)
     * @see #getPairedColumn(int)
     * 
     * @param rowIndex Row index to check for paired value.
     * @param columnIndex Column index to check for relevant
     *            {@link GroupingTablePair}.
     * @return The value that would be yielded by passing the item in the
     *         specified row into the paired column's
     *         {@link GroupingTableColumn#getValue(Object)}<br/>
     *         <br/>
     *         In the case that there is no pair, or the pair does not match up
     *         to a real item, <code>null</code> is returned.
     */
    public Object getPairedValue(int rowIndex, int columnIndex) {
        final GroupingTableColumn<T> column = fVisibleColumns.get(columnIndex);
        final GroupingTablePair<T> pair = getPair(columnIndex);
        final T value = get(rowIndex);

        if (pair == null || value == null)
            return null;

        return pair.getFirstColumn().equals(column) ? pair.getSecondColumn().getValue(value) : pair.getFirstColumn().getValue(value);
    }

    /**
     * Retrieves the {@link GroupingTablePair} managed by the model that
     * specifies the relationship between the column at the given index and
     * its neighboring column in the view, checking the column to its right
     * first and then the column to its left.
     * 
     * @param columnIndex Column index to check for relevant
     *            {@link GroupingTablePair}.
     * @return The {@link GroupingTablePair} that matches the requested columns,
     *         or <code>null</code> if no match exists.
     */
    public GroupingTablePair<T> getPair(int columnIndex) {
        if (columnIndex == -1 || columnIndex >= fVisibleColumns.size())
            return null;

        // Neighbours are found in view order and mapped back to model indices. The right-hand
        // neighbour is tried first, with this column as the left member of the pair.
        int viewColumn = fTable.convertColumnIndexToView(columnIndex);

        GroupingTableColumn<T> prior = fVisibleColumns.get(columnIndex);
        GroupingTableColumn<T> next;

        if (viewColumn < fVisibleColumns.size() - 1) {
            next = fVisibleColumns.get(fTable.convertColumnIndexToModel(viewColumn + 1));

            for (final GroupingTablePair<T> current : fPairs) {
                if (current.matches(prior, next))
                    return current;
            }
        }

        // The left-hand neighbour is tried next, with this column as the right member of the pair.
        if (viewColumn > 0 && fVisibleColumns.size() > 1) {
            next = prior;
            prior = fVisibleColumns.get(fTable.convertColumnIndexToModel(viewColumn - 1));

            for (final GroupingTablePair<T> current : fPairs) {
                if (current.matches(prior, next))
                    return current;
            }
        }

        return null;
    }

    /**
     * Reports whether or not cell span should be used.
     * 
     * @see com.jidesoft.grid.SpanTableModel#isCellSpanOn()
     * 
     * @return <code>true</code> in all cases.
     */
    public boolean isCellSpanOn() {
        return true;
    }

    private class BaseRenderer extends PlatformDelegatingHeaderRenderer {
        private final GroupingTableColumn<T> fColumn;

        BaseRenderer(GroupingTableColumn<T> argColumn) {
            fColumn = argColumn;
        }

        @Override
        protected void modifyRenderer(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (component instanceof JLabel)
                doModification(fColumn, (JLabel) component, true);
        }
    }

    private class BaseSortableRenderer extends SortedTableHeaderRenderer {
        private final GroupingTableColumn<T> fColumn;

        BaseSortableRenderer(GroupingTableColumn<T> argColumn) {
            fColumn = argColumn;
        }

        @Override
        protected void modifyRenderer(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // super is called first so the sort indicator is set before the text and border are
            // applied. The icon is kept here, while BaseRenderer clears it.
            super.modifyRenderer(component, table, value, isSelected, hasFocus, row, column);

            if (component instanceof JLabel)
                doModification(fColumn, (JLabel) component, false);
        }
    }

    private static void doModification(GroupingTableColumn<?> argColumn, JLabel argLabel, boolean argClearIcon) {
        if (argClearIcon)
            argLabel.setIcon(null);

        argLabel.setText(argColumn.getName());

        // A 4-pixel border is added only on Windows with a non-classic appearance.
        if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsClassicAppearance())
            argLabel.setBorder(new EmptyBorder(4, 4, 4, 4));
    }
}
