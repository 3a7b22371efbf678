/*
 * Provides a Swing panel base for editors that show rows in a two-column tree table, with a
 * name-and-icon column and a narrow check column holding a per-file private flag. The constructor
 * builds the model, the table, the renderers and the editors, and places a toolbar above a scroll
 * pane. Subclasses fill the model through getModel, supply getFileLevel for file-row indentation,
 * and add toolbar actions. When a name or check edit stops, the cell editors call fireChange,
 * which notifies the registered ChangeListeners. Helpers find the selected rows of a given row
 * class by walking up parents, restore the selection after a change, and build display labels that
 * tell apart files sharing a name.
 */
package com.mathworks.mde.explorer.build;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Common tree/table elements used by library map editors.
 */
@SuppressWarnings("serial")
abstract class AbstractLibraryMapEditor extends MJPanel {
    /**
     * Supplies the two column headers read by Model.getColumnName.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");
    
    static { MJUtilities.initJIDE(); }
    
    private final Model fModel;
    private final TreeTable fTable;
    /**
     * Notification in fireChange walks a copy of this list, so a listener may add or remove
     * listeners while being notified.
     */
    private final List<ChangeListener> fChangeListeners = new Vector<ChangeListener>();
    private final MJToolBar fToolBar = new MJToolBar();
    
