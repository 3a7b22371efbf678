/*
 * Shows the commands of a history collection through an inner model that maps each table row to a
 * collection row, so filtering never changes the collection itself. Any change to the collection,
 * the filter text, the match mode or the case setting rebuilds that row map. The listener set up
 * in the constructor then reports the change either as rows added at the end or as a full data
 * change. The renderer reads the same match settings to mark the highlight text. Deletions are
 * kept as a stack of (collection row, record) pairs, and undo pops the newest one; callers always
 * pass view rows, which getCommandRecord translates.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mwswing.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The table of the history pop-up: the commands of a collection, one a row (with how long each ran in a second
 * column that can be shown), time stamps and commands that caused an error in colors of their own. It can show
 * only the commands that match a text (a filter) or mark the text where it matches (a highlight), matching at
 * the start of a command or anywhere in it, with or without case. Deleted commands can be restored.
 */
class AltHistoryTable extends JTable
{
    /**
     * Empty space on both sides of each command cell; getCommandInset also hands it to callers.
     */
    private static final int COMMAND_INSET = 4;

    private final AltHistoryCollection fCollection;
    private final View fView = new View();
    private final TableColumn fTimeColumn;
    /**
     * Each entry is one deletion: a list of pairs of the collection row (a boxed Integer) and the
     * removed record, with the newest deletion on top.
     */
    private final Deque<List<Object[]>> fDeletions = new ArrayDeque<List<Object[]>>();
    /**
     * Null means no filter; setFilterText turns an empty text into null, so an empty filter shows
     * every row.
     */
    private String fFilterText;
    /**
     * Null means nothing is highlighted; unlike the filter text, an empty text is kept as given.
     */
    private String fHighlightText;
    /**
     * Both start from the saved preferences; the setters below change only these fields, not the
     * preferences.
     */
    private boolean fMatchAnywhere = CmdHistoryPrefs.getMatchAnywhere();
    private boolean fMatchCase = CmdHistoryPrefs.getMatchCase();
    /**
     * Chosen by the two use...SelectionColors methods; when fAppearanceReflectsFocus is false, the
     * focused colors are used whatever this holds.
     */
    private boolean fFocusedColors = true;
    private boolean fAppearanceReflectsFocus = true;

    /** The rows of the collection that the table shows: all of them, or those that match the filter. */
    private class View extends AbstractTableModel
    {
        /**
         * The collection row of each view row, in ascending order: view row i shows collection row
         * fRows.get(i).
         */
        private final List<Integer> fRows = new ArrayList<Integer>();

        /**
         * Rebuilds the map from scratch by scanning every collection row; while a filter is set,
         * time stamps drop out because matches rejects them. No event is fired here, so each
         * caller fires its own.
         */
        void update()
        {
            fRows.clear();
            for (int row = 0; row < fCollection.getRowCount(); row++) {
                if (fFilterText == null || matches(fCollection.getRecord(row), fFilterText, fMatchCase, fMatchAnywhere)) {
                    fRows.add(row);
                }
            }
        }

        public int getRowCount()
        {
            return fRows.size();
        }

        public int getColumnCount()
        {
            // The model keeps both columns, command and time; the constructor removes the time
            // column from the column model, so it stays hidden until setTimeColumnVisible adds it
            // back.
            return 2;
        }

        public Object getValueAt(int row, int column)
        {
            return fCollection.getValueAt(fRows.get(row), column);
        }
    }

    AltHistoryTable(AltHistoryCollection collection)
    {
        fCollection = collection;
        // Fills the map before setModel, so the table's first read of the model already sees the
        // rows.
        fView.update();
        setModel(fView);
        // An insert that grew the view and reached the last collection row is reported as rows
        // added at the end, for example rows 10 to 10 when the view goes from 10 to 11 rows, which
        // leaves the selection alone; any other change, including an insert in the middle by undo,
        // becomes a full data change.
        collection.addTableModelListener(e -> {
            int before = fView.getRowCount();
            fView.update();
            if (e.getType() == TableModelEvent.INSERT && fView.getRowCount() > before
                && e.getLastRow() >= fCollection.getRowCount() - 1) {
                fView.fireTableRowsInserted(before, fView.getRowCount() - 1);
            } else {
                fView.fireTableDataChanged();
            }
        });
        setTableHeader(null);
        setShowGrid(false);
        setIntercellSpacing(new java.awt.Dimension(0, 0));
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Keeps the column object before removing it, so setTimeColumnVisible can put back the
        // same column.
        fTimeColumn = getColumnModel().getColumn(1);
        removeColumn(fTimeColumn);
        setDefaultRenderer(Object.class, new CommandRenderer());
    }

