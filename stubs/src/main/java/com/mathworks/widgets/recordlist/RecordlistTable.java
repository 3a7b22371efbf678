// Stand-in for the maker's record list table: a table of records, one a row, whose shown columns, their
// widths and its sort order can be chosen from menu items; the shown columns are kept in Prefs under the
// table's key.
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJTable;
import com.mathworks.services.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class RecordlistTable extends MJTable {
    private static final Map<String, int[]> sShownColumns = new HashMap<String, int[]>();
    private static final Map<String, int[]> sShownWidths = new HashMap<String, int[]>();

    private final String fPrefKey;
    private final TableColumn[] fColumns;
    private final MJCheckBoxMenuItem[] fShowHideItems;
    private final MJCheckBoxMenuItem[] fSortItems;
    private final MJCheckBoxMenuItem[] fDirectionItems;

    /** The columns a table with this key shows until the user chooses others. */
    public static void setInitialShownColumns(String prefKey, int[] columns, int columnCount) {
        sShownColumns.put(prefKey, columns.clone());
    }

    /** The widths of the initially shown columns, in their order. */
    public static void setInitialShownColumnWidths(String prefKey, int[] widths) {
        sShownWidths.put(prefKey, widths.clone());
    }

    public RecordlistTable(TableModel model, String prefKey) {
        super(model);
        fPrefKey = prefKey;
        setAutoCreateRowSorter(true);
        int count = model.getColumnCount();
        fColumns = new TableColumn[count];
        for (int i = 0; i < count; i++) {
            fColumns[i] = getColumnModel().getColumn(i);
        }
        fShowHideItems = new MJCheckBoxMenuItem[count];
        fSortItems = new MJCheckBoxMenuItem[count];
        List<Integer> shown = shownColumns(count);
        int[] widths = sShownWidths.get(prefKey);
        for (int i = 0; i < count; i++) {
            final int column = i;
            fShowHideItems[i] = new MJCheckBoxMenuItem(model.getColumnName(i), shown.contains(i));
            fShowHideItems[i].addActionListener(e -> setColumnShown(column, fShowHideItems[column].isSelected()));
            fSortItems[i] = new MJCheckBoxMenuItem(model.getColumnName(i), false);
            fSortItems[i].addActionListener(e -> sortBy(column, isDescending()));
            if (!shown.contains(i)) {
                removeColumn(fColumns[i]);
            } else if (widths != null && shown.indexOf(i) < widths.length) {
                fColumns[i].setPreferredWidth(widths[shown.indexOf(i)]);
            }
        }
        fDirectionItems = new MJCheckBoxMenuItem[] {new MJCheckBoxMenuItem("Ascending", true),
            new MJCheckBoxMenuItem("Descending", false)};
        for (MJCheckBoxMenuItem item : fDirectionItems) {
            item.addActionListener(e -> {
                fDirectionItems[0].setSelected(item == fDirectionItems[0]);
                fDirectionItems[1].setSelected(item == fDirectionItems[1]);
                sortBy(sortColumn(), isDescending());
            });
        }
    }

    /** The columns saved for this key, else the initial ones, else all. */
    private List<Integer> shownColumns(int count) {
        List<Integer> shown = new ArrayList<Integer>();
        String saved = Prefs.getStringPref(fPrefKey + "ShownColumns", "");
        if (!saved.isEmpty()) {
            for (String part : saved.split(",")) {
                shown.add(Integer.valueOf(part));
            }
        } else if (sShownColumns.containsKey(fPrefKey)) {
            for (int column : sShownColumns.get(fPrefKey)) {
                shown.add(column);
            }
        } else {
            for (int i = 0; i < count; i++) {
                shown.add(i);
            }
        }
        return shown;
    }

    private void setColumnShown(int column, boolean shown) {
        removeColumn(fColumns[column]);
        if (shown) {
            addColumn(fColumns[column]);
        }
    }

    private boolean isDescending() {
        return fDirectionItems[1].isSelected();
    }

    private int sortColumn() {
        for (int i = 0; i < fSortItems.length; i++) {
            if (fSortItems[i].isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private void sortBy(int column, boolean descending) {
        for (int i = 0; i < fSortItems.length; i++) {
            fSortItems[i].setSelected(i == column);
        }
        if (column >= 0 && getRowSorter() instanceof TableRowSorter) {
            getRowSorter().setSortKeys(Collections.singletonList(
                new RowSorter.SortKey(column, descending ? SortOrder.DESCENDING : SortOrder.ASCENDING)));
        }
    }

    /** One item a column: checked while the column is shown. */
    public MJCheckBoxMenuItem[] getShowHideMenuItems() {
        return fShowHideItems.clone();
    }

    /** One item a column: checked for the column the rows are sorted by. */
    public MJCheckBoxMenuItem[] getSortMenuItems() {
        return fSortItems.clone();
    }

    /** Ascending and descending. */
    public MJCheckBoxMenuItem[] getSortDirectionMenuItems() {
        return fDirectionItems.clone();
    }

    /** Stores the shown columns under the table's key. */
    public void savePrefs() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < fShowHideItems.length; i++) {
            if (fShowHideItems[i].isSelected()) {
                shown.append(shown.length() == 0 ? "" : ",").append(i);
            }
        }
        Prefs.setStringPref(fPrefKey + "ShownColumns", shown.toString());
    }
}