    AbstractLibraryMapEditor()
    {
        fToolBar.setFloatable(false);
        
        // The model gets an empty row list before the TreeTable is built around it; subclasses add
        // rows later through getModel.
        fModel = new Model();
        fModel.setOriginalRows(new Vector<Row>());
        fTable = new TreeTable(fModel);
        // Setting width, min and max to the same 63 pixels fixes the check column, so all extra
        // width goes to the name column.
        fTable.getColumnModel().getColumn(1).setWidth(63);
        fTable.getColumnModel().getColumn(1).setMinWidth(63);
        fTable.getColumnModel().getColumn(1).setMaxWidth(63);
        fTable.getColumnModel().getColumn(0).setCellRenderer(new NameAndIconRenderer());
        fTable.getColumnModel().getColumn(0).setCellEditor(new NameAndIconEditor());
        fTable.getColumnModel().getColumn(1).setCellRenderer(new CheckRenderer());
        fTable.getColumnModel().getColumn(1).setCellEditor(new CheckEditor());
        fTable.setShowsRootHandles(false);
        // Rows are made 4 pixels taller than the default, giving room for the icons and the check
        // boxes.
        fTable.setRowHeight(fTable.getRowHeight() + 4);
        MJScrollPane scrollPane = new MJScrollPane(fTable);
        
        setLayout(new BorderLayout());
        add(fToolBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }
    
    protected TreeTable getTable()
    {
        return fTable;
    }
    
    protected TreeTableModel getModel()
    {
        return fModel;
    }
    
    protected MJToolBar getToolBar()
    {
        return fToolBar;
    }
    
    /**
     * Passed to every FileRow as its level; NameAndIconEditor multiplies it by the table indent to
     * line the edit field up with the rendered text.
     */
    protected abstract int getFileLevel();
    
    public void addChangeListener(ChangeListener listener)
    {
        fChangeListeners.add(listener);
    }
    
    public void removeChangeListener(ChangeListener listener)
    {
        fChangeListeners.remove(listener);
    }
    
    /**
     * Each listener receives its own new ChangeEvent, with this editor as the source.
     */
    protected void fireChange()
    {
        for (ChangeListener listener : new Vector<ChangeListener>(fChangeListeners))
            listener.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * Records the selected view indices, runs the change, then reselects the same indices on a
     * later event-thread turn. Indices past the new row count are dropped, except that when the
     * last one is out of range the table's last row is selected instead. Example: rows 2 and 5
     * selected, and afterwards only 4 rows remain, so rows 2 and 3 end up selected.
     */
    protected void runAndRestoreSelection(Runnable runnable)
    {
        final int[] selectedRows = fTable.getSelectedRows() == null ? new int[0] : fTable.getSelectedRows();
        // Sorting puts the largest index last, which the fallback for the final element depends
        // on.
        Arrays.sort(selectedRows);

        runnable.run();
        
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fTable.clearSelection();
                for (int i = 0; i < selectedRows.length; i++)
                {
                    if (selectedRows[i] < fTable.getRowCount())
                    {
                        fTable.getSelectionModel().addSelectionInterval(selectedRows[i], selectedRows[i]);    
                    }
                    else if ((i == selectedRows.length - 1) && (fTable.getRowCount() > 0))
                    {
                        fTable.getSelectionModel().addSelectionInterval(fTable.getRowCount() - 1, fTable.getRowCount() - 1);
                    }
                }

            }
        });
    }
    
    /**
     * For each selected row, walks up the parents until it reaches a row of class cls, and skips
     * rows that have no such ancestor. The set means that selecting several children of one parent
     * yields that parent once. The result order is that of a HashSet, and the list is empty when
     * nothing is selected.
     */
    protected <C extends IconRow> List<C> getContextRows(Class<C> cls)
    {
        int[] rows = fTable.getSelectedRows();
        if (rows == null) return new Vector<C>(0);
        
        Set<C> set = new HashSet<C>();
        for (int r : rows)
        {
            Object value = fTable.getRowAt(r);
            while (value != null)
            {
                if (cls.isInstance(value))
                {
                    set.add(cls.cast(value));
                    break;
                }
                else
                {
                    Row row = (Row)value;
                    value = row.getParent();
                }
            }
        }
        return new Vector<C>(set);
    }
    
    /**
     * Returns null when the selection maps to no row of cls or to more than one distinct row.
     */
    protected <C extends IconRow> C getContextRow(Class<C> cls)
    {
        List<C> rows = getContextRows(cls);
        if (rows.size() != 1) return null;
        return rows.iterator().next();
    }
    
    /**
     * The first file with a given name keeps the bare name as its label, and each later file with
     * the same name gets its parent's absolute path appended. Example: a/x.m and b/x.m give "x.m"
     * and "x.m (/abs/b)". The TreeMap keeps the labels sorted.
     */
    protected static Map<String, File> getUniqueLabels(Collection<File> files)
    {
        List<File> duplicates = new Vector<File>();
        Set<String> names = new TreeSet<String>();
        for (File file : files)
        {
            if (!names.add(file.getName())) duplicates.add(file);
        }
        Map<String, File> labels = new TreeMap<String, File>();
        for (File file : files)
        {
            if (duplicates.contains(file))
            {
                labels.put(file.getName() + " (" + file.getParentFile().getAbsolutePath() + ")", file);
            }
            else
            {
                labels.put(file.getName(), file);
            }
        }
        return labels;
    }
    
    /**
     * Renders the name and icon of a row.
     */
    private class NameAndIconRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The text and icon come from the row object the model holds at this view row, not
            // from the cell value.
            Object returnedValue = fModel.getRowAt(row);
            if (returnedValue instanceof IconRow)
            {
                IconRow iconRow = (IconRow)returnedValue;
                JLabel label = (JLabel)result;
                label.setText(iconRow.getName());
                label.setIcon(iconRow.getIcon());
                // Adds 3 pixels of padding on the left and right.
                label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
                return label;
            }
            return result;
        }
    }
    
    /**
     * Renders the state of a check box.
     */
    private class CheckRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Object returnedValue = fModel.getRowAt(row);
            // Only file rows show a check box; other rows render the blank value that IconRow
            // returns. A new box is made on each paint, copying the background and opacity so the
            // selection highlight still shows.
            if (returnedValue instanceof FileRow)
            {
                MJCheckBox checkBox = new MJCheckBox();
                checkBox.setSelected(((FileRow)returnedValue).isPrivate());
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                checkBox.setBackground(result.getBackground());
                checkBox.setOpaque(result.isOpaque());
                return checkBox;
            }
            return result;
        }
    }
    
    /**
     * Allows for editing a name and icon together.
     */
    private class NameAndIconEditor extends DefaultCellEditor
    {
        NameAndIconEditor()
        {
            super(new MJTextField());
            // A stopped edit notifies listeners so they can read the new name; both stop and
            // cancel hand focus back to the table later, so keyboard navigation carries on after
            // editing.
            addCellEditorListener(new CellEditorListener()
            {
                public void editingStopped(ChangeEvent event)
                {
                    fireChange();
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            fTable.requestFocus();
                        }
                    });
                }
                public void editingCanceled(ChangeEvent event)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            fTable.requestFocus();
                        }
                    });
                }
            });
        }
        
        /**
         * Wraps the text field in a panel with the row's icon to its left. A left border of 3 +
         * indent * level keeps the field under the rendered text; for example, an indent of 16 at
         * level 2 gives 35 pixels.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            Component result = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            Object returnedValue = fModel.getRowAt(row);
            if (returnedValue instanceof IconRow)
            {
                IconRow iconRow = (IconRow)returnedValue;
                final JTextField field = (JTextField)result;
                field.setText(iconRow.getName());
                MJPanel panel = new MJPanel(new BorderLayout());
                panel.add(new MJLabel(iconRow.getIcon()), BorderLayout.WEST);
                panel.add(result, BorderLayout.CENTER);
                panel.setBorder(BorderFactory.createEmptyBorder(0, 3 + (fTable.getIndent() * iconRow.getLevel()), 0, 3));
                // Focus and text selection wait until the panel is on screen, and the caret ends
                // up after the last character.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        field.requestFocus();
                        field.selectAll();
                        field.setCaretPosition(field.getText().length());
                    }
                });
                return panel;
            }
            return result;
        }
    }
    
    /**
     * Allows for editing a private flag.
     */
    private class CheckEditor extends DefaultCellEditor
    {
        CheckEditor()
        {
            // The check box makes DefaultCellEditor hand a Boolean to the row, which
            // FileRow.setValueAt parses from its string form.
            super(new EditorCheckBox());
            addCellEditorListener(new CellEditorListener()
            {
                public void editingStopped(ChangeEvent event)
                {
                    fireChange();
                }
                // A cancelled edit leaves the flag unchanged, so no notification is sent.
                public void editingCanceled(ChangeEvent event) {}
            });
        }
    }
    
    /**
     * A centered check box used for editing a table cell.
     */
    private class EditorCheckBox extends MJCheckBox
    {
        EditorCheckBox()
        {
            setHorizontalAlignment(SwingConstants.CENTER);
            setBackground(fTable.getBackground());
        }
    }
    
    /**
     * The parent for all rows of information in the table model.
     */
    protected static abstract class IconRow extends DefaultExpandableRow
    {
        /**
         * The icon and the level are fixed at construction, while the name starts empty and
         * changes through setName or an edit.
         */
        private final Icon fIcon;
        private final int fLevel;
        private String fName = "";
        
        IconRow(Icon icon, int level)
        {
            fIcon = icon;
            fLevel = level;
        }
        
        public int getLevel()
        {
            return fLevel;
        }
        
        public Icon getIcon()
        {
            return fIcon;
        }
        
        public String getName()
        {
            return fName;
        }
        
        public void setName(String name)
        {
            fName = name;
        }
        
        /**
         * Column 0 shows the name; every other column is blank for rows that are not files.
         */
        public Object getValueAt(int columnIndex)
        {
            if (columnIndex == 0) return fName;
            return "";
        }
        
        public boolean isCellEditable(int columnIndex)
        {
            return columnIndex == 0;
        }
        
        /**
         * Stores the value's string form as the name whatever the column; isCellEditable limits
         * edits to column 0.
         */
        public void setValueAt(Object value, int column)
        {
            fName = value.toString();
        }
    }
    
    /**
     * Represents a single file with its private flag.
     */
    protected class FileRow extends IconRow
    {
        private final File fFile;
        private boolean fPrivate;
        
        FileRow(String name, File file)
        {
            // The icon comes from the file through DocumentManager, and the level comes from the
            // enclosing editor, so a FileRow needs an editor instance.
            super(DocumentManager.getFileIcon(file), getFileLevel());
            setName(name);
            fFile = file;
        }
        
        /**
         * File rows reverse the base rule: the name stays fixed and only the private column can be
         * edited.
         */
        public boolean isCellEditable(int columnIndex)
        {
            return columnIndex == 1;
        }
        
        public File getFile()
        {
            return fFile;
        }
        
        public boolean isPrivate()
        {
            return fPrivate;
        }
        
        public void setPrivate(boolean priv)
        {
            fPrivate = priv;
        }
        
        public Object getValueAt(int columnIndex)
        {
            if (columnIndex == 0) return super.getValueAt(columnIndex);
            // Every column other than 0 reports the private flag as a boxed Boolean.
            return fPrivate;
        }
        
        public void setValueAt(Object value, int column)
        {
            // parseBoolean yields true only for "true", ignoring case, so any other value clears
            // the flag.
            fPrivate = Boolean.parseBoolean(value.toString());
        }
    }
    
    /**
     * Table model with a name column and a private column.
     */
    private static class Model extends TreeTableModel
    {
        public String getColumnName(int column)
        {
            switch (column)
            {
            case 0: return sRes.getString("build.classmap.namecolumn");
            case 1: return sRes.getString("build.classmap.privatecolumn");
            // Only the two columns exist; any other index is rejected, with the index as the
            // message.
            default: throw new IllegalArgumentException("" + column);
            }
        }

        public int getColumnCount()
        {
            return 2;
        }
    }
}