    /**
     * Time stamps never match. Without case matching both sides are lowered first, so "Plot(x)"
     * matches "plot" at the beginning; with case matching it does not.
     */
    static boolean matches(AltHistoryCollection.CommandRecord record, String text, boolean matchCase, boolean matchAnywhere)
    {
        if (record.isTimeStamp()) {
            return false;
        }
        String command = matchCase ? record.getCommand() : record.getCommand().toLowerCase();
        String match = matchCase ? text : text.toLowerCase();
        return matchAnywhere ? command.contains(match) : command.startsWith(match);
    }

    private class CommandRenderer extends DefaultTableCellRenderer
    {
        CommandRenderer()
        {
            setBorder(BorderFactory.createEmptyBorder(0, COMMAND_INSET, 0, COMMAND_INSET));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
        {
            // Passes false for focus, so the cell holding focus is drawn like the others.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, selected, false, row, column);
            label.setBorder(getBorder());
            AltHistoryCollection.CommandRecord record = getCommandRecord(row);
            // Overrides the colors set by the superclass. Selection colors win, then the time
            // stamp color, then the error color, then the plain foreground.
            label.setBackground(selected ? getOverridableSelectionBackground() : getBackground());
            label.setForeground(selected ? getOverridableSelectionForeground()
                : record.isTimeStamp() ? CommandStyleInfo.TIME_STAMP_FOREGROUND
                : record.causedError() ? CommandStyleInfo.ERROR_FOREGROUND : getForeground());
            String text = String.valueOf(value);
            // Marks text only in the command column, and only on rows that match under the current
            // settings. For "disp(a)" with highlight "a" matched anywhere, start is 5, giving
            // "disp(", a marked "a", then ")"; the color is the low 24 bits as six hex digits.
            if (column == 0 && fHighlightText != null && matches(record, fHighlightText, fMatchCase, fMatchAnywhere)) {
                int start = (fMatchCase ? text : text.toLowerCase()).indexOf(fMatchCase ? fHighlightText : fHighlightText.toLowerCase());
                String color = String.format("#%06x", CommandStyleInfo.HIGHLIGHT_BACKGROUND.getRGB() & 0xffffff);
                label.setText("<html>" + html(text.substring(0, start)) + "<span style=\"background:" + color + "\">"
                    + html(text.substring(start, start + fHighlightText.length())) + "</span>"
                    + html(text.substring(start + fHighlightText.length())) + "</html>");
            }
            return label;
        }

        private String html(String text)
        {
            // Escapes "&" first so the entities added next are not escaped again; spaces become
            // non-breaking so HTML keeps runs of them.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(" ", "&nbsp;");
        }
    }

    public Color getOverridableSelectionBackground()
    {
        // The look and feel's selection color is used while focused colors apply or the look
        // ignores focus; otherwise a mix of the table's own background and foreground is used.
        return fFocusedColors || !fAppearanceReflectsFocus ? UIManager.getColor("Table.selectionBackground")
            : ColorUtils.mixColors(getBackground(), getForeground(), .85f);
    }

    public Color getOverridableSelectionForeground()
    {
        return fFocusedColors || !fAppearanceReflectsFocus ? UIManager.getColor("Table.selectionForeground") : getForeground();
    }

    void useFocusedSelectionColors()
    {
        fFocusedColors = true;
        // The renderer reads the flag only while painting, hence the repaint.
        repaint();
    }

    void useUnfocusedSelectionColors()
    {
        fFocusedColors = false;
        repaint();
    }

    /** Whether the selection shows in other colors while the table has no focus. */
    void setSelectionAppearanceReflectsFocus(boolean reflectsFocus)
    {
        fAppearanceReflectsFocus = reflectsFocus;
    }

    /** A color for text of less weight: between the text and the background. */
    Color getSecondaryForeground()
    {
        return ColorUtils.mixColors(getForeground(), getBackground(), .5f);
    }

    int getCommandInset()
    {
        return COMMAND_INSET;
    }

    void setTimeColumnVisible(boolean visible)
    {
        // The count check makes a repeated call with the same value do nothing, rather than add a
        // second copy or remove a missing column.
        if (visible && getColumnCount() == 1) {
            addColumn(fTimeColumn);
        } else if (!visible && getColumnCount() == 2) {
            removeColumn(fTimeColumn);
        }
    }

    AltHistoryCollection.CommandRecord getCommandRecord(int row)
    {
        // The row must be a view row within the view; it is mapped to its collection row.
        return fCollection.getRecord(fView.fRows.get(row));
    }

    String getCommand(int row)
    {
        return getCommandRecord(row).getCommand();
    }

    /** The nearest row above the row (from the bottom where row is -1) whose command matches the text; -1 for none. */
    int rowOfPreviousMatch(int row, String text, boolean matchCase, boolean matchAnywhere)
    {
        // The start row is excluded, and -1 scans from the last row. A null text is treated as
        // empty, which every command except a time stamp matches; for example, with 5 rows and row
        // -1, rows 4 down to 0 are checked.
        for (int r = (row < 0 ? getRowCount() : row) - 1; r >= 0; r--) {
            if (matches(getCommandRecord(r), text == null ? "" : text, matchCase, matchAnywhere)) {
                return r;
            }
        }
        return -1;
    }

    /** The nearest row below the row whose command matches the text; -1 for none. */
    int rowOfNextMatch(int row, String text, boolean matchCase, boolean matchAnywhere)
    {
        // The start row is excluded; -1 scans from row 0.
        for (int r = row + 1; r < getRowCount(); r++) {
            if (matches(getCommandRecord(r), text == null ? "" : text, matchCase, matchAnywhere)) {
                return r;
            }
        }
        return -1;
    }

    void setFilterText(String text)
    {
        fFilterText = text == null || text.isEmpty() ? null : text;
        refilter();
    }

    void setTextToHighlight(String text)
    {
        fHighlightText = text;
        repaint();
    }

    void setMatchAnywhere(boolean matchAnywhere)
    {
        fMatchAnywhere = matchAnywhere;
        refilter();
    }

    void setCaseSensitiveMatching(boolean matchCase)
    {
        fMatchCase = matchCase;
        refilter();
    }

    private void refilter()
    {
        // The selection is cleared first because its indices refer to the old map.
        clearSelection();
        fView.update();
        fView.fireTableDataChanged();
    }

    /** The rows whose command the highlight text marks. */
    int[] getHighlightedRows()
    {
        List<Integer> rows = new ArrayList<Integer>();
        // The null check in the loop condition gives an empty array when nothing is highlighted;
        // the indices returned are view rows.
        for (int row = 0; fHighlightText != null && row < getRowCount(); row++) {
            if (matches(getCommandRecord(row), fHighlightText, fMatchCase, fMatchAnywhere)) {
                rows.add(row);
            }
        }
        return rows.stream().mapToInt(Integer::intValue).toArray();
    }

    String[] getSelectedCommands()
    {
        int[] rows = getSelectedRows();
        String[] commands = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            commands[i] = getCommand(rows[i]);
        }
        return commands;
    }

    String getSelectedString()
    {
        // Joined with newlines and no trailing newline.
        return String.join("\n", getSelectedCommands());
    }

    void copySelectedCommands()
    {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getSelectedString()), null);
    }

    void cutSelectedCommands()
    {
        copySelectedCommands();
        // Copies before deleting, since deleting clears the selection that the copy reads.
        deleteSelectedCommands();
    }

    void deleteSelectedCommands()
    {
        // Collection rows and records are saved before the removal, because the listener rebuilds
        // the map once the collection changes.
        int[] rows = getSelectedRows();
        int[] collectionRows = new int[rows.length];
        List<Object[]> deleted = new ArrayList<Object[]>();
        for (int i = 0; i < rows.length; i++) {
            collectionRows[i] = fView.fRows.get(rows[i]);
            deleted.add(new Object[] {collectionRows[i], fCollection.getRecord(collectionRows[i])});
        }
        fDeletions.push(deleted);
        // The selection is cleared before the collection fires, so it never points at rows that
        // are gone.
        clearSelection();
        fCollection.remove(collectionRows);
    }

    boolean anythingToUndo()
    {
        return !fDeletions.isEmpty();
    }

    /** Puts the commands of the last deletion back where they were. */
    void undoLastDeletion()
    {
        // The pairs go back in the ascending order they were saved in, so rows 2 and 5 return as 2
        // and then 5. Popping an empty stack throws, which is why anythingToUndo comes first.
        for (Object[] deleted : fDeletions.pop()) {
            fCollection.insert((Integer) deleted[0], (AltHistoryCollection.CommandRecord) deleted[1]);
        }
    }

    /** Whether every selected command caused an error. */
    boolean selectionCausedError()
    {
        for (int row : getSelectedRows()) {
            if (!getCommandRecord(row).causedError()) {
                return false;
            }
        }
        // The count check makes an empty selection false rather than true.
        return getSelectedRowCount() > 0;
    }

    void setCausedErrorForSelection(boolean causedError)
    {
        for (int row : getSelectedRows()) {
            getCommandRecord(row).setCausedError(causedError);
        }
        // The records changed in place are the collection's own, so the whole collection is saved,
        // then repainted.
        fCollection.initiateSaveAll();
        repaint();
    }

    void ensureRowVisible(int row)
    {
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    void scrollToBottom()
    {
        // With no rows there is no cell to scroll to.
        if (getRowCount() > 0) {
            ensureRowVisible(getRowCount() - 1);
        }
    }
}
